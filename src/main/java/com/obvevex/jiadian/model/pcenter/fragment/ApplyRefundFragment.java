/*
 * Lets the user pick goods from one order and submit a refund for their combined price, together
 * with a typed reason. onCreate takes the Order from the hosting activity's intent, along with its
 * id, guide value and goods list. Tapping a row toggles its index in mSelectList, swaps its check
 * image and recomputes mMoney from price times count of the selected rows. The apply button
 * refuses to send while mMoney is empty; requestData then posts the refund. Result code 0
 * broadcasts the refresh action, which AllOrderFragment listens for, and finishes the activity.
 */
package com.obvevex.jiadian.model.pcenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvevex.jiadian.model.home.adapter.CommonAdapter;
import com.obvevex.jiadian.model.home.adapter.ViewHolder;
import com.obvevex.jiadian.model.mall.bean.PostReqResult;
import com.obvevex.jiadian.model.mall.parser.PostReqResultParser;
import com.obvevex.jiadian.model.pcenter.bean.Order;
import com.obvevex.jiadian.model.pcenter.bean.ProductBuy;
import com.obvevex.jiadian.net.HttpURL;
import com.obvevex.jiadian.net.RequestManager;
import com.obvevex.jiadian.net.RequestParam;
import com.obvevex.jiadian.util.AppLog;
import com.obvevex.jiadian.util.Constant;
import com.dalmerel.common.ImageLoaderConfig;
import com.obvevex.jiadian.util.IntentBundleKey;
import com.obvevex.jiadian.util.SharePreferenceUtils;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.dalmerel.jdq.NoScrollListView;
import com.obvevex.jiadian.util.view.UILoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmerel.R;

import java.util.ArrayList;

public class ApplyRefundFragment extends CommonFragment {
	private RelativeLayout mProductInfoLayout;
	private RelativeLayout mNoLayout;
	private NoScrollListView mGoodsListView;
	private EditText mRefundSumEdit;
	private EditText mRefundReasonEdit;
	private TextView mRefundBtn;
	private Activity mActivity;
	/**
	 * Replaced in onCreate by the order's own goods list, before the adapter is built in
	 * onViewCreated.
	 */
	private ArrayList<ProductBuy> mdataGoodsList = new ArrayList<ProductBuy>();
	private CommonAdapter<ProductBuy> mAdapter;

