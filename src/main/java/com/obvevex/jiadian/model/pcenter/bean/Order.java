/*
 * Buyer-side order with its goods. MyOrderBuyListParser builds it, and UIHelper passes it between
 * screens as a Serializable Intent extra.
 */
package com.obvevex.jiadian.model.pcenter.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单. mOrderState: 0 待付款, 1 待发货, 2 待收货, 3 交易成功, 4 退款中, 5 交易关闭; mPingJiaBuyer: 0 未评, 1 已评, 2 已追评
 */
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mOrderID;
	private String mGuide;
	private String mSellName;
	private String mTotalPrice;
	/**
	 * The parser reads this with getInt, so an order without a state never reaches here;
	 * mPingJiaBuyer defaults to 0 instead.
	 */
	private int mOrderState;
	private int mPingJiaBuyer;
	private String mStatusTuiKuan;
	/**
	 * Created empty along with the order and reachable only through its getter, which returns the
	 * live list. The parser appends goods through it, and any caller's changes alter this order.
	 */
	private ArrayList<ProductBuy> mGoodsList = new ArrayList<ProductBuy>();

	public String getmOrderID() {
		return mOrderID;
	}

	public void setmOrderID(String mOrderID) {
		this.mOrderID = mOrderID;
	}

	public String getmGuide() {
		return mGuide;
	}

	public void setmGuide(String mGuide) {
		this.mGuide = mGuide;
	}

	public String getmSellName() {
		return mSellName;
	}

	public void setmSellName(String mSellName) {
		this.mSellName = mSellName;
	}

	public String getmTotalPrice() {
		return mTotalPrice;
	}

	public void setmTotalPrice(String mTotalPrice) {
		this.mTotalPrice = mTotalPrice;
	}

	public int getmOrderState() {
		return mOrderState;
	}

	public void setmOrderState(int mOrderState) {
		this.mOrderState = mOrderState;
	}

	public int getmPingJiaBuyer() {
		return mPingJiaBuyer;
	}

	public void setmPingJiaBuyer(int mPingJiaBuyer) {
		this.mPingJiaBuyer = mPingJiaBuyer;
	}

	public String getmStatusTuiKuan() {
		return mStatusTuiKuan;
	}

	public void setmStatusTuiKuan(String mStatusTuiKuan) {
		this.mStatusTuiKuan = mStatusTuiKuan;
	}

	public ArrayList<ProductBuy> getmGoodsList() {
		return mGoodsList;
	}
}
