/*
 * Lets a logged-in user request a product by typing four fields (brand, model and two more), then
 * adds that item to the cart. onCreate builds one Product with a fresh random guid, and
 * initContent hands it to the ProductUpdateView. The header's submit button checks for a stored
 * user, copies the fields into that Product and asks the update view to add it. The view reports
 * back through onSuccess or onFail, and both dismiss the shared loading dialog. requestData and
 * its two listeners form a separate POST path that sends the goods XML built on submit and
 * finishes the activity when the server returns code 0.
 */
package com.obvevex.jiadian.model.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvevex.jiadian.dialog.AskDialog;
import com.obvevex.jiadian.model.mall.bean.PostReqResult;
import com.obvevex.jiadian.model.mall.bean.Product;
import com.obvevex.jiadian.model.mall.parser.PostReqResultParser;
import com.dalmerel.jdq.User.xj_LoginActivity;
import com.obvevex.jiadian.net.HttpURL;
import com.obvevex.jiadian.net.RequestManager;
import com.obvevex.jiadian.net.RequestParam;
import com.obvevex.jiadian.util.AppLog;
import com.obvevex.jiadian.util.Constant;
import com.obvevex.jiadian.util.SharePreferenceUtils;
import com.obvevex.jiadian.util.UIHelper;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.obvevex.jiadian.util.view.ProductUpdateView;
import com.obvevex.jiadian.util.view.UILoadingDialog;
import com.dalmerel.R;

import java.util.UUID;

public class SubmitHelpbuyFragment extends CommonFragment implements ProductUpdateView.ShopCallBack {

	private EditText mPinpaiEdit;
	private EditText mXinghaoEdit;
	private EditText mysEdit;
	private EditText mcmEdit;
	private String mPinpai;
	private String mXinghao;
	private String mYs;
	private String mCm;
	private ProductUpdateView mUpdateView;
	/**
	 * Created once per fragment instance and shared with the update view, so every submit edits
	 * and re-sends this same object and guid.
	 */
	private Product mProduct;
	private int mSellUserId;
	private int mType;
	
	/**
	 * Random UUID string, stored on mProduct and written as the item's guid attribute of the goods
	 * XML.
	 */
	private String mGuid;
	/**
	 * Rebuilt on every valid submit and empty until then, which is what requestData would send if
	 * it ran earlier.
	 */
	private String m_goods_info = "";
	private UILoadingDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If a response arrives before this 500 ms delay ends, the success listener removes the
		// pending MSG_LOAD_DONE and sends it at once, so it is handled only once.
		mLoadHandler.sendEmptyMessageDelayed(MSG_LOAD_DONE, 500);
		
		mProduct = new Product();
		mType = 0;
	    mGuid = UUID.randomUUID().toString();
	    mProduct.setmGuid(mGuid);
	    // Seller id and type are fixed here; the seller id is also written as the selluserid
	    // attribute of the goods XML.
	    mProduct.setmSellUserId(8109);
	    mProduct.setmType(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_helpbuy_submit, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initHeader();
		initContent(view);
	}

