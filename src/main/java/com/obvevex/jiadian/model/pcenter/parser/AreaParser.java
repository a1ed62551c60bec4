/*
 * Maps each element of the reply's data array to an Area.
 */
package com.obvevex.jiadian.model.pcenter.parser;

import com.obvevex.jiadian.model.pcenter.bean.Area;
import com.obvevex.jiadian.net.ListParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * data: [{"id","upid","name","level" (1 省, 2 市, 3 区县)}] ⇒ ArrayList&lt;Area&gt;
 */
public class AreaParser extends ListParser<Area> {
	@Override
	protected Area item(JSONObject o) throws JSONException {
		Area a = new Area();
		// id and level are required, so a missing one throws and fails the whole list; upid and
		// name fall back to empty strings.
		a.setId(o.getString("id"));
		a.setUpId(o.optString("upid"));
		a.setName(o.optString("name"));
		a.setLevel(o.getInt("level"));
		return a;
	}
}
