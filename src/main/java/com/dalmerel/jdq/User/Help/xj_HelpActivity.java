/*
 * Shows the help screen, whose back button closes the activity; test opens a CustomDialog with one
 * fixed message.
 */
package com.dalmerel.jdq.User.Help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dalmerel.R;
import com.dalmerel.common.CustomDialog;

public class xj_HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xj__help);
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
            	finish();
            }
         });
	}
	/**
	 * Its single View parameter fits the form Android needs for a click handler named in a layout;
	 * each call builds and shows a new dialog.
	 */
	public void test(View view) {
		CustomDialog.Builder builder=new CustomDialog.Builder(xj_HelpActivity.this);
		builder.setMessage("这个就是自定义的提示框");
		builder.create().show();
	}


}
