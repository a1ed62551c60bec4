/*
 * Shows a quantity picker (minus, count, plus) for one Product and sends that product with the
 * chosen count to a cart-add request. The count lives only in the txt_product_num text.
 * getProductCount parses it back, and the plus button checks both the clickable flag set by
 * setflag and the product's max. onReqPullToShopCart builds its request from the product set by
 * onAttachView and reports the outcome through ShopCallBack.
 */
package com.obvevex.jiadian.util.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvevex.jiadian.R;
import com.obvevex.jiadian.bean.User;
import com.obvevex.jiadian.model.mall.bean.PostReqResult;
import com.obvevex.jiadian.model.mall.bean.Product;
import com.obvevex.jiadian.model.mall.parser.PostReqResultParser;
import com.obvevex.jiadian.net.HttpURL;
import com.obvevex.jiadian.net.RequestManager;
import com.obvevex.jiadian.net.RequestParam;
import com.obvevex.jiadian.util.SharePreferenceUtils;

/**
 * 购买数量 (减、数量、加; 不超过商品的 max, max 为 0 时不限) 和把商品加入预约单.
 * 加入预约单的结果交给 ShopCallBack; 同一商品 (同一 guid) 再次加入只改它的数量.
 */
public class ProductUpdateView extends LinearLayout {

	/**
	 * When no user is stored, login is called and no request is made. onFail receives either the
	 * server's message or the VolleyError message, and the latter can be null.
	 */
	public interface ShopCallBack {
		void onSuccess();

		void onFail(String msg);

		/** 没有登录 */
		void login();
	}

	/**
	 * Holds the only copy of the quantity; there is no separate int field.
	 */
	private final TextView mNum;
	private final View mAdd;
	private Product mProduct;

	public ProductUpdateView(Context context) {
		this(context, null);
	}

	public ProductUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.product_update_view, this, true);
		mNum = (TextView) findViewById(R.id.txt_product_num);
		mAdd = findViewById(R.id.imgbtn_product_add);
		mAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before onAttachView there is no product, so max is 0 and the count has no limit.
				// Example: with max 3, a count of 2 becomes 3, and a count of 3 stays 3.
				int max = mProduct == null ? 0 : mProduct.getMax();
				// The clickable flag from setflag is checked again here, so a click that still
				// reaches this listener changes nothing while adding is blocked.
				if (mAdd.isClickable() && (max <= 0 || getProductCount() < max)) {
					mNum.setText(String.valueOf(getProductCount() + 1));
				}
			}
		});
		findViewById(R.id.imgbtn_product_sub).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count never goes below 1 through this button: at 1 a click does nothing.
				if (getProductCount() > 1) {
					mNum.setText(String.valueOf(getProductCount() - 1));
					// A lower count can be raised again, so decreasing unblocks the plus button.
					setflag(true);
				}
			}
		});
	}

	/** 显示这个商品, 数量从 1 开始 */
	public void onAttachView(Product product) {
		mProduct = product;
		// Each newly attached product starts again at 1 with plus enabled.
		mNum.setText("1");
		setflag(true);
	}

	public int getProductCount() {
		try {
			return Integer.parseInt(mNum.getText().toString());
		} catch (NumberFormatException e) {
			// Text that is not a number counts as 1.
			return 1;
		}
	}

	/** false: 不能再加 (库存不足) */
	public void setflag(boolean canAdd) {
		mAdd.setClickable(canAdd);
	}

	/** 把商品按当前数量加入登录用户的预约单 */
	public void onReqPullToShopCart(final ShopCallBack callBack) {
		User user = SharePreferenceUtils.getInstance(getContext()).getUser();
		if (user == null) {
			callBack.login();
			return;
		}
		Product p = mProduct;
		// A product with mType 1 is sent by id with haveornot="have"; any other type is sent with
		// haveornot="nohave" and the pinpai and xinghao attributes.
		String item = p.getmType() == 1 ? " haveornot=\"have\" id=\"" + p.getmId() + "\""
				: " haveornot=\"nohave\" pinpai=\"" + html(p.getmPinPai()) + "\" xinghao=\"" + html(p.getmXinghao()) + "\"";
		// Builds one sell element holding one item whose num is the current count. Text values
		// pass through html(), which turns null into an empty string and escapes characters such
		// as quotes so they cannot end an attribute.
		String goods = "<sell selluserid=\"" + p.getmSellUserId() + "\"><item" + item + " guid=\"" + p.getmGuid()
				+ "\" cm_id=\"" + html(p.getmCmId()) + "\" ys_id=\"" + html(p.getmYsId()) + "\" num=\"" + getProductCount() + "\"/></sell>";
		HttpURL url = new HttpURL();
		url.setmBaseUrl("http://app.shop.example:8080/user/cart/add");
		// userId and goods are each added as one prefix/value pair; PostReqResultParser turns the
		// reply into the PostReqResult read below.
		url.setmGetParamPrefix("userId").setmGetParamValues(String.valueOf(user.getId()));
		url.setmGetParamPrefix("goods").setmGetParamValues(goods);
		RequestParam param = new RequestParam();
		param.setmHttpURL(url);
		param.setmParserClassName(PostReqResultParser.class.getName());
		param.setPostRequestMethod();
		RequestManager.getRequestData(getContext(), new Response.Listener<Object>() {
			@Override
			public void onResponse(Object obj) {
				PostReqResult result = (PostReqResult) obj;
				// Code 0 is the only success; any other code passes the server's message to
				// onFail.
				if (result.getmCode() == 0) {
					callBack.onSuccess();
				} else {
					callBack.onFail(result.getmMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.onFail(error.getMessage());
			}
		}, param);
	}

	private static String html(String s) {
		return s == null ? "" : TextUtils.htmlEncode(s);
	}
}
