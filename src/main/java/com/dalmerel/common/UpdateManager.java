/*
 * Reads the installed versionName, fetches the latest version number and download link from
 * app/get_version, and shows either an update prompt or an up-to-date toast. getServerVer stores
 * the server's version string and URL in static fields, so checkUpdateInfo on any instance shows
 * what the last successful fetch found, and empty values if none has run. Comparing the two
 * versions and choosing which message to show is up to the caller.
 */
package com.dalmerel.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.Map;

/**
 * 版本更新: 本地版本号, 服务器版本号 (app/get_version), 更新提示
 */
public class UpdateManager {
	private Context mContext;

	//服务器上的新版本号与下载地址, 由 getServerVer 取得, 之后新建的 UpdateManager 也用它们
	private static String newVersion = "";
	private static String downloadUrl = "";

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	//本地版本号 (manifest 的 versionName)
	public String getVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
	}

	//服务器版本号; 在子线程里调用. 返回 {"data":"ok","version":"1.1","url":"..."}, 失败返回 0
	public float getServerVer() {
		try {
			String rv = MyCommon.sharedInstance().sendGet_Str(MyCommon.getDjmHost + "app/get_version");
			Map<String, Object> map_rv = MyCommon.getMapForJson(rv);
			// A missing "data" key throws inside the try and, like any network or parse failure,
			// yields 0.
			if (!map_rv.get("data").toString().equals("ok")) {
				return 0;
			}
			// The static fields change only after the version parses as a float, e.g. "1.1" gives
			// 1.1f; a non-numeric version keeps the earlier values.
			float ver = Float.parseFloat(map_rv.get("version").toString());
			newVersion = map_rv.get("version").toString();
			downloadUrl = map_rv.get("url").toString();
			return ver;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	//有新版本: 提示更新 (UI 线程)
	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext)
				.setTitle("版本更新")
				.setMessage("发现新版本 " + newVersion + "，是否更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Opens the stored URL with ACTION_VIEW, leaving the download to whichever
						// app handles that URL.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	//没有新版本
	public void notNewVersionUpdate() {
		Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
	}
}
