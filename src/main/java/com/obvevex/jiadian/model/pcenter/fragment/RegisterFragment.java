/*
 * Runs the phone registration screen. One requestData switch, keyed on mReqFlag, builds one of
 * four requests: an email check, account creation, requesting a verification code, or checking
 * that code. Every user action sets mReqFlag, shows the shared loading dialog and starts a
 * request. The success listener dispatches on the parsed object's type and, for ResultInfo, on
 * mReqFlag again. The code button's label is also its state: its text decides whether a click
 * requests or checks a code. Registration is allowed only while m_b_YzmValid is true, and any edit
 * of the phone number resets it.
 */
package com.obvevex.jiadian.model.pcenter.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvevex.jiadian.bean.ResultInfo;
import com.obvevex.jiadian.bizz.parser.CommonParser;
import com.obvevex.jiadian.model.mall.bean.PostReqResult;
import com.obvevex.jiadian.model.mall.parser.PostReqResultParser;
import com.obvevex.jiadian.model.pcenter.activities.RegisterActivity;
import com.obvevex.jiadian.model.pcenter.bean.MyBalance;
import com.obvevex.jiadian.model.pcenter.parser.MyBalanceParser;
import com.obvevex.jiadian.net.HttpURL;
import com.obvevex.jiadian.net.RequestManager;
import com.obvevex.jiadian.net.RequestParam;
import com.obvevex.jiadian.util.AppLog;
import com.obvevex.jiadian.util.Constant;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.obvevex.jiadian.util.view.UILoadingDialog;
import com.dalmerel.R;

