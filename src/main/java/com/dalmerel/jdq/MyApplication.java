/*
 * Application startup: initialises Universal Image Loader with default settings and starts the
 * message polling from MessageService once per process.
 */
package com.dalmerel.jdq;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 程序启动时初始化 Universal Image Loader (displayImage 之前必须 init), 并开始轮询消息
 */
public class MyApplication extends Application {
	//消息轮询每个进程只开一次 (测试里每个用例都新建 Application)
	private static boolean polling;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// The flag is static, so it survives a second Application instance in the same process and
		// begin() runs only the first time.
		if (!polling) {
			polling = true;
			MessageService.getScreenManager(this).begin();
		}
	}
}
