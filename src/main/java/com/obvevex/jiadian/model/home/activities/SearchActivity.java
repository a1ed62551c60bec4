/*
 * Screen built on PlainActivity that supplies only its title, the search string resource.
 */
package com.obvevex.jiadian.model.home.activities;

import com.dalmerel.R;
import com.obvevex.jiadian.util.PlainActivity;

/** 搜索: 本工程没有它的内容, 只有标题栏 */
public class SearchActivity extends PlainActivity {

	@Override
	protected int titleId() {
		return R.string.search;
	}
}
