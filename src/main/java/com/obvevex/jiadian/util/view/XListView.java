/*
 * Extends ListView with a pull-down header and a load-more footer, each a TextView inside its own
 * LinearLayout added as a non-selectable row. onTouchEvent grows the header while the list is at
 * the top. On release it either starts a refresh, holding the header at mReadyHeight, or collapses
 * the header. Load-more starts from a footer click or when scrolling stops with the last row in
 * view. mRefreshing and mLoading block a second start of the same action until stopRefresh or
 * stopLoadMore clears them.
 */
package com.obvevex.jiadian.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView. 位置 0 总是刷新头 (所以调用方用 position-1 取数据),
 * 最后是加载更多的脚. 下拉超过头的高度再松开调用 onRefresh; 点击脚或滚到底部调用 onLoadMore;
 * 调用方收到数据后用 stopRefresh / stopLoadMore 复位.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * The finger's movement is divided by this; for example, a 90-pixel drag grows the header by
	 * 50 pixels.
	 */
	private static final float PULL_RATE = 1.8f;
	private IXListViewListener mListener;
	private TextView mHeader;
	private TextView mFooter;
	/**
	 * 60dp in pixels: the height both bars are created with, and the header height at which a
	 * release starts a refresh.
	 */
	private int mReadyHeight;
	private boolean mPullRefresh = true;
	private boolean mPullLoad = true;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * -1 means no position is recorded; it is reset on each release.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mReadyHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = bar(context);
		// The box made by bar already holds the TextView, so its layout params exist here; height
		// 0 hides the header.
		setHeaderHeight(0);
		// The box, not the TextView, is the list row; false makes it non-selectable.
		addHeaderView((View) mHeader.getParent(), null, false);
		mFooter = bar(context);
		mFooter.setText("查看更多");
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView((View) mFooter.getParent(), null, false);
		// Registers this view as its own scroll listener so that stopping at the bottom can start
		// load-more.
		super.setOnScrollListener(this);
	}

	/** 头或脚的文字, 放在一个容器里 (列表把高度 0 的行当作按内容定高, 容器里 0 就是 0) */
	private TextView bar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		LinearLayout box = new LinearLayout(context);
		box.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mReadyHeight));
		return bar;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		// Disabling also ends a refresh in progress and collapses the header.
		if (!enable) {
			stopRefresh();
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		// Clears any loading state and resets the text; when disabled, the footer gets height 0
		// and is INVISIBLE, so it takes no space.
		mLoading = false;
		mFooter.setText("查看更多");
		mFooter.getLayoutParams().height = enable ? mReadyHeight : 0;
		mFooter.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		mFooter.requestLayout();
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		// Negative heights from an upward drag are clamped to 0.
		mHeader.getLayoutParams().height = Math.max(height, 0);
		// The refreshing text comes first; otherwise the text switches to the release prompt at or
		// past mReadyHeight and shows the pull prompt below it.
		mHeader.setText(mRefreshing ? "正在刷新..." : height >= mReadyHeight ? "松开刷新" : "下拉刷新");
		mHeader.requestLayout();
	}

	private void startLoadMore() {
		// Needs load-more enabled, no load running and a listener; otherwise a footer click or a
		// scroll to the bottom does nothing.
		if (mPullLoad && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose DOWN never reached this method, so the first delta is 0 instead
		// of being measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is positive when the finger moves down.
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeader.getLayoutParams().height;
			// The header changes only at the top of the list, and only when it is already open or
			// the finger moves down, so an upward drag can shrink an open header but cannot start
			// one.
			if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				// Example: from height 0, a dy of 36 gives 20 pixels.
				setHeaderHeight(height + (int) (dy / PULL_RATE));
				// Keeps the header row at the top, and returning true stops the list from also
				// scrolling by the same movement.
				setSelection(0);
				return true;
			}
			break;
		default: // 松开
			// Covers UP, CANCEL and any other action that is not DOWN or MOVE.
			mLastY = -1;
			if (mPullRefresh && !mRefreshing && mHeader.getLayoutParams().height > 0) {
				// A release at or past mReadyHeight with a listener holds the header at
				// mReadyHeight until stopRefresh; a shorter pull, or one without a listener,
				// collapses it.
				if (mHeader.getLayoutParams().height >= mReadyHeight && mListener != null) {
					mRefreshing = true;
					setHeaderHeight(mReadyHeight);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so this fires when scrolling stops with
		// the footer in view.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
