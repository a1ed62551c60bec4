/*
 * Carousel for goods images: the same paging and auto-advance as SlideShowView, with the title
 * strip hidden.
 */
package com.dalmerel.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 商品图片轮播: 同首页轮播图, 只有图片没有标题
 */
public class SlideShowView_Goods extends SlideShowView {

	public SlideShowView_Goods(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initDataFromOut(String[] imageUrls) {
		// Passing null titles hides the title strip; images use
		// ImageLoaderConfig.mHallIconLoaderOptions.
		setData(imageUrls, null, ImageLoaderConfig.mHallIconLoaderOptions);
	}

	//刷新后重新填入
	public void initDataFromOut2(String[] imageUrls) {
		initDataFromOut(imageUrls);
	}

	//停止自动轮播 (界面关闭时)
	public void des() {
		stopPlay();
	}
}
