/*
 * Maps one comment object to a Comment for ListParser. Every key is optional, so an element
 * missing keys gives empty strings rather than an exception, and addtime is stored as unparsed
 * text.
 */
package com.obvevex.jiadian.model.mall.parser;

import com.obvevex.jiadian.model.home.bean.Comment;
import com.obvevex.jiadian.net.ListParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * data: [{"username","addtime" ("yyyy-MM-dd HH:mm:ss"),"content"}] ⇒ ArrayList&lt;Comment&gt;
 */
public class CommentParser extends ListParser<Comment> {
	@Override
	protected Comment item(JSONObject o) throws JSONException {
		Comment c = new Comment();
		c.setmUserName(o.optString("username"));
		c.setmAddTime(o.optString("addtime"));
		c.setmContent(o.optString("content"));
		return c;
	}
}
