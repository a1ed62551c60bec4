/*
 * Maps one category element to a ProductCategory. "id" is required; a missing "parentid" reads as
 * 0, which makes the category first-level, and a missing name reads as empty.
 */
package com.obvevex.jiadian.model.mall.parser;

import com.obvevex.jiadian.model.mall.bean.ProductCategory;
import com.obvevex.jiadian.net.ListParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * data: [{"id","parentid","name"}] (一级分类 parentid 为 0) ⇒ 平的 ArrayList&lt;ProductCategory&gt;
 */
public class ProductCategoryParser extends ListParser<ProductCategory> {
	@Override
	protected ProductCategory item(JSONObject o) throws JSONException {
		ProductCategory c = new ProductCategory();
		c.setId(o.getInt("id"));
		c.setParentId(o.optInt("parentid"));
		c.setName(o.optString("name"));
		return c;
	}
}
