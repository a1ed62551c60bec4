/*
 * Makes a ViewPager ask its parents not to intercept touches from the moment a finger goes down,
 * so a vertically scrolling container cannot take over the gesture. The pager's own interception
 * logic still runs through super.
 */
package com.obvevex.jiadian.util.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 轮播图 (配 BannerAdapter). 放在可上下滚动的页面里: 左右拖动时不让外层抢走手势.
 */
public class ViewPagerWrapper extends ViewPager {

	public ViewPagerWrapper(Context context) {
		super(context);
	}

	public ViewPagerWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Asked again on every DOWN, because a ViewGroup resets the disallow-intercept request
			// at the start of each new gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
