/*
 * Shared helpers: server base URLs, process-wide selection state, blocking HTTP calls,
 * JSON-to-collection conversion and a few format checks. Every request goes through http(), which
 * buffers the whole response in memory via readAll; requestData, sendGet_Str and SendPost only
 * wrap those bytes as a stream or decode them as text. The state fields are static, so every
 * MyCommon instance, including the lazily created shared one, reads and writes the same values.
 * The network methods block, so they belong on a worker thread.
 */
package com.dalmerel.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCommon {

	//服务器地址, 路径直接接在后面, 所以都以 "/" 结尾
	public static String getDjmHost = "http://app.shop.example:8080/";
	public static String getDjmMobileHost = "http://m.shop.example:8080/";
	public static String getMainHost = "http://www.shop.example/";
	public static String getMoneyHost = "http://pay.shop.example/";

	static MyCommon _sharedInstance;

	//整个进程共用: 主界面是否打开, 选中的颜色 id 与规格 id
	private static String main_tag = "0";
	private static String ys_id = "";
	private static String cm_id = "";

	/**
	 * Creates the shared instance on first call; the instance carries no state of its own, since
	 * the fields its methods touch are static.
	 */
	public static MyCommon sharedInstance() {
		if (_sharedInstance == null) {
			_sharedInstance = new MyCommon();
		}
		return _sharedInstance;
	}

	public MyCommon() {

	}

	public void set_main_tag(String tag) {
		MyCommon.main_tag = tag;
	}

	public String get_main_tag() {
		return main_tag;
	}

	public void set_ys_id(String id) {
		MyCommon.ys_id = id;
	}

	public String get_ys_id() {
		return ys_id;
	}

	public void set_cm_id(String id) {
		MyCommon.cm_id = id;
	}

	public String get_cm_id() {
		return cm_id;
	}

	//GET 请求, 返回内容; 失败返回 null
	public InputStream requestData(String url) {
		byte[] rv = http(url, null);
		// The stream reads from an in-memory copy, so the connection is already closed when
		// callers get it.
		return rv == null ? null : new ByteArrayInputStream(rv);
	}

	public String inputstreamToString(InputStream ins) {
		if (ins == null) {
			return null;
		}
		try {
			// Always decodes as UTF-8; a null stream, read failure or bad encoding gives null.
			return new String(readAll(ins), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String sendGet_Str(String url) {
		return inputstreamToString(requestData(url));
	}

	//POST 请求, body 按 charset 编码; 失败返回 null
	public String SendPost(String url, String body, String charset) {
		try {
			// The same charset encodes the body and decodes the reply; a null body or unknown
			// charset throws here and returns null.
			byte[] rv = http(url, body.getBytes(charset));
			return rv == null ? null : new String(rv, charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	//body 为 null 时 GET, 否则 POST; 返回应答内容, 失败 (含非 200) 返回 null
	private static byte[] http(String url, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both the connect and the read time out after 10 seconds, surfacing as an exception
			// and a null result.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				// POST bodies are always sent as text/xml, whatever the caller put in them.
				conn.setRequestProperty("Content-Type", "text/xml");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status other than 200, including other 2xx codes, returns null exactly like a
			// network error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readAll(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null return for a non-200 status.
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream ins) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Reads at most 4096 bytes per call until read returns -1, e.g. a 10,000-byte body takes
		// at least three reads.
		byte[] buf = new byte[4096];
		int n;
		while ((n = ins.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		// On success the stream passed in is closed here.
		ins.close();
		return bos.toByteArray();
	}

	//JSON 对象 -> Map; 嵌套的数组与对象保持 JSONArray / JSONObject, 其 toString 仍是 JSON
	public static Map<String, Object> getMapForJson(String jsonStr) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Values are stored as org.json returns them: strings, numbers, booleans,
				// JSONObject.NULL for null, or nested JSONObject and JSONArray. If parsing throws,
				// an empty map is returned.
				map.put(key, json.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	//JSON 数组 -> List, 每行是 HashMap
	public static List<Map<String, Object>> getlistForJson(String jsonStr) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONArray array = new JSONArray(jsonStr);
			for (int i = 0; i < array.length(); i++) {
				// Each element is serialised again and parsed as an object; a non-object element
				// becomes an empty map in its row, and text that is not an array gives an empty
				// list.
				list.add(getMapForJson(array.get(i).toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	//手机号码: 1 开头的 11 位数字
	public static boolean isMobile(String mobile) {
		// Second digit 3 to 9 and eleven digits in all: "13812345678" passes, "12812345678" and
		// "1381234567" fail.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	//正整数
	public static boolean isNumberZheng(String str) {
		return str != null && str.matches("^[1-9]\\d*$");
	}

	//取字符串里的第一个整数, 如 "60秒后重新获取" -> 60; 没有则为 0
	public Integer getIntFromStr(String str) {
		Matcher m = Pattern.compile("\\d+").matcher(str == null ? "" : str);
		// Example: "abc12de34" yields 12; a digit run beyond int range makes Integer.valueOf throw
		// NumberFormatException.
		return m.find() ? Integer.valueOf(m.group()) : 0;
	}
}
