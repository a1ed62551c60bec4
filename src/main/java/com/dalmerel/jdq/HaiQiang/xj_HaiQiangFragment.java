/*
 * Shows a list of deals from the server beside a WebView page that relays push messages. onCreate
 * starts runa on a worker thread, which fetches get_qianggou_new, builds a MyAdapter and posts
 * setadapter to handler. setadapter attaches the adapter and a click listener that opens
 * xj_GoodsActivity with the row's id. onCreateView loads a host page and exposes MyJavaScript to
 * it. When the page calls have_msg, a notification is shown and myHandler calls the page's
 * get_apppush with the id from get_device_guid.
 */
package com.dalmerel.jdq.HaiQiang;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmerel.R;
import com.dalmerel.common.ILCWhite;
import com.dalmerel.common.ImageLoaderConfig;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.Home.GoGoods.xj_GoodsActivity;
import com.dalmerel.jdq.MessageService;

import java.io.InputStream;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class xj_HaiQiangFragment extends Fragment {

	private ListView lv_main;
	private WebView wv_main;
	private MyAdapter myAdapter;
	/**
	 * Bound to the looper of the thread that builds the fragment; runa posts setadapter here so
	 * the list is not touched from the worker thread.
	 */
	private Handler handler = new Handler();
	MyCommon MyCom = MyCommon.sharedInstance();
	/**
	 * Receives messages from have_msg and acts only on tag "kkk", calling the page's get_apppush
	 * with the device id and the guid the page supplied.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.getData().getString("tag")) {
			case "kkk":
				String uid = get_device_guid();
				String guid = msg.getData().getString("guid");
				wv_main.loadUrl("javascript:get_apppush(\"" + uid + "\",\"" + guid
						+ "\")");
				break;
			}
		}
	};
	private Runnable runa = new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			// Runs on the thread started in onCreate, so the blocking request stays off the thread
			// that owns the views; the adapter is built here but attached only through setadapter.
			String url = MyCommon.getDjmHost + "app/get_qianggou_new";
			InputStream ins = MyCom.requestData(url);
			String rv = MyCom.inputstreamToString(ins);
			
			Object data_rv = MyCommon.getMapForJson(rv).get("data");
			// 请求失败或没有 data 时列表为空
			List<Map<String, Object>> data = MyCommon.getlistForJson(String.valueOf(data_rv));
			myAdapter = new MyAdapter(getActivity(), data);
			handler.post(setadapter);
		}
	};
	private Runnable setadapter = new Runnable() {

		@Override
		public void run() {
			// Needs lv_main, which onCreateView assigns; runa starts earlier, in onCreate, so the
			// list must exist by the time this post runs.
			lv_main.setAdapter(myAdapter);
			lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ListView myListView = (ListView) parent;
					// The cast needs each row map from getlistForJson to be a HashMap with an "id"
					// key; its string form is passed as the "id" extra.
					String idd = ((HashMap<String, Object>) myListView.getItemAtPosition(position)).get("id").toString();
					Intent it = new Intent(getActivity(), xj_GoodsActivity.class);
					it.putExtra("id",idd);
		    		startActivity(it);
				}
			});
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("haiqiang", "haiqiang");
		View view = inflater.inflate(R.layout.fragment_xj__hai_qiang,
				container, false);
		lv_main = (ListView) view.findViewById(R.id.lv_main);
		wv_main = (WebView) view.findViewById(R.id.wv_main);
		// JavaScript must be on both for the page's own script and for the javascript: URLs this
		// class loads into it.
		wv_main.getSettings().setJavaScriptEnabled(true);
		wv_main.setWebViewClient(new myWebViewClient());
		wv_main.loadUrl(MyCommon.getDjmHost+"main/djm_jstx.htm");
		// Page script reaches have_msg through the name "myjavascript".
		wv_main.addJavascriptInterface(new MyJavaScript(getActivity()), "myjavascript");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting the fetch here lets it run while the view is still being inflated; the result
		// reaches the list only through setadapter.
		new Thread(runa).start();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Joins the id parts, takes their MD5 and renders it as 32 uppercase hex characters; it is
	 * recomputed on every page finish and every have_msg.
	 */
	public String get_device_guid(){
		// Only m_szDevIDShort is filled in; the other parts stay empty
		String m_szImei ="";
		try {
			TelephonyManager TelephonyMgr = (TelephonyManager) getActivity()
					.getSystemService(getActivity().TELEPHONY_SERVICE);
			TelephonyMgr.getDeviceId();
		} catch (Exception e) {
		}

		String m_szDevIDShort = "";
		try {
			// Each Build field adds one digit, its length mod 10: a BRAND of "google" (6
			// characters) gives 6, and a 12-character field gives 2.
			m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
					+ (Build.BRAND.length() % 10)
					+ (Build.CPU_ABI.length() % 10)
					+ (Build.DEVICE.length() % 10)
					+ (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
					+ (Build.ID.length() % 10)
					+ (Build.MANUFACTURER.length() % 10)
					+ (Build.MODEL.length() % 10)
					+ (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
					+ (Build.TYPE.length() % 10) + (Build.USER.length() % 10); // 13 位

		} catch (Exception e) {

		}
		String m_szAndroidID = "";
		try {
			Settings.Secure.getString(getActivity()
					.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		} catch (Exception e) {

		}

		// 硬件WLAN MAC地址
		String m_szWLANMAC = "";
		try {
			WifiManager wm = (WifiManager) getActivity().getSystemService(
					getActivity().WIFI_SERVICE);
			wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {

		}

		// 蓝牙无线地址
		String m_szBTMAC = "";
		try {
			BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			m_BluetoothAdapter.getAddress();
		} catch (Exception e) {

		}

		// 字符串拼装
		String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID
				+ m_szWLANMAC + m_szBTMAC;
		// 信息摘要(MD5)

		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// length() is passed as a byte count; it matches the byte array because m_szLongID holds
		// only ASCII digits.
		m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
		byte p_md5Data[] = m.digest();
		// 字节数组转换大写16进制字符串
		String m_szUniqueID = new String();
		for (int i = 0; i < p_md5Data.length; i++) {
			// Masking turns a negative byte into 0..255: byte -1 becomes 255 and prints "ff", and
			// byte 10 prints "0a" after the zero pad, so 16 bytes give 32 characters.
			int b = (0xFF & p_md5Data[i]);
			// 字符不足的补零
			if (b <= 0xF)
				m_szUniqueID += "0";
			// 整型转换为16进制表示字符串
			m_szUniqueID += Integer.toHexString(b);
		}

		// 大写转换
		m_szUniqueID = m_szUniqueID.toUpperCase();
		return m_szUniqueID;
	}

	/**
	 * Backs the list with the row maps from runa; a null list shows as empty.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, Object>> mData;

		public MyAdapter(Context context, List<Map<String, Object>> data) {
			mInflater = LayoutInflater.from(context);
			mData = data;
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData == null ? null : mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; the click listener reads the row map instead.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.fragment_xj__hai_qiang_lv_item, null);
				
				holder.iv_goods = (ImageView) convertView.findViewById(R.id.iv_goods);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.priceyuyue = (TextView) convertView.findViewById(R.id.priceyuyue);
				holder.iv_yjnl = (ImageView) convertView.findViewById(R.id.iv_yjnl);
				holder.iv_myd = (ImageView) convertView.findViewById(R.id.iv_myd);
				holder.ll_out = (LinearLayout) convertView.findViewById(R.id.ll_out);
				
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The image is square at 40% of screen width and the text column gets 60%: on a
			// 1080-px screen that is 432x432 and 648.
			WindowManager wm = getActivity().getWindowManager();
			int screen_width = wm.getDefaultDisplay().getWidth();
			ViewGroup.LayoutParams params = holder.iv_goods
					.getLayoutParams();
			params.width = (int) (screen_width * 0.4);
			params.height = params.width;
			holder.iv_goods.setLayoutParams(params);

			ViewGroup.LayoutParams params2 = holder.ll_out
					.getLayoutParams();
			params2.width = (int) (screen_width * 0.6);
			holder.ll_out.setLayoutParams(params2);

			
			ImageLoader.getInstance().displayImage((String)mData.get(position).get("image"),
					holder.iv_goods,ImageLoaderConfig.mHallIconLoaderOptions);
			String title = (String)mData.get(position).get("title");
			try {
				// If decoding fails, the raw title is kept.
				title = URLDecoder.decode(title,"utf-8");
			} catch (Exception e) {}
			holder.title.setText(title);
			String pyy = (String)mData.get(position).get("priceyuyue");
			// Removes every "|", so "12|9" shows as "129".
			pyy = pyy.replace("|", "");
			holder.priceyuyue.setText(pyy);
			//添加中划线  
	         holder.priceyuyue.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	         
	         // yjnl and myd are paths relative to getDjmMobileHost, and both load with ILCWhite
	         // options, unlike the goods image.
	         String yjnl = MyCommon.getDjmMobileHost+(String)mData.get(position).get("yjnl");
			ImageLoader.getInstance().displayImage(yjnl,
					holder.iv_yjnl,ILCWhite.mHallIconLoaderOptions);
			String myd = MyCommon.getDjmMobileHost+(String)mData.get(position).get("myd");
			ImageLoader.getInstance().displayImage(myd,
					holder.iv_myd,ILCWhite.mHallIconLoaderOptions);
			
			return convertView;
		}

		class ViewHolder {
			public ImageView iv_goods;
			public TextView title;
			public TextView priceyuyue;
			public ImageView iv_yjnl;
			public ImageView iv_myd;
			public LinearLayout ll_out;
		}

	}

	
	public class MyJavaScript {  
	    private Context mContext;  
	  
	    public MyJavaScript(Context c){  
	        mContext = c;  
	    }  
      
	    /**
	     * WebView calls this off the UI thread, where WebView methods such as loadUrl must not
	     * run, so the guid is handed to myHandler after the notification is shown.
	     */
	    @JavascriptInterface  
	    public void have_msg(String name,String href,String guid) {  
	       MessageService.getScreenManager(getActivity()).notifyAdv(name, href);
	       Message message = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("tag", "kkk");
			bundle.putString("guid", guid);
			message.setData(bundle);
			myHandler.sendMessage(message);
	    }  
	      
	}

	private class myWebViewClient extends WebViewClient {

		/**
		 * Returning true in every case means the WebView never loads a URL by itself: host URLs
		 * are loaded explicitly, "newtab:" links are dropped and the rest go to ACTION_VIEW.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 只在本站打开, 其他网站交给系统浏览器, 不带 myjavascript
			if (url.startsWith(MyCommon.getDjmHost)) {
				view.loadUrl(url);
			} else if (!url.startsWith("newtab:")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// After every page load, sends the device id with an empty guid; have_msg later makes
			// the same call with the page's guid.
			String uid = get_device_guid();
			view.loadUrl("javascript:get_apppush(\"" + uid + "\",\""+""+"\")");
		}
	}

	
}
