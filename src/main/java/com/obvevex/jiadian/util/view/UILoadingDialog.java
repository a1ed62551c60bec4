/*
 * Builds a dialog without a title in code: a row holding a spinner and one line of text, padded by
 * 16dp converted to pixels. show() uses a default loading text, while show(String) puts any text
 * in place before showing.
 */
package com.obvevex.jiadian.util.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框: 转圈和一行提示.
 */
public class UILoadingDialog extends Dialog {
	private final TextView mMessage;

	public UILoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Converts dp to pixels using the screen density; for example, density 2.0 gives 32
		// pixels.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		mMessage = new TextView(context);
		mMessage.setPadding(pad, 0, 0, 0);
		layout.addView(mMessage);
		setContentView(layout);
	}

	@Override
	public void show() {
		show("加载中...");
	}

	public void show(String msg) {
		mMessage.setText(msg);
		super.show();
	}
}
