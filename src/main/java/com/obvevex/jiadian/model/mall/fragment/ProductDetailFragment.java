/*
 * Shows one product's details and lets the user favourite or unfavourite it. onCreate takes the
 * product id from the host activity's intent, reads the saved province and logged-in user, then
 * hands itself to startReqTask. requestData builds one of three requests, chosen by mReqFlag: the
 * detail load, a favour, or an unfavour. One shared success listener sorts replies by their parsed
 * type. A ProductDetail fills the views bound in onViewCreated and stores mdata. A PostReqResult
 * flips mIsStore and the favourite row. Click handlers open other screens only once mdata is set.
 */
package com.obvevex.jiadian.model.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.obvevex.jiadian.dialog.AskDialog;
import com.obvevex.jiadian.dialog.AskDialog.OnAskDialogClickListener;
import com.obvevex.jiadian.model.home.adapter.BannerAdapter;
import com.obvevex.jiadian.model.mall.bean.PostReqResult;
import com.obvevex.jiadian.model.mall.bean.ProductDetail;
import com.obvevex.jiadian.model.mall.parser.PostReqResultParser;
import com.obvevex.jiadian.model.mall.parser.ProductDetailParser;
import com.obvevex.jiadian.net.HttpURL;
import com.obvevex.jiadian.net.RequestManager;
import com.obvevex.jiadian.net.RequestParam;
import com.obvevex.jiadian.util.AppLog;
import com.obvevex.jiadian.util.Constant;
import com.obvevex.jiadian.util.IntentBundleKey;
import com.obvevex.jiadian.util.SharePreferenceUtils;
import com.obvevex.jiadian.util.UIHelper;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.obvevex.jiadian.util.view.ViewPagerWrapper;
import com.dalmerel.R;

import java.util.ArrayList;

public class ProductDetailFragment extends CommonFragment implements OnClickListener{
	
	/**
	 * Intent of the host activity, not fragment arguments, so the product id comes from whatever
	 * started that activity.
	 */
	private Intent mIntent;
	/**
	 * Product id from the intent, 0 when the extra is absent; it goes into the detail URL and is
	 * the id sent to favour/unfavour.
	 */
	private int mId;
	/**
	 * Id as reported by the loaded detail, later passed to the comment list.
	 */
	private int mGoodsId;
	
	private ViewPagerWrapper mPagerWrapper;
	/**
	 * Replaced by the detail's image array on each successful load.
	 */
	private ArrayList<String> mdataBanner = new ArrayList<String>();
	private BannerAdapter mBannerAdapter;
	
	/**
	 * Stays null until the detail reply arrives; every click path that needs it checks for null
	 * first and otherwise does nothing.
	 */
	private ProductDetail mdata;
	
	

	private TextView mNameText,mPriceZhuanGuiText,mSellCountText;
	private TextView mPriceTMallText,mPriceSNText;
	private TextView mPriceJDText,mPriceYuYueText;
	private TextView mDeliverFeeText, mStoreAddressText;
	
	private RelativeLayout mCollectLayout ;
	private RelativeLayout mSpecLayout ;
	private RelativeLayout mStoreLayout ;
	private RelativeLayout mIntroductLayout ;
	private RelativeLayout mCommentLayout ;
	
	private TextView mCollectLabelText ;
	private TextView mSpecLabel ;
	private TextView  mStoreLabel ;
	private TextView mStoreRightLabel ;
	private TextView mIntroductLabel ;
	private TextView mCommentLabel ,mCommentLabelContent;
	
