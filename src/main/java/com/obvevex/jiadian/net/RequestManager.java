/*
 * Sends a RequestParam through one shared Volley queue. ParsedRequest takes GET or POST and the
 * address from the param's HttpURL, parses the reply on Volley's worker thread with a new instance
 * of the named parser, and hands the result to the listener.
 */
package com.obvevex.jiadian.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;

/**
 * 用 Volley 发请求: GET 把参数接在地址后面, POST 把参数作为表单正文; 回复交给 RequestParam 指定的
 * Parser 的新实例解析, 结果交给 listener (主线程), 网络错误、非 2xx 或解析失败交给 errorListener.
 */
public class RequestManager {
	private static RequestQueue sQueue;

	/**
	 * Synchronized so that concurrent first calls create only one queue; using the application
	 * context keeps the static queue from holding on to the calling Activity.
	 */
	private static synchronized RequestQueue queue(Context context) {
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sQueue;
	}

	public static void getRequestData(Context context, Response.Listener<Object> listener,
			Response.ErrorListener errorListener, RequestParam param) {
		queue(context).add(new ParsedRequest(param, listener, errorListener));
	}

	private static class ParsedRequest extends Request<Object> {
		private final RequestParam mParam;
		private final Response.Listener<Object> mListener;

		ParsedRequest(RequestParam param, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
			super(param.isPost() ? Method.POST : Method.GET,
					param.isPost() ? param.getmHttpURL().getmBaseUrl() : param.getmHttpURL().getUrl(), errorListener);
			mParam = param;
			mListener = listener;
			setShouldCache(false); // 列表在提交后会变, 不用缓存的旧回复
		}

		@Override
		public byte[] getBody() {
			try {
				// GET returns null here, so only POST sends the encoded parameters as a form body.
				return mParam.isPost() ? mParam.getmHttpURL().getParams().getBytes("UTF-8") : null;
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}

		@Override
		public String getBodyContentType() {
			return "application/x-www-form-urlencoded; charset=UTF-8";
		}

		@Override
		protected Response<Object> parseNetworkResponse(NetworkResponse response) {
			try {
				String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				// A new parser is made by reflection for every response, so the name must be fully
				// qualified and the class needs a public no-argument constructor.
				BaseParser parser = (BaseParser) Class.forName(mParam.getmParserClassName()).newInstance();
				return Response.success(parser.parse(text), HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception e) {
				// Any failure becomes a ParseError for the error listener, whether it is an
				// unknown class, a class that is not a BaseParser, or a JSONException from parse.
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(Object result) {
			mListener.onResponse(result);
		}
	}
}
