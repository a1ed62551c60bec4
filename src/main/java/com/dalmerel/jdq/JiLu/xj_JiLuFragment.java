/*
 * Switches between two child fragments declared in the layout, hiding one and showing the other
 * through a fragment transaction. onCreateView looks both up, wires the two buttons to
 * setChioceItem and starts on the left one. The selected button is painted red and the other gray.
 */
package com.dalmerel.jdq.JiLu;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalmerel.R;

/**
 * 记录 tab: holds xj_JiLuLeftFragment (已报价) and xj_JiLuRightFragment (等待价格) behind two
 * switches. The layout's fragment tags are added to the activity's FragmentManager.
 */
public class xj_JiLuFragment extends Fragment {
	private Fragment fragment_left, fragment_right;
	private Button btn_left, btn_right;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_xj__ji_lu, container, false);
		// Fragments inflated from the layout's fragment tags are looked up in this manager, so it
		// must be the one they were added to.
		FragmentManager fm = getFragmentManager();
		fragment_left = fm.findFragmentById(R.id.fragment_jilu_left);
		fragment_right = fm.findFragmentById(R.id.fragment_jilu_right);
		btn_left = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		btn_left.setOnClickListener(clickListener);
		btn_right.setOnClickListener(clickListener);
		// Runs before the view is returned, so the right fragment is already hidden on first
		// display.
		setChioceItem(0);
		return view;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				setChioceItem(0);
				break;
			case R.id.btn_right:
				setChioceItem(1);
				break;
			}
		}
	};

	// 0: 已报价, 1: 等待价格
	private void setChioceItem(int index) {
		Fragment show = index == 0 ? fragment_left : fragment_right;
		Fragment hide = index == 0 ? fragment_right : fragment_left;
		// Each click commits a new transaction even when that side is already showing; nothing is
		// added to the back stack.
		getFragmentManager().beginTransaction().hide(hide).show(show).commit();
		btn_left.setTextColor(index == 0 ? Color.parseColor("red") : Color.GRAY);
		btn_right.setTextColor(index == 1 ? Color.parseColor("red") : Color.GRAY);
	}
}
