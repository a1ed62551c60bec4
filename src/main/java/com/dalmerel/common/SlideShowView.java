/*
 * Auto-advancing image carousel: a ViewPager fills the frame and a translucent single-line title
 * strip overlays its bottom edge. setData builds one ImageView per URL, has Universal Image Loader
 * fill each one, installs them in SlideAdapter and posts playTask, which moves one page every
 * TIME_INTERVAL ms and reposts itself. The page-change listener keeps the title strip matching the
 * selected page. setData calls stopPlay first, so repeated calls never leave two loops running.
 */
package com.dalmerel.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图: ViewPager 显示图片, 底部显示当前图片的标题, 每隔几秒自动翻页.
 * 点击图片没有动作.
 */
public class SlideShowView extends FrameLayout {
	//自动轮播的时间间隔
	private static final int TIME_INTERVAL = 4000;

	private ViewPager viewPager;
	private TextView tv_title;
	private String[] titles;
	/**
	 * Created with the view, so playTask runs on the thread that built the view, which is required
	 * because it changes the ViewPager.
	 */
	private Handler handler = new Handler();

	//自动翻到下一页
	private Runnable playTask = new Runnable() {
		@Override
		public void run() {
			// Wraps with modulo: with 3 pages, page 2 goes to page 0; a page the user swiped to
			// counts as the current one.
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % viewPager.getAdapter().getCount());
			// Reposting keeps the loop going until stopPlay removes the callback.
			handler.postDelayed(this, TIME_INTERVAL);
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
		tv_title = new TextView(context);
		tv_title.setBackgroundColor(Color.parseColor("#ccffffff"));
		tv_title.setTextColor(Color.parseColor("#333333"));
		tv_title.setSingleLine(true);
		tv_title.setPadding(pad * 2, pad, pad * 2, pad);
		addView(tv_title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
	}

	//填入图片地址, 链接, 标题 (三个数组一一对应)
	public void initDataFromOut(String[] imageUrls, String[] links, String[] titles) {
		// Images use the display options in ILCWhite.mHallIconLoaderOptions.
		setData(imageUrls, titles, ILCWhite.mHallIconLoaderOptions);
	}

	//刷新后重新填入
	public void initDataFromOut2(String[] imageUrls, String[] links, String[] titles) {
		initDataFromOut(imageUrls, links, titles);
	}

	//重建各页并重新开始轮播; titles 为 null 时不显示标题
	protected void setData(String[] imageUrls, String[] titles, DisplayImageOptions options) {
		// Removing the pending task before the adapter changes keeps an old task from stepping
		// through the new page count.
		stopPlay();
		this.titles = titles;
		List<ImageView> imageViews = new ArrayList<ImageView>();
		for (String url : imageUrls) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(url, iv, options);
			imageViews.add(iv);
		}
		viewPager.setAdapter(new SlideAdapter(imageViews));
		tv_title.setVisibility(titles == null ? View.GONE : View.VISIBLE);
		// The first title is set directly instead of waiting for a page-change callback.
		showTitle(0);
		// One image or none never starts the loop, which also keeps playTask from taking a modulo
		// of zero pages.
		if (imageViews.size() > 1) {
			handler.postDelayed(playTask, TIME_INTERVAL);
		}
	}

	//停止自动轮播
	protected void stopPlay() {
		handler.removeCallbacks(playTask);
	}

	private void showTitle(int position) {
		// A titles array shorter than the image list leaves the previous title showing on the
		// extra pages.
		if (titles != null && position < titles.length) {
			tv_title.setText(titles[position]);
		}
	}

	/**
	 * Every ImageView is built up front and kept for the adapter's life; instantiateItem only
	 * attaches an existing view and destroyItem detaches it.
	 */
	private static class SlideAdapter extends PagerAdapter {
		private List<ImageView> imageViews;

		SlideAdapter(List<ImageView> imageViews) {
			this.imageViews = imageViews;
		}

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = imageViews.get(position);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
