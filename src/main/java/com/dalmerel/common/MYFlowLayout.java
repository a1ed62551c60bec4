/*
 * Lays out one clickable label per item map in rows that wrap when the next label would pass the
 * available width. Clicking a label highlights it, removes the highlight from the previous one,
 * and stores the item's id in process-wide MyCommon state chosen by kind. onMeasure and onLayout
 * use the same wrapping rule, so the size reported always matches where children are placed.
 */
package com.dalmerel.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 流式布局: 每项一个标签 (显示 name), 从左到右排, 放不下就换行.
 * 点击选中一项, kind 为 "yanse" 时记下颜色 id, 为 "guige" 时记下规格 id.
 */
public class MYFlowLayout extends ViewGroup {
	private int space;//标签间距
	/**
	 * Holds at most one highlighted label; null until the first click.
	 */
	private TextView tv_cur;//当前选中的标签

	public MYFlowLayout(Context context, List<Map<String, Object>> items, final String kind) {
		super(context);
		space = (int) (8 * context.getResources().getDisplayMetrics().density);
		// Each item map needs non-null "name" and "id" values, both read through toString.
		for (final Map<String, Object> item : items) {
			final TextView tv = new TextView(context);
			tv.setText(item.get("name").toString());
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(space * 3 / 2, space / 2, space * 3 / 2, space / 2);
			mark(tv, false);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tv_cur != null) {
						mark(tv_cur, false);
					}
					// Clicking the label that is already selected leaves it selected and stores
					// its id again.
					mark(tv, true);
					tv_cur = tv;
					String id = item.get("id").toString();
					// Any kind other than these two only moves the highlight and records no id.
					if (kind.equals("yanse")) {
						MyCommon.sharedInstance().set_ys_id(id);
					} else if (kind.equals("guige")) {
						MyCommon.sharedInstance().set_cm_id(id);
					}
				}
			});
			addView(tv);
		}
	}

	//选中: 红底白字; 未选中: 浅灰底深色字
	private void mark(TextView tv, boolean selected) {
		tv.setBackgroundColor(Color.parseColor(selected ? "#ff0000" : "#eeeeee"));
		tv.setTextColor(Color.parseColor(selected ? "#ffffff" : "#333333"));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an UNSPECIFIED width the limit is Integer.MAX_VALUE, so every label stays on one
		// line.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x > 0 test keeps a label wider than maxWidth on its own line instead of wrapping
			// before it. Example: maxWidth 300, space 16, widths 100, 100, 100: x goes 0, 116,
			// 232, and 232 + 100 > 300 moves the third label to a new row.
			if (x > 0 && x + w > maxWidth) {//换行
				x = 0;
				y += lineHeight + space;
				lineHeight = 0;
			}
			width = Math.max(width, x + w);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
			// Adds one gap after each label; the gap after the last one is not counted in width
			// because width is taken before this step.
			x += w + space;
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The wrapping here must stay identical to onMeasure, using the final width instead of the
		// measure spec, or labels could land outside the measured height.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {//换行
				x = 0;
				y += lineHeight + space;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			lineHeight = Math.max(lineHeight, h);
			x += w + space;
		}
	}
}