	private void initHeader() {
		setTitleText(R.string.apply_yuyue);
		setLeftHeadIcon(Constant.HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG);
		setRightText(R.string.submit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// With no stored user, a confirm dialog offers login; confirming starts the login
				// screen for request code 1, which onActivityResult checks.
				if(SharePreferenceUtils.getInstance(getActivity()).getUser() == null){
					final AskDialog dialog = new AskDialog(getActivity(), "提示", "是否登录或注册");
					dialog.setListener(new AskDialog.OnAskDialogClickListener() {
						
						@Override
						public void onAskDialogConfirm() {
							Intent mLoginIntent = new Intent();
							mLoginIntent.putExtra("flag", 1);
							mLoginIntent.setClass(getActivity(), xj_LoginActivity.class);
							startActivityForResult(mLoginIntent, 1);
							dialog.dismiss();
						}
						
						@Override
						public void onAskDialogCancel() {
							dialog.dismiss();
						}
					});
					dialog.show();
				}else{
					mPinpai = mPinpaiEdit.getEditableText().toString();
					mXinghao = mXinghaoEdit.getEditableText().toString();
					mYs = mysEdit.getEditableText().toString();
					mCm = mcmEdit.getEditableText().toString();
					
					// The fields are copied into mProduct before the emptiness check, so a refused
					// submit still leaves the typed text on the product.
					mProduct.setmPinPai(mPinpai);
					mProduct.setmXinghao(mXinghao);
					mProduct.setmYsId(mYs);
					mProduct.setmCmId(mCm);
					
					// All four fields are required; if any is empty, a toast is shown, and nothing
					// is sent and no loading dialog appears.
					if(TextUtils.isEmpty(mPinpai) || TextUtils.isEmpty(mXinghao)
							|| TextUtils.isEmpty(mYs) || TextUtils.isEmpty(mCm)){
						Toast.makeText(getActivity(), R.string.input_all_yuyue_info, Toast.LENGTH_SHORT).show();
					}else{
						mUpdateView.onReqPullToShopCart(SubmitHelpbuyFragment.this);
						// The loading dialog is created once and reused across submits. onSuccess
						// and onFail dismiss it.
						if(dialog == null){
							dialog = new UILoadingDialog(getActivity());
						}
						dialog.show("提交数据中");
						// Example: brand "A&B", model "X1", ys "red", cm "55" and count 2 give
						// <sell selluserid="8109"><item haveornot="nohave" guid=mGuid
						// pinpai="A&amp;B" xinghao="X1" cm_id="55" ys_id="red" price="0.0"
						// priceyuyue="0.0" num="2"/></sell>.
						String haveflag = "nohave";
						String price = "0.0";
						String priceyuyue = "0.0";
						// 用户输入需转义后再拼入XML属性
						m_goods_info = "<sell selluserid=\"" + mProduct.getmSellUserId() + "\">" + 
						"<item haveornot=\"" + haveflag + "\" guid=\"" + mGuid + "\" pinpai=\"" + TextUtils.htmlEncode(mProduct.getmPinPai()) +
						"\" xinghao=\"" + TextUtils.htmlEncode(mProduct.getmXinghao()) + "\" cm_id=\"" + TextUtils.htmlEncode(mProduct.getmCmId()) + "\" ys_id=\"" +
						TextUtils.htmlEncode(mProduct.getmYsId()) + "\" price=\"" + price + "\" priceyuyue=\"" + priceyuyue + "\" num=\""
						+ String.valueOf(mUpdateView.getProductCount()) + "\"/></sell>";
						// requestData would send m_goods_info as the goods parameter; it is not
						// started, since the update view's request above adds the goods once.
					}
				}
			}
		});
	}

	private void initContent(View view) {
		mPinpaiEdit = (EditText) view.findViewById(com.obvevex.jiadian.R.id.submit_helpbuy_pinpai);
		mXinghaoEdit = (EditText) view.findViewById(com.obvevex.jiadian.R.id.submit_helpbuy_xinghao);
		mysEdit = (EditText) view.findViewById(com.obvevex.jiadian.R.id.submit_helpbuy_ys);
		mcmEdit = (EditText) view.findViewById(com.obvevex.jiadian.R.id.submit_helpbuy_cm);
		
		mUpdateView = (ProductUpdateView) view.findViewById(com.obvevex.jiadian.R.id.submit_helpbuy_update_view);
		
		mUpdateView.onAttachView(mProduct);
	}

	@Override
	public void requestData() {
		// Expects a stored user, since the result of getUser() is used without a check.
		int mUserId = SharePreferenceUtils.getInstance(getActivity()).getUser().getId();

		RequestParam param = new RequestParam();
		HttpURL url = new HttpURL();
		url.setmBaseUrl("http://app.appliance-shop.example:8080/user/cart/add");
		// userId and goods are both set through HttpURL's chained prefix and value setters, and
		// the response is parsed by PostReqResultParser into a PostReqResult.
		url.setmGetParamPrefix("userId").setmGetParamValues(String.valueOf(mUserId));
		url.setmGetParamPrefix("goods").setmGetParamValues(m_goods_info);
		
		param.setmParserClassName(PostReqResultParser.class.getName());
		param.setPostRequestMethod();
		param.setmHttpURL(url);
		RequestManager.getRequestData(getActivity(),
				creatReqSuccessListener(), createErrorListener(), param);
	}
	private Response.Listener<Object> creatReqSuccessListener(){
		return new Response.Listener<Object>() {
			
			@Override
			public void onResponse(Object obj) {
				AppLog.Logd(obj.toString());
				// Returns before touching the dialog or the activity once the fragment has left
				// its activity.
				if(getActivity() == null || isDetached())
					return;
				if(dialog != null)
					dialog.dismiss();
				mLoadHandler.removeMessages(MSG_LOAD_DONE);
				mLoadHandler.sendEmptyMessage(MSG_LOAD_DONE);
				PostReqResult mdata = (PostReqResult) obj;
				AppLog.Loge(" data success to load"+ mdata.getmCode());
				// Code 0 returns RESULT_OK to the caller and closes the screen, and 500 only shows
				// a toast; any other code just dismisses the dialog and signals load done.
				if(mdata.getmCode() == 0){
					Toast.makeText(getActivity(), R.string.confirm_success, Toast.LENGTH_SHORT).show();
					Intent mdataIntent = new Intent();
					getActivity().setResult(Activity.RESULT_OK, mdataIntent);
					getActivity().finish();
				}else if(mdata.getmCode() == 500){
					Toast.makeText(getActivity(), R.string.confirm_fail, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	private Response.ErrorListener createErrorListener(){
		return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				AppLog.Loge(" data failed to load" + error.getMessage());
				// The error path shows no toast. It only sends MSG_LOAD_FAIL and dismisses the dialog.
				if(getActivity() == null)
					return;
				// Removing any queued MSG_LOAD_FAIL first means the failure is handled once.
				mLoadHandler.removeMessages(MSG_LOAD_FAIL);
				mLoadHandler.sendEmptyMessage(MSG_LOAD_FAIL);
				if(dialog != null)
					dialog.dismiss();
			}
		};
	}

	@Override
	public void login() {
		
	}

	@Override
	public void onFail(String msg) {
		// Result of the update view's add request; the form keeps its text, so the user can submit
		// again.
		if(dialog != null)
			dialog.dismiss();
		showSmartToast("加入预约单失败", Toast.LENGTH_LONG);
	}

	@Override
	public void onSuccess() {
		// After a successful add, opens the shop car home screen and closes this one; this is
		// skipped if the fragment is already detached.
		if(getActivity() == null || isDetached())
			return;
		if(dialog != null)
			dialog.dismiss();
		showSmartToast("成功加入预约单", Toast.LENGTH_LONG);
		UIHelper.toShopCarHomeActivity(this);
		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a completed login started from the submit prompt (request code 1) is acknowledged;
		// the user must tap submit again to send.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			Toast.makeText(getActivity(), R.string.submit_yuyue_login_already, Toast.LENGTH_SHORT).show();
		}
	}
}
