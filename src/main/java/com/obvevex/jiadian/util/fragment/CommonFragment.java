/*
 * Serves as the base for page fragments by keeping header settings (title, left icon, right text,
 * right icon, their listeners and a loading flag) in fields and pushing them into the
 * fragment_header views through applyHeader. Every setter stores its value and then calls
 * applyHeader. applyHeader does nothing until the view exists, so setters may run early, and
 * onViewCreated applies what was stored. startReqTask sets the loading flag, which shows
 * header_progress, and then calls requestData. The subclass later posts MSG_LOAD_DONE or
 * MSG_LOAD_FAIL to mLoadHandler, which clears the flag and redraws the header.
 */
package com.obvevex.jiadian.util.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevex.jiadian.R;
import com.obvevex.jiadian.util.Constant;

/**
 * 各页面 Fragment 的基类.
 * <p>
 * 头部: 每个页面的布局里有 fragment_common / fragment_header 一块 (header_title, header_left_icon,
 * header_right_more, header_right_text, header_progress). setTitleText 等可以在视图建好之前调用: 值先记下, 在
 * onViewCreated 里用上. 左图标和右边的文字、图标只有设置过才显示.
 * <p>
 * 请求: startReqTask 进入加载状态 (头部右侧转圈) 再调用一次 requestData; 子类在回复里向 mLoadHandler
 * 发 2307 (请求完成: 加载状态结束) 或 2310 (失败: 结束加载并提示失败).
 */
public abstract class CommonFragment extends Fragment {
	/** 请求完成 */
	public static final int MSG_LOAD_DONE = 2307;
	/** 请求失败 */
	public static final int MSG_LOAD_FAIL = 2310;

	/**
	 * Messages with any other what value are ignored. Both result codes clear the loading flag
	 * before the header is re-applied, so the spinner hides on success and on failure alike.
	 */
	protected Handler mLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOAD_DONE || msg.what == MSG_LOAD_FAIL) {
				mLoading = false;
				applyHeader();
				// The toast needs an Activity context, so it is skipped when the fragment has
				// none; the header above is still updated.
				if (msg.what == MSG_LOAD_FAIL && getActivity() != null) {
					Toast.makeText(getActivity(), "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Drives header_progress visibility; it is set only in startReqTask and cleared only by
	 * mLoadHandler.
	 */
	private boolean mLoading;
	/**
	 * For every resource id field here, 0 means unset: applyHeader then leaves the text or image
	 * from the layout as it is, and for the right text and right icon it also hides the view.
	 */
	private int mTitleRes;
	private int mLeftIconRes;
	/**
	 * A non-null listener is what makes the left icon visible; an icon resource on its own does
	 * not.
	 */
	private View.OnClickListener mLeftListener;
	private int mRightTextRes;
	private View.OnClickListener mRightTextListener;
	private int mRightIconRes;
	private View.OnClickListener mRightIconListener;

	/** 发出这个页面的请求 */
	public abstract void requestData();

	/** 进入加载状态, 然后调用一次 fragment.requestData() */
	public void startReqTask(CommonFragment fragment) {
		// Works on the fragment passed in, so the spinner and the request belong to that fragment,
		// which need not be this one.
		fragment.mLoading = true;
		// The header is redrawn before the request so the spinner shows while the request runs; if
		// the view does not exist yet, onViewCreated shows it later.
		fragment.applyHeader();
		fragment.requestData();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Applies values stored by setters that ran before the view existed, such as a title set
		// in onCreate.
		applyHeader();
	}

	public void setTitleText(int strRes) {
		mTitleRes = strRes;
		applyHeader();
	}

	/** Constant.HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG: 显示返回图标 (布局里的), 点击关闭页面 */
	public void setLeftHeadIcon(int flag) {
		// Any other flag value leaves the left icon as it was.
		if (flag == Constant.HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG) {
			// Resource 0 keeps the image from the layout, while the non-null listener makes the
			// icon visible.
			setLeftHeadIcon(0, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
		}
	}

	/** 左侧显示 drawableRes (0: 布局里的图标) */
	public void setLeftHeadIcon(int drawableRes, View.OnClickListener listener) {
		mLeftIconRes = drawableRes;
		mLeftListener = listener;
		applyHeader();
	}

	public void setRightText(int strRes, View.OnClickListener listener) {
		mRightTextRes = strRes;
		mRightTextListener = listener;
		applyHeader();
	}

	public void setRightMoreIcon(int drawableRes) {
		// With a null listener the icon is still shown when drawableRes is non-zero; it just has
		// no click action.
		setRightMoreIcon(drawableRes, null);
	}

	public void setRightMoreIcon(int drawableRes, View.OnClickListener listener) {
		mRightIconRes = drawableRes;
		mRightIconListener = listener;
		applyHeader();
	}

	public void showSmartToast(String msg, int duration) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, duration).show();
		}
	}

	public void showSmartToast(int strRes, int duration) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), strRes, duration).show();
		}
	}

	/** 把记下的头部设置用到视图上 (视图还没建好时什么也不做) */
	private void applyHeader() {
		View root = getView();
		// Either the root or its fragment_header child may be missing; in both cases nothing is
		// applied and the stored values wait for the next call.
		View header = root == null ? null : root.findViewById(R.id.fragment_header);
		if (header == null) {
			return;
		}
		TextView title = (TextView) header.findViewById(R.id.header_title);
		// When mTitleRes is 0 the title keeps its current text, so setting 0 after a real title
		// does not clear it.
		if (title != null && mTitleRes != 0) {
			title.setText(mTitleRes);
		}
		ImageView left = (ImageView) header.findViewById(R.id.header_left_icon);
		if (left != null) {
			// Visibility follows the listener, not the resource: (0, listener) shows the layout's
			// own image, and (res, null) hides the icon.
			left.setVisibility(mLeftListener != null ? View.VISIBLE : View.GONE);
			if (mLeftIconRes != 0) {
				left.setImageResource(mLeftIconRes);
			}
			// This is also called with null, which removes an earlier listener.
			left.setOnClickListener(mLeftListener);
		}
		TextView rightText = (TextView) header.findViewById(R.id.header_right_text);
		if (rightText != null) {
			// Unlike the left icon, the right text and right icon are shown by a non-zero resource
			// whether or not a listener is set.
			rightText.setVisibility(mRightTextRes != 0 ? View.VISIBLE : View.GONE);
			if (mRightTextRes != 0) {
				rightText.setText(mRightTextRes);
			}
			rightText.setOnClickListener(mRightTextListener);
		}
		ImageView rightIcon = (ImageView) header.findViewById(R.id.header_right_more);
		if (rightIcon != null) {
			rightIcon.setVisibility(mRightIconRes != 0 ? View.VISIBLE : View.GONE);
			if (mRightIconRes != 0) {
				rightIcon.setImageResource(mRightIconRes);
			}
			rightIcon.setOnClickListener(mRightIconListener);
		}
		View progress = header.findViewById(R.id.header_progress);
		if (progress != null) {
			progress.setVisibility(mLoading ? View.VISIBLE : View.GONE);
		}
	}
}
