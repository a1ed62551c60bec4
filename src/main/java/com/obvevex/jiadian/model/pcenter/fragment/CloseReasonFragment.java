/*
 * Lets the user give a reason for closing an order and sends it to the server. The order id comes
 * from the host activity's intent in onCreate, and the reason is read from the text box when the
 * close button is tapped. requestData sends both, and a result code of 0 finishes the activity
 * with RESULT_OK.
 */
package com.obvevex.jiadian.model.pcenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvevex.jiadian.model.mall.bean.PostReqResult;
import com.obvevex.jiadian.model.mall.parser.PostReqResultParser;
import com.obvevex.jiadian.net.HttpURL;
import com.obvevex.jiadian.net.RequestManager;
import com.obvevex.jiadian.net.RequestParam;
import com.obvevex.jiadian.util.AppLog;
import com.obvevex.jiadian.util.IntentBundleKey;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.dalmerel.R;

public class CloseReasonFragment extends CommonFragment {
	private TextView mCloseBtn;
	private EditText mReasoEdit;
	private String mReason;
	private String mOrderId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here, before any view exists, so every close request made while this fragment
		// lives uses the same order id.
		mOrderId = getActivity().getIntent().getStringExtra(
				IntentBundleKey.ORDERID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_close_reason, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initHeader(view);
		initContent(view);
	}

	private void initHeader(View view) {
		setTitleText(R.string.delete_order_reason);
		LinearLayout layout = (LinearLayout) view.findViewById(com.obvevex.jiadian.R.id.fragment_common);
		RelativeLayout mHeaderLayout = (RelativeLayout) view.findViewById(com.obvevex.jiadian.R.id.fragment_header);
		// Colours this screen's header red and its title white.
		mHeaderLayout.setBackgroundColor(getResources().getColor(com.obvevex.jiadian.R.color.red));
		TextView mTitle = (TextView)mHeaderLayout.findViewById(com.obvevex.jiadian.R.id.header_title);
		mTitle.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.white_bg_home));
	}

	private void initContent(View view) {
		mReasoEdit = (EditText) view.findViewById(com.obvevex.jiadian.R.id.close_reason_edit);
		mCloseBtn = (TextView) view.findViewById(com.obvevex.jiadian.R.id.close_deal_btn);
		mCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Captured before starting the request because requestData reads mReason; an empty
				// box sends an empty reason.
				mReason = mReasoEdit.getEditableText().toString();
				startReqTask(CloseReasonFragment.this);
			}
		});
	}

	@Override
	public void requestData() {
		RequestParam param = new RequestParam();
		HttpURL url = new HttpURL();
		url.setmBaseUrl("http://api.appliance.example:8080//order/close");
		url.setmGetParamPrefix("orderId").setmGetParamValues(
				mOrderId);
		url.setmGetParamPrefix("reason").setmGetParamValues(
				mReason);
		param.setmParserClassName(PostReqResultParser.class.getName());
		// Sent with the POST method, while orderId and reason are both set through the URL's
		// parameter setters.
		param.setPostRequestMethod();
		param.setmHttpURL(url);
		RequestManager.getRequestData(getActivity(), creatReqSuccessListener(),
				createErrorListener(), param);

	}

	private Response.Listener<Object> creatReqSuccessListener() {

		return new Response.Listener<Object>() {

			@Override
			public void onResponse(Object obj) {

				AppLog.Logd(obj.toString());
				if (getActivity() != null) {
					// Removing pending copies first keeps at most one load-done message queued.
					mLoadHandler.removeMessages(MSG_LOAD_DONE);
					mLoadHandler.sendEmptyMessage(MSG_LOAD_DONE);
					PostReqResult mdata = (PostReqResult) obj;
					AppLog.Loge(" data success to load" + mdata.getmCode());
					// Code 0 shows the server's message and returns RESULT_OK with an empty
					// intent; code 500 shows a fixed failure text and keeps the screen open; any
					// other code only ends the loading state.
					if (mdata.getmCode() == 0) {
						Toast.makeText(getActivity(), mdata.getmMessage(),
								Toast.LENGTH_SHORT).show();
						Intent mdataIntent = new Intent();
						getActivity().setResult(Activity.RESULT_OK, mdataIntent);
						getActivity().finish();
					} else if (mdata.getmCode() == 500) {
						Toast.makeText(getActivity(), R.string.confirm_fail,
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		};
	}

	private Response.ErrorListener createErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the loading state changes on failure, and the screen stays open so the user
				// can tap close again.
				AppLog.Loge(" data failed to load" + error.getMessage());
				if (getActivity() != null) {
					mLoadHandler.removeMessages(MSG_LOAD_FAIL);
					mLoadHandler.sendEmptyMessage(MSG_LOAD_FAIL);
				}
			}
		};
	}
}
