/*
 * Shows a swipeable gallery of image URLs passed in the host activity's intent, with a row of dots
 * marking the current page. onAttach reads the URL list before any view exists. onViewCreated
 * builds one dot per URL first and then sets up the ViewPager, whose page-change listener moves
 * the selected dot. Tapping any image closes the activity.
 */
package com.obvevex.jiadian.model.mall.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalmerel.common.ImageLoaderConfig;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.obvevex.jiadian.util.view.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmerel.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends CommonFragment{
	private ViewPager mViewPager;
	/**
	 * URLs from the intent extra "pictrue"; this may be null, in which case the pager has no pages
	 * and no dots are made.
	 */
	private List<String> mArrayList;
	private ImageLoader mImageLoader;
	private ImageView mBack;
	private ArrayList<View> mDotArrayList;
	private LinearLayout mAlbumLinearLayout;
	/**
	 * Index of the dot last marked selected; it starts at 0 to match the first dot, which initDot
	 * marks selected.
	 */
	private int oldPosition = 0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mArrayList = activity.getIntent().getStringArrayListExtra("pictrue");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_album, container, false);
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initDot(view);
		onInitView(view);
	}
	
	private void onInitView(View view) {
		mViewPager = (ViewPager) view.findViewById(com.obvevex.jiadian.R.id.album_viewpager);
		mViewPager.setAdapter(new ViewPagerAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Marks the new page's dot selected and the previous one unselected, then records
				// the new index; for example, swiping from page 0 to 1 turns dot 1 on and dot 0
				// off.
				if (mDotArrayList != null && mDotArrayList.size() > 0) {
					mDotArrayList.get(position).setBackgroundResource(com.obvevex.jiadian.R.drawable.ic_dot_selected);
					mDotArrayList.get(oldPosition).setBackgroundResource(com.obvevex.jiadian.R.drawable.ic_dot_unselected);
				}
				oldPosition = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	private void initDot(View view) {
		mAlbumLinearLayout = (LinearLayout) view.findViewById(com.obvevex.jiadian.R.id.album_dot_linear);
		mDotArrayList = new ArrayList<View>();
		if (mArrayList != null) {
			for (int i = 0; i < mArrayList.size(); i++) {
				View dot = new View(getActivity());
				// Dots are 10 by 10 raw pixels, while the left gap is 5 dp converted to pixels: 10
				// px at density 2.0, and 15 px at density 3.0.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
				int marginLeft = (int) (5*getActivity().getResources().getDisplayMetrics().density);
				params.setMargins(marginLeft, 0, 0, 0);
				dot.setLayoutParams(params);
				if (i != 0) {
					dot.setBackgroundResource(com.obvevex.jiadian.R.drawable.ic_dot_unselected);
				} else {
					dot.setBackgroundResource(com.obvevex.jiadian.R.drawable.ic_dot_selected);
				}
				mAlbumLinearLayout.addView(dot);
				mDotArrayList.add(dot);
			}
		}
	}
	
	@Override
	public void requestData() {}
	
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mArrayList == null ? 0 : mArrayList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each page is inflated fresh and added to the pager, and the view itself is returned
			// as the page key, which isViewFromObject compares by identity and destroyItem
			// removes.
			View view = View.inflate(getActivity(), R.layout.view_album_item, null);

			((ViewPager)container).addView(view);
			
			ZoomImageView imageView = (ZoomImageView) view.findViewById(com.obvevex.jiadian.R.id.album_item_zoomimage);
			// Loads the URL at this position into the zoomable image using the shared loader
			// options.
			ImageLoader.getInstance().displayImage(mArrayList.get(position), imageView, ImageLoaderConfig.mHallIconLoaderOptions);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View) object);
		}

	}
}