public class RegisterFragment extends CommonFragment implements
		View.OnClickListener {
	/**
	 * Request kinds stored in mReqFlag. requestData and the listeners read the current value, so a
	 * later action changes how an earlier response is handled.
	 */
	public static final int REQ_FLAG_EMAIL = 0;
	public static final int REQ_FLAG_REGISTER = 1;
	private static final int REQ_FLAG_GET_YZM = 2;
	private static final int REQ_FLAG_CHECK_YZM = 3;

	private TextView mCheckEmailBtn;
	private TextView mRegisterBtn;
	private EditText mEmailEdit;
	private EditText mNameEdit;
	private EditText mPhoneEdit;
	private EditText mPwdEdit;
	private EditText mEnsurePwdEdit;

	private String mEmail;
	private String mNickName;
	private String mPhone;
	private String mPwd;

	private boolean mIsEmailValid = false;

	private int mReqFlag = REQ_FLAG_EMAIL;
	/**
	 * Set true only when a code check returns code 0 with data "3". It is cleared by phone edits,
	 * by check results "1" and "2", and by a failed check request.
	 */
	private boolean m_b_YzmValid = false;
	/**
	 * Background colours for the code button: RED when it is clickable, GRAY when it is not.
	 */
	private String RED = "#ff4400";
	private String GRAY = "#bebebe";
	private TextView m_obj_YzmBtn = null;
	private LinearLayout m_obj_msgLayout = null;
	private EditText m_obj_input_yzmMsg = null;
	private TextView m_obj_changeToEmail = null;
	private UILoadingDialog dialog;
	/**
	 * These labels are compared against the code button's text in onClick, so changing one string
	 * changes the button's behaviour.
	 */
	private final String m_str_getYzm = "获取验证码";
	private final String m_str_checkYzm = "检查验证码";
	private final String m_str_tips = "可通过邮箱注册";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No request runs at startup, so the inherited handler is told the load is done after 500
		// ms.
		mLoadHandler.sendEmptyMessageDelayed(MSG_LOAD_DONE, 500);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_register, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initTitleView();
		initContent(view);
	}

	private void initTitleView() {
		setTitleText(R.string.person_center_registerphone);
		setLeftHeadIcon(Constant.HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG);
	}

	private void initContent(View view) {
		m_obj_YzmBtn = (TextView) view.findViewById(com.obvevex.jiadian.R.id.id_yzm_btn);
		m_obj_YzmBtn.setOnClickListener(this);

		m_obj_msgLayout = (LinearLayout) view.findViewById(com.obvevex.jiadian.R.id.id_input_msg);
		m_obj_input_yzmMsg = (EditText) view.findViewById(com.obvevex.jiadian.R.id.id_input_yzm);

		m_obj_changeToEmail = (TextView) view
				.findViewById(com.obvevex.jiadian.R.id.id_register_change_tv1);
		m_obj_changeToEmail.setOnClickListener(this);

		mPhoneEdit = (EditText) view.findViewById(com.obvevex.jiadian.R.id.register_phone_edit);
		mPhoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any change to the phone number invalidates an earlier code check and hides the
				// code input row.
				m_b_YzmValid = false;
				m_obj_msgLayout.setVisibility(View.GONE);
				// Exactly 11 characters enables the button. For example, "1380013800" (10
				// characters) turns it gray, makes it unclickable and resets its label to the
				// get-code text. Reaching 11 characters does not reset the label, so a pending
				// check-code label is kept.
				if (s.toString().length() == 11) {
					m_obj_YzmBtn.setClickable(true);
					m_obj_YzmBtn.setBackgroundColor(Color.parseColor(RED));
				} else {
					m_obj_YzmBtn.setClickable(false);
					m_obj_YzmBtn.setBackgroundColor(Color.parseColor(GRAY));
					m_obj_YzmBtn.setText(m_str_getYzm);
				}
			}
		});

		mEmailEdit = (EditText) view
				.findViewById(com.obvevex.jiadian.R.id.register_email_edit);

		mNameEdit = (EditText) view.findViewById(com.obvevex.jiadian.R.id.nick_name_edit);

		mPwdEdit = (EditText) view
				.findViewById(com.obvevex.jiadian.R.id.register_password_edit);
		mEnsurePwdEdit = (EditText) view.findViewById(com.obvevex.jiadian.R.id.ensure_pwd_edit);

		mCheckEmailBtn = (TextView) view.findViewById(com.obvevex.jiadian.R.id.check_email_btn);
		mCheckEmailBtn.setOnClickListener(this);

		mRegisterBtn = (TextView) view.findViewById(com.obvevex.jiadian.R.id.register_btn);
		mRegisterBtn.setOnClickListener(this);
	}

	@Override
	public void requestData() {
		RequestParam param = new RequestParam();
		HttpURL url = new HttpURL();
		switch (mReqFlag) {
		case REQ_FLAG_EMAIL:
			// Uses MyBalanceParser, which is why the success listener handles the email-check
			// result through its MyBalance branch.
			url.setmBaseUrl("http://api.shop.example:8080//cust/checkEmail");
			url.setmGetParamPrefix("email")
					.setmGetParamValues(mEmail);
			param.setmParserClassName(MyBalanceParser.class.getName());
			break;
		case REQ_FLAG_REGISTER:
			url.setmBaseUrl("http://api.shop.example:8080//cust/adduser");
			url.setmGetParamPrefix("nickname")
					.setmGetParamValues(mNickName);
			url.setmGetParamPrefix("phone")
					.setmGetParamValues(mPhone);
			url.setmGetParamPrefix("pwd")
					.setmGetParamValues(mPwd);
			url.setmGetParamPrefix("email").setmGetParamValues(mEmail);
			param.setmParserClassName(PostReqResultParser.class.getName());
			// Only registration is switched to POST. The other requests keep the method
			// RequestParam starts with.
			param.setPostRequestMethod();

			break;
		case REQ_FLAG_GET_YZM:
			url.setmBaseUrl("http://api.shop.example:8080/cust/yzm");
			// The phone is read straight from the field here, not from mPhone, which register
			// alone fills.
			url.setmGetParamPrefix("phone").setmGetParamValues(mPhoneEdit.getText().toString());
			param.setmParserClassName(CommonParser.class.getName());
			break;
		case REQ_FLAG_CHECK_YZM:
			url.setmBaseUrl("http://api.shop.example:8080/cust/checkYzm");
			url.setmGetParamPrefix("phone").setmGetParamValues(mPhoneEdit.getText().toString());
			url.setmGetParamPrefix("yzm").setmGetParamValues(m_obj_input_yzmMsg.getText().toString());
			param.setmParserClassName(CommonParser.class.getName());
			break;
		default:
			break;
		}
		param.setmHttpURL(url);
		RequestManager.getRequestData(getActivity(),
				creatReqSuccessListener(), createErrorListener(), param);
	}

	private Response.Listener<Object> creatReqSuccessListener() {
		return new Response.Listener<Object>() {
			@Override
			public void onResponse(Object obj) {
				AppLog.Logd(obj.toString());
				AppLog.Loge(" data success to load" + obj.toString());
				if (getActivity() == null || isDetached()) {
					// the fragment has removed or deattached from its
					// AT，make this invalidation
					return;
				}
				mLoadHandler.removeMessages(MSG_LOAD_DONE);
				mLoadHandler.sendEmptyMessage(MSG_LOAD_DONE);

				// The result type identifies which request finished: MyBalance comes from the
				// email check, PostReqResult from registration, and ResultInfo from both code
				// requests.
				if (obj instanceof MyBalance) {
					dialog.dismiss();
					MyBalance mdata = (MyBalance) obj;
					if (mdata.getmCode() == 0) {
						// Code 0 with data "have" or "nohave" shows a toast, and only "nohave"
						// sets mIsEmailValid. Other data values with code 0 produce no toast.
						if (mdata.getmData().equalsIgnoreCase("have")) {
							Toast.makeText(getActivity(),
									R.string.email_exsist, Toast.LENGTH_SHORT)
									.show();
						} else if (mdata.getmData().equalsIgnoreCase("nohave")) {
							Toast.makeText(getActivity(),
									R.string.email_success, Toast.LENGTH_SHORT)
									.show();
							mIsEmailValid = true;
						}
					} else {
						Toast.makeText(getActivity(),
								R.string.email_not_valid, Toast.LENGTH_SHORT)
								.show();
					}
				} else if (obj instanceof PostReqResult) {
					dialog.dismiss();
					PostReqResult mdata = (PostReqResult) obj;
					// Codes 0, 500, 501 and 502 each show their own toast. Any other code shows
					// nothing.
					if (mdata.getmCode() == 0) {
						// 注册成功
						Toast.makeText(getActivity(),
								R.string.register_success, Toast.LENGTH_SHORT)
								.show();

					} else if (mdata.getmCode() == 500) {
						Toast.makeText(getActivity(), R.string.register_fail,
								Toast.LENGTH_SHORT).show();

					} else if (mdata.getmCode() == 501) {// 手机号已经注册
						Toast.makeText(getActivity(),
								R.string.register_fail_phone,
								Toast.LENGTH_SHORT).show();

					} else if (mdata.getmCode() == 502) {// 邮箱已经注册
						Toast.makeText(getActivity(),
								R.string.register_fail_email,
								Toast.LENGTH_SHORT).show();

					}
				} else if (obj instanceof ResultInfo) {
					dialog.dismiss();
					ResultInfo mdata = (ResultInfo) obj;
					Toast.makeText(getActivity(), mdata.getmMessage(),
							Toast.LENGTH_SHORT).show();
					// Any completed get-code response relabels the button, so the next click
					// checks the entered code instead of requesting one.
					if (REQ_FLAG_GET_YZM == mReqFlag) {
						m_obj_YzmBtn.setText(m_str_checkYzm);
					} else if (REQ_FLAG_CHECK_YZM == mReqFlag) {
						if (mdata.getmCode() == 0) {
							// Data "3" marks the code valid, shows the input row and relabels the
							// button to get-code. "1" hides the row. "2" also relabels the button,
							// shows the email tip and reveals the switch-to-email link. Any other
							// value changes nothing.
							if (mdata.getmData().equals("3")) {
								m_obj_YzmBtn.setText(m_str_getYzm);
								m_obj_msgLayout.setVisibility(View.VISIBLE);
								m_b_YzmValid = true;
							} else if (mdata.getmData().equals("1")) {
								m_obj_msgLayout.setVisibility(View.GONE);
								m_b_YzmValid = false;
							} else if (mdata.getmData().equals("2")) {
								m_obj_YzmBtn.setText(m_str_getYzm);
								m_obj_msgLayout.setVisibility(View.GONE);
								m_b_YzmValid = false;
								Toast.makeText(getActivity(), m_str_tips,
										Toast.LENGTH_SHORT).show();
								m_obj_changeToEmail.setVisibility(View.VISIBLE);
							}

						} else if (500 == mdata.getmCode()) {
							m_obj_msgLayout.setVisibility(View.GONE);
							Toast.makeText(getActivity(), R.string.fail,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		};
	}

	private Response.ErrorListener createErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is dismissed before the detach check, so it closes even when the
				// fragment has gone.
				dialog.dismiss();
				AppLog.Loge(" data failed to load" + error.getMessage());
				if (getActivity() == null || isDetached()) {
					// the fragment has removed or deattached from its
					// AT，make this invalidation
					return;
				}
				mLoadHandler.removeMessages(MSG_LOAD_FAIL);
				mLoadHandler.sendEmptyMessage(MSG_LOAD_FAIL);

				dialog.dismiss();
				// A failed check request invalidates the code, as with a phone edit.
				if (REQ_FLAG_CHECK_YZM == mReqFlag) {
					m_obj_msgLayout.setVisibility(View.GONE);
					m_b_YzmValid = false;
				}
			}
		};
	}

	private void checkEmail() {
		mReqFlag = REQ_FLAG_EMAIL;
		mEmail = mEmailEdit.getText().toString();
		// An empty email only shows a toast, and no request starts. The flag is still set to
		// REQ_FLAG_EMAIL.
		if (TextUtils.isEmpty(mEmail)) {
			Toast.makeText(getActivity(), R.string.input_email,
					Toast.LENGTH_SHORT).show();

		} else {
			if (dialog == null) {
				dialog = new UILoadingDialog(getActivity());
			}
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			startReqTask(this);
		}
	}

	private void register() {
		mReqFlag = REQ_FLAG_REGISTER;
		mEmail = mEmailEdit.getText().toString();
		mNickName = mNameEdit.getText().toString();
		mPhone = mPhoneEdit.getText().toString();
		mPwd = mPwdEdit.getText().toString();
		// Nickname, phone, password, a checked code and a matching confirmation are required. The
		// email may be empty and is sent as it is.
		if (!TextUtils.isEmpty(mNickName) && !TextUtils.isEmpty(mPhone)
				&& !TextUtils.isEmpty(mPwd) && m_b_YzmValid
				&& mPwd.equals(mEnsurePwdEdit.getText().toString())) {
			if (dialog == null) {
				dialog = new UILoadingDialog(getActivity());
			}
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			startReqTask(this);
		} else {
			// Messages are chosen in priority order. For example, with a valid code and both
			// password fields empty, the passwords match, so the incomplete-info toast is shown.
			if (!m_b_YzmValid) {
				Toast.makeText(getActivity(), R.string.please_identify_yzm_first, Toast.LENGTH_SHORT)
				.show();
			} else if (!mPwd.equals(mEnsurePwdEdit.getText().toString())) {
				Toast.makeText(getActivity(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				// 信息填写不完整
				Toast.makeText(getActivity(), R.string.input_register_info,
						Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.obvevex.jiadian.R.id.register_btn:
			register();
			break;
		case com.obvevex.jiadian.R.id.id_yzm_btn:
			// The button's current label decides the action. Any other label makes the click do
			// nothing.
			if (m_obj_YzmBtn.getText().toString().equals(m_str_checkYzm)) {
				Log.i("test", "检查验证码");
				checkYzm();
			} else if (m_obj_YzmBtn.getText().toString().equals(m_str_getYzm)) {
				Log.i("test", "获取验证码");
				getYzm();
			}
			break;
		case com.obvevex.jiadian.R.id.check_email_btn:
			checkEmail();
			break;
		case com.obvevex.jiadian.R.id.id_register_change_tv1:
			changeToEmail();
			break;
		default:
			break;
		}
	}

	/**
	 * No length check is made here because the button is only clickable after exactly 11 phone
	 * characters.
	 */
	private void getYzm() {
		Log.i("test", "发送获取验证码请求");
		if (dialog == null) {
			dialog = new UILoadingDialog(getActivity());
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		mReqFlag = REQ_FLAG_GET_YZM;
		startReqTask(this);
	}

	private void checkYzm() {
		Log.i("test", "发送检查请求");
		// An empty code is rejected before mReqFlag changes, so the previous flag stays in place.
		if (m_obj_input_yzmMsg.getText().toString().equals("")) {
			Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (dialog == null) {
				dialog = new UILoadingDialog(getActivity());
			}
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			mReqFlag = REQ_FLAG_CHECK_YZM;
			startReqTask(this);
		}
	}

	/**
	 * The cast requires the hosting activity to be a RegisterActivity.
	 */
	private void changeToEmail() {
		((RegisterActivity) getActivity()).changeFragment(RegisterActivity.FRAGMENT_FLAG.FRAGMENT_FLAG_EMAIL);
	}
}
