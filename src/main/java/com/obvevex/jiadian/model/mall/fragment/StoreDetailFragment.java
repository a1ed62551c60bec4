/*
 * Shows a store's detail page: a header with name, logo and product count, a collect/uncollect
 * toggle, and a list of at most five hot goods. Each network call goes through requestData, which
 * picks one of four requests from mReqFlag. All replies arrive in one success listener, which
 * tells them apart by the parsed object's type. mReqFlag, mIsStore and mStoreId are shared between
 * the click handlers, requestData and that listener, so they must be set before each request and
 * read back in the reply. The first request fetches hot goods, and mStoreId stays 0 until a store
 * detail reply sets it.
 */
package com.obvevex.jiadian.model.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvevex.jiadian.model.home.activities.SearchActivity;
import com.obvevex.jiadian.model.home.adapter.CommonAdapter;
import com.obvevex.jiadian.model.home.adapter.ViewHolder;
import com.obvevex.jiadian.model.home.bean.SearchResult;
import com.obvevex.jiadian.model.home.parser.SearchResultParser;
import com.obvevex.jiadian.model.mall.bean.PostReqResult;
import com.obvevex.jiadian.model.mall.bean.StoreDetail;
import com.obvevex.jiadian.model.mall.parser.PostReqResultParser;
import com.obvevex.jiadian.model.mall.parser.StoreDetailParser;
import com.obvevex.jiadian.net.HttpURL;
import com.obvevex.jiadian.net.RequestManager;
import com.obvevex.jiadian.net.RequestParam;
import com.obvevex.jiadian.util.AppLog;
import com.obvevex.jiadian.util.Constant;
import com.dalmerel.common.ImageLoaderConfig;
import com.obvevex.jiadian.util.IntentBundleKey;
import com.obvevex.jiadian.util.SharePreferenceUtils;
import com.obvevex.jiadian.util.UIHelper;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.obvevex.jiadian.util.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmerel.R;

import java.util.ArrayList;

/**
 * 门店详情fragment
 */
