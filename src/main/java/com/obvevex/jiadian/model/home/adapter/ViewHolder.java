/*
 * Inflates one row, stores itself in the row's tag, and caches each child view found by id in a
 * SparseArray so later binds skip findViewById. get casts the tag of any recycled view, so every
 * convertView it receives must have been created by this class.
 */
package com.obvevex.jiadian.model.home.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 列表一行的视图和它里面按 id 找到的子视图 (找过的记住).
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is what get uses to find this holder again when the list hands the row back for
		// reuse.
		mConvertView.setTag(this);
	}

	/** 复用 convertView 的 ViewHolder, 没有时新建一行 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// When findViewById finds nothing, null is cached, so the lookup runs again on the next
		// call.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked; asking for the wrong view type fails with ClassCastException
		// where the caller assigns the result.
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		// The id must name a TextView inside this row; otherwise this throws.
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public View getConvertView() {
		return mConvertView;
	}
}
