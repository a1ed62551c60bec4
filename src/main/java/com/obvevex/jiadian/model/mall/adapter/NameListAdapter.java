/*
 * The left and right columns share one getView. A row counts as a left-column row only when its
 * layout contains left_category_divider_red, and only such rows get selection colors, dividers and
 * background. select links one left adapter to one right adapter: it records the chosen row,
 * copies the children into the right adapter's own list and refreshes both.
 */
package com.obvevex.jiadian.model.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvevex.jiadian.R;

import java.util.ArrayList;

/**
 * 分类的左右两栏共用: 每行在 category_name 里显示一个名字. 左栏 (layout category_left_list_item)
 * 记住选中的行并把它标红; changeSelect 把右栏换成选中分类的子分类.
 */
abstract class NameListAdapter<T> extends BaseAdapter {
	private final ArrayList<T> mData;
	private final Context mContext;
	private final int mLayoutId;
	/**
	 * -1 matches no position, so until select is called every left row draws unselected.
	 */
	private int mSelect = -1;

	NameListAdapter(ArrayList<T> data, Context context, int layoutId) {
		mData = data;
		mContext = context;
		mLayoutId = layoutId;
	}

	abstract String nameOf(T item);

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows come back carrying their old styling, so the branch below sets the
		// selected and unselected looks in full each time.
		View row = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
		TextView name = (TextView) row.findViewById(R.id.category_name);
		name.setText(nameOf(mData.get(position)));
		View red = row.findViewById(R.id.left_category_divider_red);
		if (red != null) { // 左栏
			boolean selected = position == mSelect;
			name.setTextColor(mContext.getResources().getColor(selected ? R.color.red : R.color.TextColorBLACK_CONTENT));
			red.setVisibility(selected ? View.VISIBLE : View.GONE);
			row.findViewById(R.id.left_category_divider_gray).setVisibility(selected ? View.GONE : View.VISIBLE);
			row.setBackgroundColor(mContext.getResources().getColor(selected ? R.color.gray_bg_home : R.color.white_bg_home));
		}
		return row;
	}

	/** 选中左栏第 position 行, 右栏显示 children */
	<C> void select(int position, ArrayList<C> children, NameListAdapter<C> right) {
		mSelect = position;
		// If children is the right list itself, clearing first would empty it before addAll, so
		// the copy is skipped; null children leave the right column empty, and right must have
		// been built with a non-null list.
		if (children != right.mData) {
			right.mData.clear();
			if (children != null) {
				right.mData.addAll(children);
			}
		}
		// Both adapters are refreshed: the left to move the highlight, the right to show its new
		// rows.
		notifyDataSetChanged();
		right.notifyDataSetChanged();
	}
}
