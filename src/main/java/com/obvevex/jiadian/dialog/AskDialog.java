/*
 * Two-button alert dialog with a title and message. Each button's handler reads mListener when it
 * is clicked, so the listener may be set before or after the dialog is shown. Without a listener,
 * a click only closes the dialog.
 */
package com.obvevex.jiadian.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 询问对话框: 标题、提示和 确定 / 取消 两个按钮, 点击交给 OnAskDialogClickListener.
 */
public class AskDialog extends AlertDialog {

	public interface OnAskDialogClickListener {
		void onAskDialogConfirm();

		void onAskDialogCancel();
	}

	/**
	 * Null until setListener is called; both click handlers check for null first.
	 */
	private OnAskDialogClickListener mListener;

	public AskDialog(Context context, String title, String msg) {
		super(context);
		setTitle(title);
		setMessage(msg);
		setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) {
					mListener.onAskDialogConfirm();
				}
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) {
					mListener.onAskDialogCancel();
				}
			}
		});
	}

	public void setListener(OnAskDialogClickListener listener) {
		mListener = listener;
	}
}
