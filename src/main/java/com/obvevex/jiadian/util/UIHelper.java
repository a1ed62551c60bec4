/*
 * Central place for opening screens: each method builds an explicit Intent, adds any extras, and
 * starts it from the given Activity or Fragment. Targets without their own page go through plain,
 * which opens PlainActivity with a title resource, so those screens show only a title. The
 * Fragment-based methods use getActivity() as the Intent context and must run while the fragment
 * is attached.
 */
package com.obvevex.jiadian.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalmerel.R;
import com.dalmerel.jdq.User.xj_LoginActivity;
import com.dalmerel.jdq.User.ZiChan.xj_YuEActivity;
import com.dalmerel.jdq.User.ZiLiao.xj_ZiLiaoActivity;
import com.obvevex.jiadian.model.home.activities.RecommendBrandActivity;
import com.obvevex.jiadian.model.mall.activities.ChooseCategoryActivity;
import com.obvevex.jiadian.model.mall.activities.CommentListActivity;
import com.obvevex.jiadian.model.mall.activities.MallHomeActivity;
import com.obvevex.jiadian.model.mall.activities.ProductInfoActivity;
import com.obvevex.jiadian.model.mall.activities.ProductSpecActivity;
import com.obvevex.jiadian.model.mall.activities.StoreDetailActivity;
import com.obvevex.jiadian.model.mall.bean.ProductDetail;
import com.obvevex.jiadian.model.mall.bean.StoreDetail;
import com.obvevex.jiadian.model.pcenter.activities.ApplyRefundActivity;
import com.obvevex.jiadian.model.pcenter.activities.PaymentActivity;
import com.obvevex.jiadian.model.pcenter.bean.Order;

/**
 * 页面跳转. 本工程没有内容的目标 (订单详情, 评价, 退货, 购物车, 商品介绍) 打开只有标题栏的 PlainActivity.
 */
public class UIHelper {

	/** 个人资料 */
	public static void toMyAccountPersonalInfoActivity(Fragment fragment) {
		fragment.startActivity(new Intent(fragment.getActivity(), xj_ZiLiaoActivity.class));
	}

	/** 余额 */
	public static void toMyAccountBalanceActivity(Fragment fragment) {
		fragment.startActivity(new Intent(fragment.getActivity(), xj_YuEActivity.class));
	}

	/** 店铺详情, userId 是店主 */
	public static void toStoreDetailActivity(Fragment fragment, int userId) {
		Intent intent = new Intent(fragment.getActivity(), StoreDetailActivity.class);
		// The key is the literal "userId", not an IntentBundleKey constant, so the receiver must
		// read that exact string.
		intent.putExtra("userId", userId);
		fragment.startActivity(intent);
	}

	/** 打开名为 className 的页面 */
	public static void toClassActivity(Fragment fragment, String className) {
		// setClassName uses the package of the fragment's activity, so className must be the fully
		// qualified name of an activity in this app; an unknown name fails when the activity is
		// started.
		fragment.startActivity(new Intent().setClassName(fragment.getActivity(), className));
	}

	/** 订单详情 */
	public static void toOrderDetailActivity(Activity activity, String orderId) {
		Intent intent = plain(activity, R.string.order_detail);
		// The order id travels under IntentBundleKey.ORDERID next to the PlainActivity title
		// extra.
		intent.putExtra(IntentBundleKey.ORDERID, orderId);
		activity.startActivity(intent);
	}

	/** 店铺的分类 */
	public static void toChooseCategoryActivity(Fragment fragment, StoreDetail store) {
		Intent intent = new Intent(fragment.getActivity(), ChooseCategoryActivity.class);
		// putExtra compiles here only because StoreDetail is Serializable or Parcelable, so the
		// whole store object goes into the Intent.
		intent.putExtra("store", store);
		fragment.startActivity(intent);
	}

	/** 登录 */
	public static void toLoginActivity(Activity activity) {
		activity.startActivity(new Intent(activity, xj_LoginActivity.class));
	}

