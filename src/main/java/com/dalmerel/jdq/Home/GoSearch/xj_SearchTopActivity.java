/*
 * Search entry page: btn_search reads the trimmed text from et_word and opens
 * xj_SearchTrueActivity with it. Each click starts a new results page and leaves this one open.
 */
package com.dalmerel.jdq.Home.GoSearch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalmerel.R;
import com.dalmerel.jdq.Plain_Activity;

/**
 * 搜索输入页: the keyword goes to xj_SearchTrueActivity as the "word" extra.
 */
public class xj_SearchTopActivity extends Plain_Activity {

	private EditText et_word;

	@Override
	protected int layoutId() {
		return R.layout.activity_xj__search_top;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		et_word = (EditText) findViewById(R.id.et_word);
		// 搜索
		Button btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming turns "  shoes " into "shoes"; blank input still starts a search with
				// an empty word.
				String word = et_word.getText().toString().trim();
				Intent it = new Intent(xj_SearchTopActivity.this, xj_SearchTrueActivity.class);
				it.putExtra("word", word);
				startActivity(it);
			}
		});
	}
}
