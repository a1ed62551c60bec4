/*
 * Builds a dialog without a title, entirely in code: a vertical white panel with the message text
 * above a full-width button that dismisses it. Builder collects the message, and create()
 * assembles the views and returns the dialog without showing it, so the caller still has to call
 * show().
 */
package com.dalmerel.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义提示框: 一段提示文字和一个 "确定" 按钮
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String message;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// The window feature must be requested before setContentView at the end of create(),
			// or the dialog throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// 16 dp in pixels, e.g. density 2.0 gives 32 px; the same value is used for the panel
			// padding and the button's top margin.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			layout.setPadding(pad, pad, pad, pad);

			TextView tv_message = new TextView(context);
			tv_message.setText(message);
			tv_message.setTextColor(Color.parseColor("#333333"));
			tv_message.setTextSize(16);
			layout.addView(tv_message);

			//确定: 关闭提示框
			Button btn_ok = new Button(context);
			btn_ok.setText("确定");
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dialog is the final local built above, so the listener closes the same
					// instance that create() returns.
					dialog.dismiss();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = pad;
			layout.addView(btn_ok, lp);

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