public class StoreDetailFragment extends CommonFragment implements
		XListView.IXListViewListener {

	private Intent mIntent;
	/**
	 * Id of the store's owner, read from the launching intent; it goes into the detail URL path,
	 * the hot-goods query and the "more" search.
	 */
	private int mUserId;
	/**
	 * Id of the logged-in user; 0 means nobody is logged in, which blocks collecting and drops the
	 * userId parameter from the detail request.
	 */
	private int mLoginUserId = 0;
	/**
	 * Store id taken from the detail reply and sent as the id of collect and uncollect requests.
	 */
	private int mStoreId;
	/**
	 * Sent as the type parameter of collect and uncollect requests.
	 */
	private String mType;

	/**
	 * Selects the next request: 0 store detail, 1 hot goods, 2 collect, 3 uncollect; the success
	 * listener also reads it to see which collect call finished.
	 */
	private int mReqFlag = 1;
	/**
	 * Collected state from the server: 0 not collected, 1 collected; the collect click uses it to
	 * choose between collect and uncollect.
	 */
	private int mIsStore = 0;

	// 门店控件
	private TextView mStoreName;
	private ImageView mStoreImage;
	private TextView mStoreProCount;
	private TextView mAllCategory;
	private LinearLayout mCollectLayout, mContactLayout;
	private TextView mCollectCellText, mContactCellText;
	private ImageView mCollectCellImage, mContactCellImage;

	// 热卖商品列表
	private RelativeLayout mHotGoodsHeader;
	private XListView mHotGoodsListView;
	private CommonAdapter<SearchResult> mHotListAdapter;

	private StoreDetail mdata;
	/**
	 * Backing list shared with mHotListAdapter; replies are appended to it, never replaced.
	 */
	private ArrayList<SearchResult> mdataHotList = new ArrayList<SearchResult>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The user id comes from the hosting activity's intent, so this fragment relies on that
		// activity being launched with a "userId" extra; a missing extra gives 0.
		mIntent = getActivity().getIntent();
		mUserId = mIntent.getIntExtra("userId", 0);
		if (SharePreferenceUtils.getInstance(getActivity()).getUser() != null) {
			mLoginUserId = SharePreferenceUtils.getInstance(getActivity())
					.getUser().getId();
		}

		mType = "dianpu";
		// mReqFlag starts at 1, so this first requestData call fetches hot goods and then sets the
		// flag to 0, so the following call fetches the store detail.
		startReqTask(this);
		requestData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_store_detail, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initFragmentHeader(view);
		initStoreHeader(view);
		initHotGoodsLayout(view);
	}

	private void initFragmentHeader(View view) {
		setTitleText(R.string.store_detail);
		setLeftHeadIcon(Constant.HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG);
	}

	private void initStoreHeader(View view) {
		mStoreName = (TextView) view.findViewById(com.obvevex.jiadian.R.id.store_name);
		mStoreImage = (ImageView) view.findViewById(com.obvevex.jiadian.R.id.store_image);
		RelativeLayout.LayoutParams mImgParams = (RelativeLayout.LayoutParams) mStoreImage
				.getLayoutParams();
		// The logo is a square 22% of screen width, truncated to int; on a 1080-pixel screen that
		// is 237 by 237.
		mImgParams.width = (int) (Constant.SCREEN_WIDTH * 0.22);
		mImgParams.height = mImgParams.width;
		mStoreImage.setLayoutParams(mImgParams);
		mStoreProCount = (TextView) view.findViewById(com.obvevex.jiadian.R.id.store_pro_sum);
		mAllCategory = (TextView) view.findViewById(com.obvevex.jiadian.R.id.store_all_category);
		mAllCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.toChooseCategoryActivity(StoreDetailFragment.this,
						mdata);
			}
		});

		mCollectLayout = (LinearLayout) view
				.findViewById(com.obvevex.jiadian.R.id.store_collect_layout);
		mCollectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SharePreferenceUtils.getInstance(getActivity()).getUser() != null) mLoginUserId = SharePreferenceUtils.getInstance(getActivity()).getUser().getId(); // 登录回来后
				// With a user logged in, the current mIsStore picks the action; otherwise a toast
				// asks for login and the login screen opens.
				if (mLoginUserId != 0) {
					if (mIsStore == 0) {
						collect();
					} else if (mIsStore == 1) {
						unCollect();
					}
				} else {
					Toast.makeText(getActivity(), R.string.login_first,
							Toast.LENGTH_SHORT).show();
					UIHelper.toLoginActivity(getActivity());
				}
			}
		});

		mCollectCellText = (TextView) mCollectLayout
				.findViewById(com.obvevex.jiadian.R.id.cell_name);
		mCollectCellText.setText(R.string.collect_store);
		mCollectCellImage = (ImageView) mCollectLayout
				.findViewById(com.obvevex.jiadian.R.id.cell_image);
		mCollectCellImage
				.setImageResource(com.obvevex.jiadian.R.drawable.ic_collect_store);

		mContactLayout = (LinearLayout) view
				.findViewById(com.obvevex.jiadian.R.id.store_contact_layout);
		mContactLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mContactCellText = (TextView) mContactLayout
				.findViewById(com.obvevex.jiadian.R.id.cell_name);
		mContactCellText.setText(R.string.contact_service);
		mContactCellImage = (ImageView) mContactLayout
				.findViewById(com.obvevex.jiadian.R.id.cell_image);
		mContactCellImage
				.setImageResource(com.obvevex.jiadian.R.drawable.ic_contact_service);
	}

	private void initHotGoodsLayout(View view) {
		mHotGoodsHeader = (RelativeLayout) view
				.findViewById(com.obvevex.jiadian.R.id.store_hot_goods_header);
		TextView mHotGoodsHeaderTitle = (TextView) mHotGoodsHeader
				.findViewById(com.obvevex.jiadian.R.id.home_module_name);
		mHotGoodsHeaderTitle.setText(R.string.hot_goods);
		TextView mHotGoodsHeaderMore = (TextView) mHotGoodsHeader
				.findViewById(com.obvevex.jiadian.R.id.home_module_more);
		mHotGoodsHeaderMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SearchActivity.class);
				// Flag 4 plus the store's userId tells SearchActivity what to list.
				intent.putExtra(IntentBundleKey.FLAG, 4);
				intent.putExtra("userId", mUserId);
				startActivity(intent);
			}
		});
		mHotGoodsListView = (XListView) view
				.findViewById(com.obvevex.jiadian.R.id.store_hot_goods_listview);
		// 设置刷新模式
		mHotGoodsListView.setPullRefreshEnable(false);
		// Both pull-to-refresh and load-more are turned off, which is why onRefresh and onLoadMore
		// are empty.
		mHotGoodsListView.setPullLoadEnable(false);
		// 设置adapter
		mHotListAdapter = new CommonAdapter<SearchResult>(getActivity(),
				mdataHotList, R.layout.item_search_result) {
			@Override
			public void convert(ViewHolder holder, SearchResult item,
					int position) {
				// Fills one hot-goods row: name, price formatted through a string resource, sales
				// count, and an image whose size is set here for each row.
				holder.setText(com.obvevex.jiadian.R.id.search_result_name, item.getmName());
				holder.setText(
						com.obvevex.jiadian.R.id.search_result_price,
						String.format(getResources().getString(
								R.string.search_result_price), item.getmPrice()));
				holder.setText(com.obvevex.jiadian.R.id.search_result_count,
						String.valueOf(item.getmSum()));

				ImageView mResultImage = (ImageView) holder
						.getView(com.obvevex.jiadian.R.id.search_result_image);
				RelativeLayout.LayoutParams imageParam = (RelativeLayout.LayoutParams) mResultImage
						.getLayoutParams();

				// Row images are square at a quarter of screen width, e.g. 270 by 270 on a
				// 1080-pixel screen.
				imageParam.width = Constant.SCREEN_WIDTH / 4;
				imageParam.height = imageParam.width;
				mResultImage.setLayoutParams(imageParam);

				ImageLoader.getInstance().displayImage(item.getmImage(),
						mResultImage, ImageLoaderConfig.mHallIconLoaderOptions);
			}
		};
		mHotGoodsListView.setAdapter(mHotListAdapter);
		// 设置监听
		mHotGoodsListView.setXListViewListener(this);
		mHotGoodsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						// 列表带有头部，位置需减一
						SearchResult item = mHotListAdapter.getItem(position - 1);

						// Opens the product page with the tapped item's id.
						UIHelper.toProductInfoActivity(
								StoreDetailFragment.this, item.getmId());
					}
				});
	}

	@Override
	public void requestData() {
		// Each call builds a fresh URL and parameter set, so nothing carries over from the last
		// request. The branch chosen by mReqFlag fixes the endpoint, parser and method, and the
		// chosen parser decides which object type the success listener gets.
		HttpURL url = new HttpURL();

		RequestParam param = new RequestParam();
		// 请求门店详情
		if (mReqFlag == 0) {
			// The store is addressed by its owner's id in the path, not by mStoreId.
			url.setmBaseUrl("http://app.shop.example:8080//shop/" + mUserId);
			// The viewer's id is sent only when logged in.
			if (mLoginUserId != 0) {
				url.setmGetParamPrefix("userId").setmGetParamValues(
						String.valueOf(mLoginUserId));
			}

			param.setmHttpURL(url);
			param.setmParserClassName(StoreDetailParser.class.getName());

			// Setting the flag back to 1 means calls keep alternating between detail and hot
			// goods.
			mReqFlag = 1;
		}
		// 请求门店热卖商品
		else if (mReqFlag == 1) {

			// Hot goods are queried by the store owner's userId.
			url.setmBaseUrl("http://app.shop.example:8080//goods/list");
			url.setmGetParamPrefix("userId").setmGetParamValues(
					String.valueOf(mUserId));
			param.setmHttpURL(url);
			param.setmParserClassName(SearchResultParser.class.getName());

			// Points the next call at the store detail.
			mReqFlag = 0;
		}
		// 收藏门店
		else if (mReqFlag == 2) {
			// The flag is left at 2 so the success listener can tell a collect reply from an
			// uncollect one.
			url.setmBaseUrl("http://app.shop.example:8080//user/favour/do");
			url.setmGetParamPrefix("userId").setmGetParamValues(
					String.valueOf(mLoginUserId));
			url.setmGetParamPrefix("type").setmGetParamValues(mType);
			url.setmGetParamPrefix("id").setmGetParamValues(
					String.valueOf(mStoreId));

			param.setmParserClassName(PostReqResultParser.class.getName());
			param.setmHttpURL(url);
			// Collect and uncollect are sent as POST, still with their parameters on the URL.
			param.setPostRequestMethod();
		}
		// 取消收藏门店
		else if (mReqFlag == 3) {
			url.setmBaseUrl("http://app.shop.example:8080//user/favour/undo");
			url.setmGetParamPrefix("userId").setmGetParamValues(
					String.valueOf(mLoginUserId));
			url.setmGetParamPrefix("type").setmGetParamValues(mType);
			url.setmGetParamPrefix("id").setmGetParamValues(
					String.valueOf(mStoreId));

			param.setmParserClassName(PostReqResultParser.class.getName());
			param.setmHttpURL(url);
			param.setPostRequestMethod();
		}

		// Each request gets new success and error listeners; both call back on this fragment.
		RequestManager.getRequestData(getActivity(),
				creatReqSuccessListener(), createErrorListener(), param);
	}

	/**
	 * Called by the list's pull-to-refresh; stays idle here since that mode is off.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * One listener serves every request, branching on the parsed type: StoreDetail fills the
	 * header, an ArrayList fills the hot list, and PostReqResult reports a collect or uncollect.
	 */
	private Response.Listener<Object> creatReqSuccessListener() {
		return new Response.Listener<Object>() {
			@Override
			public void onResponse(Object obj) {
				AppLog.Logd(obj.toString());
				AppLog.Loge(" data success to load"
								+ obj.toString());
				// 防止activity销毁或者fragment脱离activity时消息队列仍处理数据导致崩溃
				if (getActivity() == null || isDetached()) {
					return;
				}

				// Removing any queued MSG_LOAD_DONE before sending keeps one pending at a time for
				// mLoadHandler.
				mLoadHandler.removeMessages(MSG_LOAD_DONE);
				mLoadHandler.sendEmptyMessage(MSG_LOAD_DONE);

				// The store detail reply also sets mStoreId and mIsStore, which later collect
				// clicks depend on.
				if (obj instanceof StoreDetail) {
					mdata = (StoreDetail) obj;

					mStoreName.setText(mdata.getmName());
					ImageLoader.getInstance().displayImage(mdata.getmLogo(),
							mStoreImage, ImageLoaderConfig.mHallIconLoaderOptions);
					mStoreProCount.setText(String.format(getResources()
							.getString(R.string.store_pro_count),
							String.valueOf(mdata.getmGoodsCount())));
					mStoreId = mdata.getmId();
					// Values other than 0 or 1 leave the label unchanged.
					mIsStore = mdata.getmIsStore();
					if (mIsStore == 0) {
						mCollectCellText.setText(getResources().getString(
								R.string.collect_store));
					} else if (mIsStore == 1) {
						mCollectCellText
								.setText(getResources().getString(
										R.string.product_store_already));
					}
				} else if (obj instanceof ArrayList<?>) {
					@SuppressWarnings("unchecked")
					// 只取前5条数据显示即可
					ArrayList<SearchResult> mdata = (ArrayList<SearchResult>) obj;
					// Only the first five are kept: with 8 results, items 0 to 4 are appended and
					// the rest dropped.
					if (mdata.size() > 5) {
						mdataHotList.addAll(mdata.subList(0, 5));
					} else {
						mdataHotList.addAll(mdata);
					}
					mHotListAdapter.notifyDataSetChanged();
				} else if (obj instanceof PostReqResult) {
					PostReqResult result = (PostReqResult) obj;

					Toast.makeText(getActivity(), result.getmMessage(),
							Toast.LENGTH_SHORT).show();
					// The server message is toasted in every case, but state changes only on code
					// 0.
					if (result.getmCode() == 0) {
						// mReqFlag still holds 2 or 3 from collect or unCollect, since those
						// branches in requestData do not reset it; that value decides which way
						// the state flips.
						switch (mReqFlag) {
						case 2:
							mIsStore = 1;
							mCollectCellText.setText(getResources().getString(
									R.string.product_store_already));
							break;
						case 3:
							mIsStore = 0;
							mCollectCellText.setText(getResources().getString(
									R.string.collect_store));
							break;
						}
					}
				}

			}
		};
	}

	/**
	 * Logs the failure even when detached, and only then guards before telling mLoadHandler that
	 * loading failed.
	 */
	private Response.ErrorListener createErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppLog.Loge(" data failed to load"
								+ error.getMessage());
				// 防止activity销毁或者fragment脱离activity时消息队列仍处理数据导致崩溃
				if (getActivity() == null || isDetached()) {
					return;
				}
				mLoadHandler.removeMessages(MSG_LOAD_FAIL);
				mLoadHandler.sendEmptyMessage(MSG_LOAD_FAIL);
			}
		};
	}

	/**
	 * Sets flag 2 before requestData so it builds the collect request and the reply updates the
	 * label to collected.
	 */
	private void collect() {
		mReqFlag = 2;
		requestData();
	}

	/**
	 * Sets flag 3 so requestData sends the uncollect request and a code-0 reply resets mIsStore to
	 * 0.
	 */
	private void unCollect() {
		mReqFlag = 3;
		requestData();
	}
}
