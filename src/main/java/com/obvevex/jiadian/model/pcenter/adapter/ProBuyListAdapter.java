/*
 * Renders each buyer order as a list row whose status label and two action buttons depend on the
 * order state, with a nested list of the order's products. Button taps either open other screens
 * or, for confirming receipt and cancelling a refund, send a POST request. confirmGetGoods and
 * cancelRefund first store the request kind in mReqFlag and the target order in mOrder, then call
 * requestData. requestData and the success listener both read those fields, and the two paths
 * share one loading dialog. On a success code the rows are cleared and a refresh broadcast is
 * sent.
 */
package com.obvevex.jiadian.model.pcenter.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvevex.jiadian.R;
import com.obvevex.jiadian.dialog.AskDialog;
import com.obvevex.jiadian.model.home.adapter.CommonAdapter;
import com.obvevex.jiadian.model.home.adapter.ViewHolder;
import com.obvevex.jiadian.model.mall.bean.PostReqResult;
import com.obvevex.jiadian.model.mall.parser.PostReqResultParser;
import com.obvevex.jiadian.model.pcenter.activities.CloseReasonActivity;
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
import com.obvevex.jiadian.util.UIHelper;
import com.obvevex.jiadian.util.view.UILoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProBuyListAdapter extends CommonAdapter<Order> {
	private String mOrderId;
	private Activity mContext;
	//订单列表
	private ArrayList<Order> mdata = new ArrayList<Order>();
	//确认收货
	public static final int REQ_FLAG_COMFIRM = 1;
	//取消退款
	public static final int REQ_FLAG_CANCEL_REFUND = 2;
	//确认收货或取消退款的订单
	private Order mOrder;
	/**
	 * Overwritten on every convert call, so it holds the guide of the last row rendered;
	 * requestData reads the guide from mOrder instead.
	 */
	private String mGuide;
	//请求标记
	private int mReqFlag = 0;
	//加载框
	private UILoadingDialog dialog;
	/**
	 * Stays 0 when no user is stored, and that 0 is then sent as the userid parameter.
	 */
	private int mUserId;

	/**
	 * data must actually be an ArrayList because of the cast below. If no user is stored, the
	 * login screen is opened and mUserId keeps its default.
	 */
	public ProBuyListAdapter(Activity context, List<Order> data,
			int itemLayoutId) {
		super(context, data, itemLayoutId);
		this.mContext = context;
		mdata = (ArrayList<Order>) data;
		if (SharePreferenceUtils.getInstance(mContext).getUser() == null) {
			UIHelper.toLoginActivity(mContext);
		} else {
			mUserId = SharePreferenceUtils.getInstance(mContext).getUser()
					.getId();
		}
	}

	/**
	 * Called once per row. The click listeners capture this row's item and position, and they read
	 * the order state again at click time.
	 */
	public void convert(final ViewHolder holder, final Order item,
			final int position) {
		mOrderId = item.getmOrderID();
		mGuide = item.getmGuide();
		// sellerName
		holder.setText(R.id.pro_buy_order_no, String.format(
				mContext.getResources().getString(
						com.dalmerel.R.string.seller_name),
				item.getmSellName()));
		final TextView mStateText = holder.getView(R.id.pro_buy_order_state);
		final TextView mLeftButton = holder.getView(R.id.pro_buy_left_btn);
		final TextView mRightButton = holder.getView(R.id.pro_buy_right_btn);
		// Right button: state 0 pays, 1 and 2 apply for a refund, 3 opens commenting only when the
		// buyer evaluation is 0 or 1, and 4 either returns goods or cancels the refund. A state-3
		// row with evaluation 2 does nothing.
		mRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (item.getmOrderState()) {
				case 0:
					UIHelper.toPaymentActivity(mContext, item.getmOrderID());
					break;
				case 1:
					UIHelper.toApplyRefundActivity(mContext, item);
					break;
				case 2:
					UIHelper.toApplyRefundActivity(mContext, item);
					break;
				case 3:
					// 待评价
					if (item.getmPingJiaBuyer() == 0
							|| item.getmPingJiaBuyer() == 1) {
						UIHelper.toCommentActivity(mContext, item);
					}
					break;
				case 4:
					// The refund status must be non-null for a state-4 order, because
					// equalsIgnoreCase is called on it.
					if (item.getmStatusTuiKuan().equalsIgnoreCase(
							"WAIT_BUYER_RETURN_GOODS")) {
						// 待退货
						UIHelper.toReturnGoodsActivity(mContext, item);
					} else {
						// 取消退款
						cancelRefund(position);
					}
					break;
				default:
					break;
				}

			}
		});

		// States 0 to 5 each set the label and the buttons they show. Any other state leaves the
		// text and visibility the views already had.
		switch (item.getmOrderState()) {
		case 0:
			mStateText.setText(com.dalmerel.R.string.order_paying);
			mLeftButton.setVisibility(View.VISIBLE);
			mLeftButton.setText(com.dalmerel.R.string.delete_order);
			mRightButton.setVisibility(View.VISIBLE);
			mRightButton.setText(com.dalmerel.R.string.pay_order_soon);
			mRightButton.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.bg_login_btn_normal));
			break;

		case 1:
			mStateText.setText(com.dalmerel.R.string.order_delivery);
			mLeftButton.setVisibility(View.GONE);
			mRightButton.setVisibility(View.VISIBLE);
			mRightButton.setText(com.dalmerel.R.string.apply_refund);
			mRightButton.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.bg_login_btn_normal));
			break;
		case 2:
			mStateText.setText(com.dalmerel.R.string.order_confirm);
			mLeftButton.setVisibility(View.VISIBLE);
			mLeftButton.setText(com.dalmerel.R.string.confirm_get_goods);
			mRightButton.setVisibility(View.VISIBLE);
			mRightButton.setText(com.dalmerel.R.string.apply_refund);
			mRightButton.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.bg_login_btn_normal));
			break;
		// Evaluation 0 offers a first comment and 1 a follow-up comment. Evaluation 2 uses a
		// different background for the already-commented label.
		case 3:
			mStateText.setText(com.dalmerel.R.string.jiaoyi_success);
			mLeftButton.setVisibility(View.GONE);
			mRightButton.setVisibility(View.VISIBLE);
			switch (item.getmPingJiaBuyer()) {
			case 0:
				mRightButton.setText(com.dalmerel.R.string.comment_and_show);
				mRightButton
						.setBackgroundDrawable(mContext.getResources()
								.getDrawable(
										R.drawable.bg_login_btn_normal));
				break;
			case 1:
				mRightButton.setText(com.dalmerel.R.string.add_comment);
				mRightButton
						.setBackgroundDrawable(mContext.getResources()
								.getDrawable(
										R.drawable.bg_login_btn_normal));
				break;
			case 2:
				mRightButton.setText(com.dalmerel.R.string.add_comment_already);
				mRightButton.setBackgroundDrawable(mContext.getResources()
						.getDrawable(
								R.drawable.bg_wait_deliver_btn_normal));
				break;
			default:
				break;
			}
			break;
		case 4:
			// 退款中
			mStateText.setText(com.dalmerel.R.string.refunding);
			// The refund status picks one of three layouts, and these must stay in step with the
			// right button's click branch for state 4.
			mRightButton.setVisibility(View.VISIBLE);
			if (item.getmStatusTuiKuan().equalsIgnoreCase(
					"WAIT_BUYER_RETURN_GOODS")) {
				// 待退货
				mLeftButton.setVisibility(View.VISIBLE);
				mLeftButton.setText(com.dalmerel.R.string.cancel_refund);
				mRightButton.setText(com.dalmerel.R.string.return_goods);
				mRightButton.setBackgroundDrawable(mContext.getResources()
								.getDrawable(
										R.drawable.bg_login_btn_normal));
			} else if (item.getmStatusTuiKuan().equalsIgnoreCase(
					"WAIT_SELLER_CONFIRM_GOODS")) {
				// 已退货，待商家确认收货
				mLeftButton.setVisibility(View.GONE);
				// Goods are already returned and await the seller, so this row offers no action.
				mRightButton.setVisibility(View.GONE);
			} else {
				// 其他退款状态
				mLeftButton.setVisibility(View.GONE);
				// For any other refund status, the right button is labelled as a cancel, and its
				// click handler reaches cancelRefund through the else branch.
				mRightButton.setText(com.dalmerel.R.string.cancel_refund);
				mRightButton.setBackgroundDrawable(mContext.getResources()
								.getDrawable(
										R.drawable.bg_login_btn_normal));
			}
			break;
		case 5:
			// 交易关闭
			mStateText.setText(com.dalmerel.R.string.close_order);
			mLeftButton.setVisibility(View.GONE);
			mRightButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// The total price is shown as the raw value after a yuan sign, with no formatting.
		holder.setText(R.id.pro_buy_goods_price,
				"￥" + item.getmTotalPrice());
		// Taken from mdata by position; the goods list and its click handler both use this order.
		final Order mdataOrder = mdata.get(position);
		final ListView mGoodsListview = holder
				.getView(R.id.pro_buy_goods_list);
		// A fresh nested adapter is built on each convert call from this order's product list.
		final CommonAdapter<ProductBuy> mGoodsAdapter = new CommonAdapter<ProductBuy>(
				mContext, mdataOrder.getmGoodsList(),
				R.layout.pro_buy_goods_list_item) {
			@Override
			public void convert(ViewHolder holder, ProductBuy item,
					int position) {
				ImageView mProImage = holder.getView(R.id.search_result_image);
				RelativeLayout.LayoutParams imageParam = (RelativeLayout.LayoutParams) mProImage
						.getLayoutParams();
				// The product image is square at a quarter of the screen width; for example, a
				// width of 1080 gives 270 by 270.
				imageParam.width = Constant.SCREEN_WIDTH / 4;
				imageParam.height = imageParam.width;
				mProImage.setLayoutParams(imageParam);
				ImageLoader.getInstance().displayImage(
						item.getmProBuyImage(), mProImage, ImageLoaderConfig.mHallIconLoaderOptions);
				TextView mNameText = holder.getView(R.id.search_result_name);
				mNameText.setText(item.getmProBuyName());
				mNameText.setTextSize(15);
				TextView mPriceText = holder.getView(R.id.search_result_price);
				mPriceText.setTextColor(mContext.getResources().getColor(R.color.TextColorBLACK_CONTENT));
				// The price_and_count format receives the price and the count, with the count
				// converted to a String.
				holder.setText(
						R.id.search_result_price,
						String.format(
								mContext.getString(com.dalmerel.R.string.price_and_count),
								item.getmProBuyPrice(), String.valueOf(item.getmProBuyCount())));
				holder.setText(
						R.id.search_result_count,
						item.getmOther());

			}

		};
		mGoodsListview.setAdapter(mGoodsAdapter);
		// Tapping any product ignores which product it was and opens the detail screen of the
		// enclosing order.
		mGoodsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertview,
					int position, long id) {
				UIHelper.toOrderDetailActivity(mContext, mdataOrder.getmOrderID());

			}
		});

		// Left button: state 0 closes the order through a reason screen, 2 asks before confirming
		// receipt, and 4 cancels the refund. The left button is only visible in state 4 while
		// waiting for the buyer to return goods.
		mLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (item.getmOrderState()) {
				case 0:
					// 关闭订单
					Intent intent = new Intent(mContext,
							CloseReasonActivity.class);
					intent.putExtra(IntentBundleKey.ORDERID, mdata
							.get(position).getmOrderID());
					// The result of request code 0 is delivered to the host activity's
					// onActivityResult, not to this adapter.
					mContext.startActivityForResult(intent, 0);
					break;
				case 2:
					showConfirmDlg(position);
					break;
				case 4:
					cancelRefund(position);
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * The confirmation request is sent only from the confirm button. Either button closes the
	 * dialog.
	 */
	private  void showConfirmDlg(final int pos) {
		final  AskDialog dialog = new AskDialog(mContext, "提示","是否确认收货");
		dialog.setListener(new AskDialog.OnAskDialogClickListener() {
			@Override
			public void onAskDialogConfirm() {
				confirmGetGoods(pos);
				dialog.dismiss();
			}
			@Override
			public void onAskDialogCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 数据请求方法
	 */
	public void requestData() {
		// mReqFlag and mOrder must be set before this call. The two request kinds send the same
		// three parameters and differ only in base URL. With any other flag, the request goes out
		// with no base URL or parser set.
		RequestParam param = new RequestParam();
		HttpURL url = new HttpURL();
		switch (mReqFlag) {
		case REQ_FLAG_COMFIRM:
			url.setmBaseUrl("http://app.example:8080//order/qianshou");
			url.setmGetParamPrefix("orderId").setmGetParamValues(
					mOrder.getmOrderID());
			url.setmGetParamPrefix("guid").setmGetParamValues(
					mOrder.getmGuide());
			url.setmGetParamPrefix("userid").setmGetParamValues(
					String.valueOf(mUserId));
			param.setmParserClassName(PostReqResultParser.class.getName());
			break;
		case REQ_FLAG_CANCEL_REFUND:
			url.setmBaseUrl("http://app.example:8080//order/tuikuan/cancel");
			url.setmGetParamPrefix("orderId").setmGetParamValues(
					mOrder.getmOrderID());
			url.setmGetParamPrefix("guid").setmGetParamValues(
					mOrder.getmGuide());
			url.setmGetParamPrefix("userid").setmGetParamValues(
					String.valueOf(mUserId));
			param.setmParserClassName(PostReqResultParser.class.getName());
			break;
		default:
			break;
		}
		// The request is sent as a POST even though the values were added as GET parameters of the
		// URL.
		param.setPostRequestMethod();
		param.setmHttpURL(url);

		RequestManager.getRequestData(mContext,
				creatReqSuccessListener(), createErrorListener(), param);
	}

	/**
	 * 请求成功回调 ,处理返回的数据
	 */
	private Response.Listener<Object> creatReqSuccessListener() {
		// The cast to PostReqResult relies on requestData having named PostReqResultParser as the
		// parser.
		return new Response.Listener<Object>() {
			@Override
			public void onResponse(Object obj) {
				AppLog.Logd(obj.toString());
				if (null != mContext) {
					if (null != dialog) {
						dialog.dismiss();
					}
					PostReqResult data = (PostReqResult) obj;
					AppLog.Loge(" data success to load" + data.getmCode());
					switch (mReqFlag) {
					case REQ_FLAG_COMFIRM:
						// Code 0 means success: a toast is shown, the local rows are cleared, and
						// the refresh action is broadcast so a receiver can reload. Code 500 shows
						// a failure toast, and any other code only closes the loading dialog.
						if (data.getmCode() == 0) {
							Toast.makeText(mContext, com.dalmerel.R.string.confirm_success,
									Toast.LENGTH_SHORT).show();
							mdata.clear();
							notifyDataSetChanged();
							Intent intent=new Intent(Constant.ACTION_NAME_fresh);
							mContext.sendBroadcast(intent);
						} else if (data.getmCode() == 500) {
							Toast.makeText(mContext, com.dalmerel.R.string.confirm_fail,
									Toast.LENGTH_SHORT).show();
						}
						break;
					case REQ_FLAG_CANCEL_REFUND:
						// The cancel-refund success path shows the same confirm_success text as
						// receipt confirmation.
						if (data.getmCode() == 0) {
							Toast.makeText(mContext, com.dalmerel.R.string.confirm_success,
									Toast.LENGTH_SHORT).show();
							mdata.clear();
							notifyDataSetChanged();
							Intent intent=new Intent(Constant.ACTION_NAME_fresh);
							mContext.sendBroadcast(intent);
						} else if (data.getmCode() == 500) {
							Toast.makeText(mContext, com.dalmerel.R.string.confirm_fail,
									Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
					}

				}

			}
		};
	}

	/**
	 * 错误返回
	 */
	private Response.ErrorListener createErrorListener() {
		// On a network or parse error, only a log line is written and the loading dialog is
		// closed. No message is shown and the rows are left unchanged.
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				AppLog.Loge(" data failed to load" + error.getMessage());
				if (null != mContext) {
					if (null != dialog) {
						dialog.dismiss();
					}

				}
			}
		};

	}

	/**
	 * The loading dialog is created once and reused by both request paths. The flag and order must
	 * be set before requestData because it reads them.
	 */
	private void confirmGetGoods(int position) {
		if (null == dialog) {
			dialog = new UILoadingDialog(mContext);
		}
		dialog.show();
		mReqFlag = REQ_FLAG_COMFIRM;
		mOrder = mdata.get(position);
		requestData();
	}

	/**
	 * Mirrors confirmGetGoods but marks the request as a refund cancellation. It is reachable from
	 * either button in state 4.
	 */
	private void cancelRefund(int position) {
		if (null == dialog) {
			dialog = new UILoadingDialog(mContext);
		}
		dialog.show();
		mReqFlag = REQ_FLAG_CANCEL_REFUND;
		mOrder = mdata.get(position);
		requestData();
	}

}
