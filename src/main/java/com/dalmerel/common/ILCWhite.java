/*
 * Holds one shared set of Universal Image Loader display options: the logo drawable shows while
 * loading, for an empty URI and on failure, bitmaps decode as RGB_565, and images cache on disk
 * but not in memory.
 */
package com.dalmerel.common;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalmerel.R;

public class ILCWhite
{
	//正常显示的 option
	public static DisplayImageOptions mHallIconLoaderOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.logo)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnLoading(R.drawable.logo)// 设置图片下载期间显示的图片
			.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
			.showImageOnFail(R.drawable.logo)// 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
			.build();
	

}