	/** 登录, 带 "flag" */
	public static void toLoginActivity3(Activity activity, int flag) {
		Intent intent = new Intent(activity, xj_LoginActivity.class);
		// The literal "flag" has the same value as IntentBundleKey.FLAG.
		intent.putExtra("flag", flag);
		activity.startActivity(intent);
	}

	/** 选规格 */
	public static void toProductSpecActivity(Fragment fragment, ProductDetail product) {
		Intent intent = new Intent(fragment.getActivity(), ProductSpecActivity.class);
		intent.putExtra("product", product);
		fragment.startActivity(intent);
	}

	/** 商品详情 */
	public static void toProductInfoActivity(Fragment fragment, int id) {
		Intent intent = new Intent(fragment.getActivity(), ProductInfoActivity.class);
		// The id is an int extra here, while toProductIntroActivity puts a String under the same
		// ID key, so readers must use the getter that matches the sender.
		intent.putExtra(IntentBundleKey.ID, id);
		fragment.startActivity(intent);
	}

	/** 购物车 (预约单) */
	public static void toShopCarHomeActivity(Fragment fragment) {
		// Both shop car methods open the same titled PlainActivity, one from a Fragment and one
		// from an Activity.
		fragment.startActivity(plain(fragment.getActivity(), R.string.shop_car));
	}

	/** 购物车 (预约单) */
	public static void toShopCarListActivity2(Activity activity) {
		activity.startActivity(plain(activity, R.string.shop_car));
	}

	/** 推荐品牌 */
	public static void toRecommendBrandActivity(Fragment fragment) {
		fragment.startActivity(new Intent(fragment.getActivity(), RecommendBrandActivity.class));
	}

	/** 商城分类 */
	public static void toMallHomeActivity(Fragment fragment) {
		fragment.startActivity(new Intent(fragment.getActivity(), MallHomeActivity.class));
	}

	/** 商品介绍 */
	public static void toProductIntroActivity(Fragment fragment, String goodsId) {
		Intent intent = plain(fragment.getActivity(), R.string.product_introduct);
		intent.putExtra(IntentBundleKey.ID, goodsId);
		fragment.startActivity(intent);
	}

	/** 商品评价列表; comments 是逗号分开的评价数 */
	public static void toCommentListActivity(Fragment fragment, int goodsId, String comments) {
		Intent intent = new Intent(fragment.getActivity(), CommentListActivity.class);
		intent.putExtra("goodsId", goodsId);
		// comments is passed along unchanged as one string, and this method does not split it.
		intent.putExtra("comments", comments);
		fragment.startActivity(intent);
	}

	/** 付款 */
	public static void toPaymentActivity(Activity activity, String orderId) {
		Intent intent = new Intent(activity, PaymentActivity.class);
		intent.putExtra(IntentBundleKey.ORDERID, orderId);
		activity.startActivity(intent);
	}

	/** 申请退款 */
	public static void toApplyRefundActivity(Activity activity, Order order) {
		Intent intent = new Intent(activity, ApplyRefundActivity.class);
		// Order is Serializable, so this putExtra stores the whole order in the Intent, goods list
		// included.
		intent.putExtra(IntentBundleKey.ORDER, order);
		activity.startActivity(intent);
	}

	/** 评价订单 */
	public static void toCommentActivity(Activity activity, Order order) {
		Intent intent = plain(activity, R.string.comment);
		intent.putExtra(IntentBundleKey.ORDER, order);
		activity.startActivity(intent);
	}

	/** 退货 */
	public static void toReturnGoodsActivity(Activity activity, Order order) {
		Intent intent = plain(activity, R.string.return_goods);
		intent.putExtra(IntentBundleKey.ORDER, order);
		activity.startActivity(intent);
	}

	private static Intent plain(Context context, int title) {
		// The title is stored as an int resource id, which matches PlainActivity's getIntExtra
		// read with app_name as its default.
		return new Intent(context, PlainActivity.class).putExtra(PlainActivity.TITLE, title);
	}
}
