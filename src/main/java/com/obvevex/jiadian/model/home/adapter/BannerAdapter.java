/*
 * Pager adapter that builds one ImageView per URL and has Universal Image Loader fill it with the
 * shared options. Each page is added to the container when created and removed when destroyed, and
 * the ImageView itself is the key object the pager tracks. A tap on any page opens AlbumActivity
 * with the whole URL list.
 */
package com.obvevex.jiadian.model.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalmerel.common.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvevex.jiadian.model.mall.activities.AlbumActivity;

import java.util.ArrayList;

/**
 * 轮播图: 每页一张网络图片; 点一张打开相册 (AlbumActivity, 整个列表作 "pictrue").
 */
public class BannerAdapter extends PagerAdapter {
	private final Context mContext;
	private final ArrayList<String> mUrls;

	public BannerAdapter(Context context, ArrayList<String> urls) {
		mContext = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		mUrls = urls == null ? new ArrayList<String>() : urls;
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This test holds because instantiateItem returns the very ImageView it adds.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(mUrls.get(position), image, ImageLoaderConfig.mHallIconLoaderOptions);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the full list rather than the tapped position, under the key "pictrue",
				// which the receiving screen must read with the same spelling.
				mContext.startActivity(new Intent(mContext, AlbumActivity.class).putStringArrayListExtra("pictrue", mUrls));
			}
		});
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
