/*
 * Shows the signed-in user's orders as a paged list that reloads from the first page when the
 * fragment resumes, when the user pulls to refresh, or when a refresh broadcast arrives. Each
 * reload path resets the paging fields and clears mdata before a request is made. requestData
 * sends userId, start and end to the order list endpoint. The success listener appends the parsed
 * orders to mdata, which mAdapter was built with, and turns load-more off when a page comes back
 * short. The receiver is registered in onCreate and unregistered in onDestroy on the same
 * activity.
 */
package com.obvevex.jiadian.model.pcenter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvevex.jiadian.R;
import com.obvevex.jiadian.model.pcenter.adapter.ProBuyListAdapter;
import com.obvevex.jiadian.model.pcenter.bean.Order;
import com.obvevex.jiadian.model.pcenter.parser.MyOrderBuyListParser;
import com.obvevex.jiadian.net.HttpURL;
import com.obvevex.jiadian.net.RequestManager;
import com.obvevex.jiadian.net.RequestParam;
import com.obvevex.jiadian.util.AppLog;
import com.obvevex.jiadian.util.Constant;
import com.obvevex.jiadian.util.SharePreferenceUtils;
import com.obvevex.jiadian.util.UIHelper;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.obvevex.jiadian.util.view.UILoadingDialog;
import com.obvevex.jiadian.util.view.XListView;

import java.util.ArrayList;

public class AllOrderFragment extends CommonFragment implements
		XListView.IXListViewListener {
	/**
	 * Handed to mAdapter; loads clear or append to this same instance and then notify the adapter.
	 */
	private ArrayList<Order> mdata = new ArrayList<Order>();
	/**
	 * Row offset sent as the start parameter; every reload path sets it to 0.
	 */
	private int mStart = 1;
	/**
	 * Page size, sent as end and used as the multiplier in onLoadMore.
	 */
	private int mEnd = 10;
	private XListView mProBuyList;
	private UILoadingDialog dialog;
	private Activity mActivity;
	private ProBuyListAdapter mAdapter;

	private int mUserId;
	private TextView mHintText;
	/**
	 * Zero-based count of extra pages fetched since the last reset.
	 */
	private int mPage = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBoradcastReceiver();

		// Read once; getUser() is dereferenced, so a stored user must exist before this fragment
		// is created.
		mUserId = SharePreferenceUtils.getInstance(mActivity).getUser().getId();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The dialog is created once and reused on later resumes.
		if (dialog == null) {
			dialog = new UILoadingDialog(getActivity());
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// Restarts paging so each resume reloads from offset 0 instead of appending to old rows.
		if (mdata != null || mdata.size() > 0) {
			mdata.clear();
			mStart = 0;
			mPage = 0;
		}
		startReqTask(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pc_product_all_buy_list,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mProBuyList = (XListView) view.findViewById(R.id.pro_buy_listview);
		mProBuyList.setXListViewListener(this);
		mAdapter = new ProBuyListAdapter(getActivity(), mdata,
				R.layout.layout_pc_product_buy_list_item);
		mProBuyList.setAdapter(mAdapter);

		mProBuyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertview,
					int position, long id) {
				// The position is shifted down by one before indexing the adapter, to allow for a
				// row ahead of the data rows.
				Order temData = mAdapter.getItem(position - 1);
				UIHelper.toOrderDetailActivity(mActivity,
						temData.getmOrderID());
			}
		});
		mHintText = (TextView) view.findViewById(R.id.my_order_buy_hint);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Re-requests with the current mStart and mEnd when a child started with request code 0
		// returns RESULT_OK.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			startReqTask(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void requestData() {
		RequestParam param = new RequestParam();
		HttpURL url = new HttpURL();

		url.setmBaseUrl("http://app.shop.example:8080//order/list");
		url.setmGetParamPrefix("userId").setmGetParamValues(
				String.valueOf(mUserId));
		url.setmGetParamPrefix("start").setmGetParamValues(
				String.valueOf(mStart));
		url.setmGetParamPrefix("end").setmGetParamValues(String.valueOf(mEnd));

		param.setmParserClassName(MyOrderBuyListParser.class.getName());

		param.setmHttpURL(url);
		RequestManager.getRequestData(getActivity(), creatReqSuccessListener(),
				createErrorListener(), param);
	}

	private Response.Listener<Object> creatReqSuccessListener() {
		return new Response.Listener<Object>() {
			@Override
			public void onResponse(Object obj) {
				AppLog.Logd(obj.toString());
				AppLog.Loge(" data success to load" + obj.toString());
				// Volley answers after the round trip, so views and the dialog are touched only
				// while the fragment still has an activity and is attached.
				if (AllOrderFragment.this.getActivity() != null
						&& !AllOrderFragment.this.isDetached()) {
					mLoadHandler
							.removeMessages(MSG_LOAD_DONE);
					mLoadHandler.sendEmptyMessage(MSG_LOAD_DONE);
					if (dialog != null) {
						dialog.dismiss();
					}
					ArrayList<Order> list = (ArrayList<Order>) obj;
					if (list.size() == 0 || list == null) {
						mHintText.setVisibility(View.VISIBLE);
					} else {
						mHintText.setVisibility(View.GONE);
						mProBuyList.setVisibility(View.VISIBLE);
					}
					// An offset of 0 means a first page, so leftover rows are dropped before
					// appending; later pages are appended.
					if (mStart == 0) {
						mdata.clear();
					}
					mdata.addAll(list);
					mAdapter.notifyDataSetChanged();
					mProBuyList.stopRefresh();
					mProBuyList.stopLoadMore();
					// A page shorter than DEFAULT_SIZE is taken as the last one; if DEFAULT_SIZE
					// is 10, a page of 7 rows disables load-more.
					if (list.size() < Constant.DEFAULT_SIZE) {
						mProBuyList.setPullLoadEnable(false);
					} else {
						mProBuyList.setPullLoadEnable(true);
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
				if (AllOrderFragment.this.getActivity() != null
						&& !AllOrderFragment.this.isDetached()) {
					mLoadHandler
							.removeMessages(MSG_LOAD_FAIL);
					mLoadHandler.sendEmptyMessage(MSG_LOAD_FAIL);
					if (dialog != null) {
						dialog.dismiss();
					}

					// On failure mdata is left as is; only the refresh and load-more states are
					// stopped so the list does not stay busy.
					mProBuyList.stopRefresh();
					mProBuyList.stopLoadMore();
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate on the same activity.
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onRefresh() {
		mStart = 0;
		mEnd = 10;
		mPage = 0;

		mdata.clear();
		requestData();
	}

	@Override
	public void onLoadMore() {
		// With mEnd at 10, the first load-more gives mPage 1 and mStart 10, and the second gives
		// mPage 2 and mStart 20.
		mPage++;
		mStart = mPage * mEnd;
		requestData();
	}

	/**
	 * 注册广播，收到刷新广播后重新加载订单列表
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.ACTION_NAME_fresh);
		// 注册广播
		mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 接收刷新广播，清空列表后重新请求
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter admits only this action, so this check only guards against other intents
			// reaching the receiver.
			if (action.equals(Constant.ACTION_NAME_fresh)) {
				mdata.clear();
				mPage = 0;
				mStart = 0;
				requestData();
			}
		}
	};

}