	private ImageView mOrderSoonBtn,mAddToOrderListBtn,mShopcarBtn;
	
	
	
	
	/**
	 * mType is set to "baobei" in onCreate and sent as the favour type; mProvince starts as "" so
	 * the province parameter is always present, even when none is saved.
	 */
	private String mType,mProvince ="";
	/**
	 * mUserId 0 means no logged-in user. mReqFlag selects the request: 0 is the detail, 1 is
	 * favour, 2 is unfavour. It keeps its last value after the request.
	 */
	private int mUserId = 0,mReqFlag = 0;
	/**
	 * Seeded from the detail reply and flipped by favour results; onClick uses it to choose
	 * between collect and unCollect.
	 */
	private int mIsStore = 0;// 0 - no, 1 - yes
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIntent = getActivity().getIntent();
		mId = mIntent.getIntExtra(IntentBundleKey.ID, 0);
		// Province is copied only when one is stored; otherwise the "" default stays.
		if (SharePreferenceUtils.getInstance(getActivity()).getProvince() != null) 
			mProvince = SharePreferenceUtils.getInstance(getActivity()).getProvince();
		// User id is read once here; onClick re-reads it so that a login made later is picked up.
		if (SharePreferenceUtils.getInstance(getActivity()).getUser() != null)
			mUserId = SharePreferenceUtils.getInstance(getActivity()).getUser().getId();
		mType = "baobei";
		startReqTask(this);
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attach false; the fragment machinery adds the returned view to the
		// container.
		View mView = inflater.inflate(com.obvevex.jiadian.R.layout.fragment_product_detail_view, container, false);
		return mView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binds header, banner pager, info rows and bottom buttons; the success listener later
		// writes into these fields.
		initHeader(view);
		initBanner(view);
		initView(view);
		initBtn(view);
		
	}
	
	

	private void initHeader(View view) {
		setTitleText(R.string.product_detail);
		setLeftHeadIcon(Constant.HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG);
		// Share action sends the app's label as plain text through a system chooser titled with
		// the share string.
		setRightMoreIcon(com.obvevex.jiadian.R.drawable.ic_share, new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Intent.ACTION_SEND);   
				intent.setType("text/plain");
				
				intent.putExtra(Intent.EXTRA_TEXT,  getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()).toString());
		       
				getActivity().startActivity(Intent.createChooser(intent, "分享")); 
				
			}
		});
	}
	
	private void initBanner(View view) {
		// Only the pager is found here; its adapter is set when the detail arrives.
		mPagerWrapper = (ViewPagerWrapper)view.findViewById(com.obvevex.jiadian.R.id.product_vpWrapper);
	}
	
	private void initView(View view) {
		mNameText = (TextView)view.findViewById(com.obvevex.jiadian.R.id.product_name);
		mPriceZhuanGuiText = (TextView)view.findViewById(com.obvevex.jiadian.R.id.product_price_zhuangui);
		mPriceTMallText = (TextView)view.findViewById(com.obvevex.jiadian.R.id.product_price_tianmao);
		mPriceJDText = (TextView)view.findViewById(com.obvevex.jiadian.R.id.product_price_jingdong);
		mPriceSNText = (TextView)view.findViewById(com.obvevex.jiadian.R.id.product_price_suning);
		mPriceYuYueText = (TextView)view.findViewById(com.obvevex.jiadian.R.id.product_real_price);
		
		mCollectLayout = (RelativeLayout)view.findViewById(com.obvevex.jiadian.R.id.product_collect_layout);
		mCollectLayout.setOnClickListener(this);
		// The favourite row's text view is the one whose id is product_store_label.
		mCollectLabelText = (TextView)view.findViewById(com.obvevex.jiadian.R.id.product_store_label);
		
		mDeliverFeeText = (TextView)view.findViewById(com.obvevex.jiadian.R.id.product_deliver_fee);
		mSellCountText = (TextView)view.findViewById(com.obvevex.jiadian.R.id.product_sale_num);
		mStoreAddressText = (TextView)view.findViewById(com.obvevex.jiadian.R.id.product_store_address);
		mSpecLayout = (RelativeLayout)view.findViewById(com.obvevex.jiadian.R.id.product_spec_layout);
		mSpecLayout.setOnClickListener(this);
		// Each row reuses the same item_label ids, so lookups are scoped to the row layout rather
		// than the whole view.
		mSpecLabel = (TextView)mSpecLayout.findViewById(com.obvevex.jiadian.R.id.item_label);
		mSpecLabel.setText(R.string.choose_spec);
		
		mStoreLayout = (RelativeLayout)view.findViewById(com.obvevex.jiadian.R.id.product_store_layout);
		mStoreLayout.setOnClickListener(this);
		mStoreLabel = (TextView)mStoreLayout.findViewById(com.obvevex.jiadian.R.id.item_label);
		mStoreRightLabel = (TextView)mStoreLayout.findViewById(com.obvevex.jiadian.R.id.item_label_right);
		mStoreRightLabel.setText(R.string.enter_store);;
		mStoreLabel.setText(R.string.store_detail);
		
		mIntroductLayout = (RelativeLayout)view.findViewById(com.obvevex.jiadian.R.id.product_introduct_layout);
		mIntroductLayout.setOnClickListener(this);
		mIntroductLabel = (TextView)mIntroductLayout.findViewById(com.obvevex.jiadian.R.id.item_label);
		mIntroductLabel.setText(R.string.product_introduct);
		
		mCommentLayout = (RelativeLayout)view.findViewById(com.obvevex.jiadian.R.id.product_comment_layout);
		mCommentLayout.setOnClickListener(this);
		mCommentLabel = (TextView)mCommentLayout.findViewById(com.obvevex.jiadian.R.id.item_label);
		mCommentLabelContent = (TextView)mCommentLayout.findViewById(com.obvevex.jiadian.R.id.item_label_content);
		// The comment count is shown in red next to the comment label.
		mCommentLabelContent.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.red));
		mCommentLabel.setText(R.string.comment);
		
	}
	/**
	 * Three bottom buttons. The order-now and add-to-list buttons behave the same: with no user
	 * they ask to log in, otherwise they open the spec screen with the loaded detail. The cart
	 * button opens the shopping cart list.
	 */
	private void initBtn(View view ){
		mOrderSoonBtn = (ImageView)view.findViewById(com.obvevex.jiadian.R.id.product_order_soon_btn);
		mOrderSoonBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SharePreferenceUtils.getInstance(getActivity()).getUser() == null) {
					// Confirming opens the login screen; both choices close the dialog.
					final AskDialog dialog = new AskDialog(getActivity(), "提示", "是否登录或注册");
					dialog.setListener(new OnAskDialogClickListener() {

						@Override
						public void onAskDialogConfirm() {
							UIHelper.toLoginActivity3(getActivity(), 1);
							dialog.dismiss();
						}

						@Override
						public void onAskDialogCancel() {
							dialog.dismiss();
						}

					});
					dialog.show();
				} else {
					// Before the detail is loaded, the tap is ignored.
					if (mdata != null)
						UIHelper.toProductSpecActivity(ProductDetailFragment.this, mdata);
				}
			}
		});
		mAddToOrderListBtn = (ImageView)view.findViewById(com.obvevex.jiadian.R.id.product_add_order_list_btn);
		mAddToOrderListBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SharePreferenceUtils.getInstance(getActivity()).getUser() == null) {
					final AskDialog dialog = new AskDialog(getActivity(), "提示", "是否登录或注册");
					dialog.setListener(new OnAskDialogClickListener() {

						@Override
						public void onAskDialogConfirm() {
							UIHelper.toLoginActivity3(getActivity(), 1);
							dialog.dismiss();
						}

						@Override
						public void onAskDialogCancel() {
							dialog.dismiss();
						}

					});
					dialog.show();
				} else {
					if (mdata != null)
						UIHelper.toProductSpecActivity(ProductDetailFragment.this, mdata);
				}
			}
		});
		mShopcarBtn = (ImageView)view.findViewById(com.obvevex.jiadian.R.id.product_order_shopcar_btn);
		mShopcarBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SharePreferenceUtils.getInstance(getActivity()).getUser() == null) {
					final AskDialog dialog = new AskDialog(getActivity(), "提示", "是否登录或注册");
					dialog.setListener(new OnAskDialogClickListener() {

						@Override
						public void onAskDialogConfirm() {
							UIHelper.toLoginActivity3(getActivity(), 1);
							dialog.dismiss();
						}

						@Override
						public void onAskDialogCancel() {
							dialog.dismiss();
						}

					});
					dialog.show();
				} else {
					UIHelper.toShopCarListActivity2(getActivity());
				}
			}
		});
	}
	
	/**
	 * Parameters are added as prefix/value pairs on HttpURL. The parser class name set here
	 * decides which bean type reaches the success listener.
	 */
	@Override
	public void requestData() {
		RequestParam mRequestParam = new RequestParam();
		HttpURL mHttpURL = new HttpURL();
		switch (mReqFlag) {
		case 0:
			// Detail request: userId is added only for a logged-in user, and province is always
			// added, possibly as "".
			mHttpURL.setmBaseUrl("http://app.shop.example:8080//goods/" + mId);
			if (mUserId != 0)
				mHttpURL.setmGetParamPrefix("userId").setmGetParamValues(String.valueOf(mUserId));
			mHttpURL.setmGetParamPrefix("province").setmGetParamValues(mProvince);
			mRequestParam.setmParserClassName(ProductDetailParser.class.getName());// 设置解析类名
			mRequestParam.setmHttpURL(mHttpURL);
			break;
		case 1:
			// Favour and unfavour send the same userId/type/id triple and switch the request to
			// POST; only the path differs.
			mHttpURL.setmBaseUrl("http://app.shop.example:8080//user/favour/do");
			mHttpURL.setmGetParamPrefix("userId").setmGetParamValues(String.valueOf(mUserId));
			mHttpURL.setmGetParamPrefix("type").setmGetParamValues(mType);
			mHttpURL.setmGetParamPrefix("id").setmGetParamValues(String.valueOf(mId));;
			mRequestParam.setmParserClassName(PostReqResultParser.class.getName());// 设置解析类名
			mRequestParam.setmHttpURL(mHttpURL);
			mRequestParam.setPostRequestMethod();
			break;
		case 2:
			mHttpURL.setmBaseUrl("http://app.shop.example:8080//user/favour/undo");
			mHttpURL.setmGetParamPrefix("userId").setmGetParamValues(String.valueOf(mUserId));
			mHttpURL.setmGetParamPrefix("type").setmGetParamValues(mType);
			mHttpURL.setmGetParamPrefix("id").setmGetParamValues(String.valueOf(mId));
			mRequestParam.setmParserClassName(PostReqResultParser.class.getName());// 设置解析类名
			mRequestParam.setmHttpURL(mHttpURL);
			mRequestParam.setPostRequestMethod();
			break;
		default:
			break;
			
		}
		// Fresh listeners are created for each request; they share this fragment's fields.
		RequestManager.getRequestData(getActivity(), creatReqSuccessListener(),createErrorListener(),mRequestParam);
	}
	private Response.Listener<Object> creatReqSuccessListener() {
		return new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				AppLog.Logd(response.toString());
				AppLog.Loge(" data success to load" + response.toString());
				// Replies that arrive after the fragment has lost its activity or been detached
				// are dropped. Removing before sending keeps at most one pending load-done
				// message.
				if(getActivity() != null && !isDetached()){
					mLoadHandler.removeMessages(MSG_LOAD_DONE);
					mLoadHandler.sendEmptyMessage(MSG_LOAD_DONE);
					// Dispatch follows the parser chosen in requestData: ProductDetailParser for
					// flag 0, PostReqResultParser for flags 1 and 2.
					if (response instanceof ProductDetail) {
						mdata = (ProductDetail)response;
						mGoodsId = mdata.getmId();
						mNameText.setText(mdata.getmTitle());
						mPriceZhuanGuiText.setText(String.format(getResources().getString(R.string.product_price_zhuangui), mdata.getmPriceZhuanGui()));
						mPriceTMallText.setText(String.format(getResources().getString(R.string.product_price_TMall), mdata.getmPriceTMall()));
						mPriceJDText.setText(String.format(getResources().getString(R.string.product_price_JD), mdata.getmPriceJD()));
						mPriceSNText.setText(String.format(getResources().getString(R.string.product_price_SN), mdata.getmPriceSuNing()));
						mPriceYuYueText.setText(String.format(getResources().getString(R.string.product_price_YuYue), mdata.getmPriceYuYue()));
						
						// A fee of 0 shows the no-fee text. Any other value, such as 15, is passed
						// as the string "15" into the seller-fee format.
						if (mdata.getmFee() != 0)
							mDeliverFeeText.setText(String.format(getResources().getString(R.string.deliver_fee_seller), String.valueOf(mdata.getmFee())));
						else
							mDeliverFeeText.setText(getResources().getString(R.string.deliver_fee_no));
						
						mIsStore = mdata.getmIsStore();
						// Only 0 and 1 change the row; any other value leaves its current look.
						if (mIsStore == 0) {// 0 - no, 1 - yes
							mCollectLayout.setBackgroundDrawable(null);
							mCollectLabelText.setText(getResources().getString(R.string.product_store_do));
						} else if(mIsStore == 1){
							mCollectLayout.setBackgroundDrawable(getResources().getDrawable(com.obvevex.jiadian.R.drawable.bg_search_edit));
							mCollectLabelText.setText(getResources().getString(R.string.product_store_already));
						}
						mSellCountText.setText(String.format(getResources().getString(R.string.product_count_sell), String.valueOf(mdata.getmCountSell())));
						mStoreAddressText.setText(mdata.getmAreaFrom());
						
						// Only the part before the first comma is shown. For "12,3" the label gets
						// "12", and a string without a comma is shown whole. The full string is
						// still passed to the comment list in onClick.
						String[] mPinglunArray = mdata.getmPingLunCount().split(",");
						mCommentLabelContent.setText(String.format(getResources().getString(R.string.product_count_pinglun), mPinglunArray[0]));
						
						mdataBanner = mdata.getmImagArray();
						// A new adapter is built for every load, replacing any earlier one on the
						// pager.
						mBannerAdapter = new BannerAdapter(getActivity(), mdataBanner);
						mPagerWrapper.setAdapter(mBannerAdapter);
					} else if (response instanceof PostReqResult) {
						PostReqResult result_post = (PostReqResult)response;
						// The server message is shown whether or not the call succeeded.
						android.widget.Toast.makeText(getActivity(), result_post.getmMessage(), android.widget.Toast.LENGTH_SHORT).show();
						// Code 0 counts as success. mReqFlag, still 1 or 2 from collect or
						// unCollect, tells which state to switch to, so the row and mIsStore
						// change only after the server agrees.
						if (result_post.getmCode() == 0) {
							switch (mReqFlag) {
							case 1:
								mIsStore = 1;
								mCollectLayout.setBackgroundDrawable(getResources().getDrawable(com.obvevex.jiadian.R.drawable.bg_search_edit));
								mCollectLabelText.setText(getResources().getString(R.string.product_store_already));
								break;
							case 2:
								mIsStore = 0;
								mCollectLayout.setBackgroundDrawable(null);
								mCollectLabelText.setText(getResources().getString(R.string.product_store_do));
								break;
							
							default:
								break;
							
							}
						}
					}
					
				}
				
			}
		};
	}

	private ErrorListener createErrorListener() {
		return new ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure only the load-fail message is posted; mIsStore and the views keep
				// their previous state.
				AppLog.Loge(" data failed to load" + error.getMessage());
				if(getActivity() != null && !isDetached()){
					mLoadHandler.removeMessages(MSG_LOAD_FAIL);
					mLoadHandler.sendEmptyMessage(MSG_LOAD_FAIL);
				}
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.obvevex.jiadian.R.id.product_collect_layout:
			// Re-reads the user because a login may have happened since onCreate. Without this, a
			// user who logged in from here would still have mUserId 0.
			if (SharePreferenceUtils.getInstance(getActivity()).getUser() != null) mUserId = SharePreferenceUtils.getInstance(getActivity()).getUser().getId(); // 登录回来后
			// With no user id, a toast asks for login and the login screen opens; no request is
			// sent.
			if (mUserId != 0) {
				if (mIsStore == 0) {// 0 - no, 1 - yes
					collect();
				} else if(mIsStore == 1){
					unCollect();
				}
			} else {
				android.widget.Toast.makeText(getActivity(), R.string.login_first, android.widget.Toast.LENGTH_SHORT).show();
    			UIHelper.toLoginActivity(getActivity());
			}
			break;
		case com.obvevex.jiadian.R.id.product_spec_layout:
			if (mdata != null)
				UIHelper.toProductSpecActivity(ProductDetailFragment.this, mdata);
			break;
		case com.obvevex.jiadian.R.id.product_store_layout:
			if (mdata != null)
				UIHelper.toStoreDetailActivity(ProductDetailFragment.this, mdata.getmUserId());
			break;
		case com.obvevex.jiadian.R.id.product_introduct_layout:
			if (mdata != null)
				UIHelper.toProductIntroActivity(ProductDetailFragment.this, String.valueOf(mdata.getmId()));
			break;
		case com.obvevex.jiadian.R.id.product_comment_layout:
			if (mdata != null)
				UIHelper.toCommentListActivity(ProductDetailFragment.this, mGoodsId, mdata.getmPingLunCount());
			break;
		default:
			break;
		}
		
	}

	/**
	 * The flag must be set before requestData because requestData reads it to pick the favour URL
	 * and POST method.
	 */
	private void collect() {
		mReqFlag = 1;
		requestData();
	}
	
	/**
	 * Sets flag 2 so requestData builds the unfavour request; the success listener then flips
	 * mIsStore back to 0.
	 */
	private void unCollect() {
		mReqFlag = 2;
		requestData();
	}
	

}
