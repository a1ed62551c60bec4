/*
 * Generic list adapter: getView reuses or inflates a row through ViewHolder, and the subclass's
 * convert fills it with the item at that position. The returned view is always the holder's row,
 * so convert works only through the holder.
 */
package com.obvevex.jiadian.model.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器: 每行用 layoutId 的布局, 由 convert 填内容. 用的就是调用方给的 List
 * (调用方改了它再 notifyDataSetChanged).
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		mContext = context;
		mDatas = datas;
		mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; with a count of 0 the list never asks for items or views.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items are inserted or removed ahead
		// of a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		// 直接取数据 (不经 getItem: 子类的 getItem 可能有别的作用)
		convert(holder, mDatas.get(position), position);
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T item, int position);
}
