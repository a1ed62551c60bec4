/*
 * Shows a payment page for one order. When the fragment is created, it reads the logged-in user
 * from shared preferences and the order id from the hosting activity's intent, then starts the
 * order-pay request. That happens before onCreateView, while the success callback loads into
 * mWebview, which is assigned only in onViewCreated. On success, the parsed PaymentInfo supplies
 * the buyer id, order string and guid that form the payment page address opened in the WebView. A
 * WebViewClient shows a loading dialog while each page loads. Each outcome posts a status message
 * to the inherited mLoadHandler, and success also sends a refresh broadcast.
 */
package com.obvevex.jiadian.model.pcenter.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvevex.jiadian.bean.User;
import com.obvevex.jiadian.model.pcenter.bean.PaymentInfo;
import com.obvevex.jiadian.model.pcenter.parser.PaymentParser;
import com.obvevex.jiadian.net.HttpURL;
import com.obvevex.jiadian.net.RequestManager;
import com.obvevex.jiadian.net.RequestParam;
import com.obvevex.jiadian.util.AppLog;
import com.obvevex.jiadian.util.Constant;
import com.obvevex.jiadian.util.IntentBundleKey;
import com.obvevex.jiadian.util.SharePreferenceUtils;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.obvevex.jiadian.util.view.UILoadingDialog;
import com.dalmerel.R;

public class PaymentFragment extends CommonFragment {
	private WebView mWebview;
	private String mOrderId;

	/**
	 * Last parsed order-pay response, replaced on each success.
	 */
	private PaymentInfo mdata;
	/**
	 * Payment page address. It stays empty until a response carries a non-empty guid.
	 */
	private String mUrl = "";
	/**
	 * Created on the first page start and reused for every later page load, so redirects show and
	 * hide the same dialog.
	 */
	private UILoadingDialog dialog;
	private String mPhone, mName, mEmail;
	private int mUserType, mUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user is read once per creation, and these six values become the request parameters
		// in requestData.
		User mUser = SharePreferenceUtils.getInstance(getActivity()).getUser();
		mUserId = mUser.getId();
		mUserType = mUser.getType();
		mPhone = mUser.getPhone();
		mName = mUser.getUsername();
		mEmail = mUser.getAccount();
		mOrderId = getActivity().getIntent().getStringExtra(
				IntentBundleKey.ORDERID);
		startReqTask(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(2130903184, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initTitleView();
		initWebView(view);
	}

	private void initTitleView() {
		setTitleText(R.string.payment);
		setLeftHeadIcon(Constant.HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG);
	}

	private void initWebView(View view) {
		mWebview = (WebView) view.findViewById(com.obvevex.jiadian.R.id.webView);

		// JavaScript is enabled for the payment page. Overview mode plus SINGLE_COLUMN fits the
		// page to the screen width.
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setLoadWithOverviewMode(true);
		mWebview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		mWebview.setWebViewClient(getWebViewClient());

	}

	private WebViewClient getWebViewClient() {
		WebViewClient mWebClient = new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The lazy creation means only one dialog instance ever exists. Touching outside
				// cannot close it, so it stays up until onPageFinished.
				if (dialog == null) {
					dialog = new UILoadingDialog(getActivity());
				}
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		};
		return mWebClient;
	}

	@Override
	public void requestData() {
		RequestParam param = new RequestParam();
		HttpURL url = new HttpURL();
		// Each prefix/value pair is appended in the order written here, giving six parameters from
		// orderId to email.
		url.setmBaseUrl("http://api.shop.example:8080//order/pay");
		url.setmGetParamPrefix("orderId")
				.setmGetParamValues(mOrderId);
		url.setmGetParamPrefix("userid").setmGetParamValues(
				String.valueOf(mUserId));
		url.setmGetParamPrefix("usertype").setmGetParamValues(
				String.valueOf(mUserType));
		url.setmGetParamPrefix("phone").setmGetParamValues(
				mPhone);
		url.setmGetParamPrefix("name")
				.setmGetParamValues(mName);
		url.setmGetParamPrefix("email")
				.setmGetParamValues(mEmail);

		// The parser is named by class so the request manager can build the result. The
		// PaymentInfo cast in the success listener depends on this parser.
		param.setmParserClassName(PaymentParser.class.getName());
		param.setmHttpURL(url);
		// Switches the request to POST after the parameters were set through the GET-parameter
		// setters.
		param.setPostRequestMethod();

		RequestManager.getRequestData(getActivity(),
				creatReqSuccessListener(), createErrorListener(), param);
	}

	private Response.Listener<Object> creatReqSuccessListener() {
		return new Response.Listener<Object>() {
			@Override
			public void onResponse(Object obj) {
				AppLog.Logd(obj.toString());
				AppLog.Loge(" data success to load" + obj.toString());
				// The response can arrive after the fragment has left its activity. Touching the
				// WebView or broadcasting then would fail, so the callback stops here.
				if (getActivity() == null || isDetached()) {
					// the fragment has removed or deattached from its
					// AT，make this invalidation
					return;
				}
				// 2307: request finished
				mLoadHandler.removeMessages(2307);
				mLoadHandler.sendEmptyMessage(2307);
				mdata = (PaymentInfo) obj;

				// Only a non-empty guid opens the page. For example, userIdBuy 7, oidStr "a1" and
				// guid "g" give "...userid_buy=7&oidstr=a1&guid=g". An empty guid leaves the
				// WebView blank, but the broadcast below is still sent.
				if (!TextUtils.isEmpty(mdata.getmGuide())) {
					mUrl = "http://pay.partner.example/record/receive_pay.htm?from=djm&userid_buy="
							+ mdata.getmUserIdBuy()
							+ "&oidstr="
							+ mdata.getmOidStr()
							+ "&guid=" + mdata.getmGuide();
					AppLog.Loge(" data " + mUrl);
					mWebview.loadUrl(mUrl);
				}

				// Sent on every successful response, whether or not a page was loaded.
				Intent intent = new Intent(Constant.ACTION_NAME_fresh);
				getActivity().sendBroadcast(intent);

			}

		};
	}

	private Response.ErrorListener createErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppLog.Loge(" data failed to load" + error.getMessage());
				if (getActivity() == null || isDetached()) {
					// the fragment has removed or deattached from its
					// AT，make this invalidation
					return;
				}
				// 2310: request failed
				mLoadHandler.removeMessages(2310);
				mLoadHandler.sendEmptyMessage(2310);
			}
		};
	}
}