	private String mOrderId;
	private String mGuide;
	private String mMoney;
	private String mReason;
	private int mUserId;
	private Order mOrder;
	private UILoadingDialog dialog;
	/**
	 * Adapter positions of the selected rows, in tap order, with no duplicates because a tap on a
	 * selected row removes it.
	 */
	private ArrayList<Integer> mSelectList = new ArrayList<Integer>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loading is marked done after 500 ms, since the form needs no network data to be shown.
		mLoadHandler.sendEmptyMessageDelayed(MSG_LOAD_DONE, 500L);
		Intent mIntent = getActivity().getIntent();
		// The intent must carry an Order under IntentBundleKey.ORDER; without it the next line
		// fails on null.
		mOrder = (Order) mIntent.getSerializableExtra(IntentBundleKey.ORDER);
		mOrderId = mOrder.getmOrderID();
		mGuide = mOrder.getmGuide();
		mUserId = SharePreferenceUtils.getInstance(getActivity()).getUser().getId();
		mdataGoodsList = mOrder.getmGoodsList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_apply_refund, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initHeader();
		initContent(view);
	}

	private void initHeader() {
		setTitleText(R.string.apply_refund);
		setLeftHeadIcon(Constant.HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG);
	}

	private void initContent(View view) {
		mNoLayout = (RelativeLayout) view.findViewById(com.obvevex.jiadian.R.id.refund_order_no_layout);
		TextView mNOText = (TextView) mNoLayout.findViewById(com.obvevex.jiadian.R.id.home_module_name);
		mNOText.setText(String.format(getResources().getString(R.string.order_no), mOrderId));
		TextView mRefundStutas = (TextView) mNoLayout.findViewById(com.obvevex.jiadian.R.id.home_module_more);
		mRefundStutas.setVisibility(View.GONE);

		mGoodsListView = (NoScrollListView) view.findViewById(com.obvevex.jiadian.R.id.refund_goods_list);

		mAdapter = new CommonAdapter<ProductBuy>(mActivity, mdataGoodsList, R.layout.item_my_ordering_goods) {

			@Override
			public void convert(ViewHolder holder, final ProductBuy item, final int position) {

				ImageView mProductImage = (ImageView) holder.getView(com.obvevex.jiadian.R.id.my_ordering_goods_imag);
				RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mProductImage
						.getLayoutParams();
				// Thumbnails are square at a quarter of the screen width; a 1080-pixel-wide screen
				// gives 270 by 270.
				imageParams.width = Constant.SCREEN_WIDTH / 4;
				imageParams.height = imageParams.width;
				mProductImage.setLayoutParams(imageParams);
				ImageLoader.getInstance().displayImage(item.getmProBuyImage(), mProductImage,
						ImageLoaderConfig.mHallIconLoaderOptions);
				holder.setText(com.obvevex.jiadian.R.id.my_ordering_goods_name, item.getmProBuyName());
				holder.setText(com.obvevex.jiadian.R.id.my_ordering_goods_price,
						item.getmProBuyPrice() + "x" + item.getmProBuyCount());
				holder.setText(com.obvevex.jiadian.R.id.my_ordering_goods_spec, item.getmOther());

				holder.getView(com.obvevex.jiadian.R.id.my_ordering_product_update_view).setVisibility(View.GONE);
				holder.getView(com.obvevex.jiadian.R.id.my_ordering_delete_imag).setVisibility(View.GONE);
				ImageView view = (ImageView) holder.getView(com.obvevex.jiadian.R.id.my_ordering_selcect_imag);

			}
		};

		mGoodsListView.setAdapter(mAdapter);
		mGoodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertview, int position, long id) {
				// The image is set from the state before the toggle: a row not yet selected gets
				// ic_default_address, and an already selected row gets ic_not_defalut_address.
				setItemSelected(mGoodsListView, position, isSelect(position));
				if (isSelect(position)) {
					// The cast makes remove(Object) drop this value instead of the element at that
					// index.
					mSelectList.remove((Integer) position);
				} else {
					mSelectList.add((Integer) position);
				}

				// 按所选商品重新计算退款金额
				double mSum = 0;
				// For example, row 0 with price "12.5" and count 2 plus row 2 with price "30" and
				// count 1 gives 25 + 30 = 55.0. Prices are parsed with parseDouble, so a
				// non-numeric price throws here.
				for (int i = 0; i < mSelectList.size(); i++) {
					int positon = mSelectList.get(i);
					double price = Double.parseDouble(mAdapter.getItem(positon).getmProBuyPrice());
					mSum += mAdapter.getItem(positon).getmProBuyCount() * price;
				}
				mMoney = mSelectList.isEmpty() ? null : String.valueOf(mSum); // 全部取消后仍要先选商品
				// When the selection is empty this clears the field, keeping it in step with
				// mMoney.
				mRefundSumEdit.setText(mMoney);
			}
		});

		mRefundSumEdit = (EditText) view.findViewById(com.obvevex.jiadian.R.id.refund_sum);
		// The field is disabled, so the amount comes only from the selection.
		mRefundSumEdit.setEnabled(false);
		mRefundReasonEdit = (EditText) view.findViewById(com.obvevex.jiadian.R.id.refund_reason_edit);
		mRefundBtn = (TextView) view.findViewById(com.obvevex.jiadian.R.id.refund_apply_btn);
		mRefundBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// TextUtils.isEmpty is true for both null and "", so the send is blocked until at
				// least one row is chosen.
				if (TextUtils.isEmpty(mMoney)) {
					Toast.makeText(getActivity(), R.string.apply_refund_choose_first, Toast.LENGTH_SHORT).show();
				} else {
					if (dialog == null) {
						dialog = new UILoadingDialog(getActivity());
					}
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();

					// The reason is read at tap time and is sent even if it is blank.
					mReason = mRefundReasonEdit.getEditableText().toString();
					startReqTask(ApplyRefundFragment.this);
				}
			}
		});
	}

	@Override
	public void requestData() {
		RequestParam param = new RequestParam();
		HttpURL url = new HttpURL();
		url.setmBaseUrl("http://app.shop.example:8080//order/tuikuan");
		url.setmGetParamPrefix("orderId").setmGetParamValues(mOrderId);
		url.setmGetParamPrefix("guid").setmGetParamValues(mGuide);
		url.setmGetParamPrefix("userid").setmGetParamValues(String.valueOf(mUserId));
		// The money value is the String.valueOf text of the summed double, for example "55.0".
		url.setmGetParamPrefix("money").setmGetParamValues(mMoney);
		url.setmGetParamPrefix("reason").setmGetParamValues(mReason);

		param.setmParserClassName(PostReqResultParser.class.getName());
		// Unlike the order list, this request is sent as a POST.
		param.setPostRequestMethod();
		param.setmHttpURL(url);
		RequestManager.getRequestData(getActivity(), creatReqSuccessListener(), createErrorListener(), param);
	}

	private Response.Listener<Object> creatReqSuccessListener() {
		return new Response.Listener<Object>() {
			@Override
			public void onResponse(Object obj) {
				AppLog.Logd(obj.toString());
				if (ApplyRefundFragment.this.getActivity() != null
						&& !ApplyRefundFragment.this.isDetached()) {
					mLoadHandler.removeMessages(MSG_LOAD_DONE);
					mLoadHandler.sendEmptyMessage(MSG_LOAD_DONE);
					if (dialog != null) {
						dialog.dismiss();
					}
					PostReqResult mdata = (PostReqResult) obj;
					AppLog.Loge(" data success to load" + mdata.getmCode());
					// Only code 0 and code 500 give feedback; any other code just dismisses the
					// dialog without a message.
					if (mdata.getmCode() == 0) {

						Toast.makeText(getActivity(), R.string.apply_refund_success, Toast.LENGTH_SHORT)
								.show();
						// The broadcast makes a registered order list reload from its first page
						// before this screen closes.
						Intent intent = new Intent(Constant.ACTION_NAME_fresh);
						getActivity().sendBroadcast(intent);
						getActivity().finish();
					} else if (mdata.getmCode() == 500) {
						Toast.makeText(getActivity(), R.string.apply_refund_fail, Toast.LENGTH_SHORT).show();
					}

				}
			}
		};
	}

	private Response.ErrorListener createErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppLog.Loge(" data failed to load" + error.getMessage());
				if (ApplyRefundFragment.this.getActivity() != null
						&& !ApplyRefundFragment.this.isDetached()) {
					// The selection, amount and reason are kept, so the user can tap apply again.
					mLoadHandler.removeMessages(MSG_LOAD_FAIL);
					mLoadHandler.sendEmptyMessage(MSG_LOAD_FAIL);
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}
		};
	}

	/**
	 * A linear scan over mSelectList, which holds at most one entry per row.
	 */
	private boolean isSelect(int position) {
		boolean isSelect = false;
		for (int i = 0; i < mSelectList.size(); i++) {
			if (position == mSelectList.get(i)) {
				isSelect = true;
			}
		}
		return isSelect;
	}

	private void setItemSelected(NoScrollListView listview, int position,
			boolean isSelect) {
		// getChildAt indexes the list's current child views, so this depends on the tapped
		// position matching a child index.
		View view = listview.getChildAt(position);
		ImageView mSelectImage = (ImageView) view
				.findViewById(com.obvevex.jiadian.R.id.my_ordering_selcect_imag);

		if (!isSelect) {
			mSelectImage.setImageResource(com.obvevex.jiadian.R.drawable.ic_default_address);
		} else {
			mSelectImage.setImageResource(com.obvevex.jiadian.R.drawable.ic_not_defalut_address);
		}
	}
}
