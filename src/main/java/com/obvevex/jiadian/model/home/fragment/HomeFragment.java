/*
 * Builds the home screen: a red header, three ways into SearchActivity, an order-process banner
 * whose height follows the screen width, a recommended-brand grid and a hot-category grid.
 * onCreate fills the two grid lists from hard-coded values and starts a Baidu location client.
 * onViewCreated then looks up the views and creates adapters over those same list objects, so the
 * data is already there when the grids are built. Each location result stores the reported
 * province in shared preferences, and onDestroy stops the client. A category tap reads a class ID
 * from a list that is kept index-aligned with the category list.
 */
package com.obvevex.jiadian.model.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obvevex.jiadian.bean.User;
import com.obvevex.jiadian.model.home.activities.SearchActivity;
import com.obvevex.jiadian.model.home.adapter.CommonAdapter;
import com.obvevex.jiadian.model.home.adapter.ViewHolder;
import com.obvevex.jiadian.model.home.bean.Brand;
import com.obvevex.jiadian.model.home.bean.HomeCategory;
import com.obvevex.jiadian.util.AppLog;
import com.obvevex.jiadian.util.Constant;
import com.obvevex.jiadian.util.IntentBundleKey;
import com.obvevex.jiadian.util.SharePreferenceUtils;
import com.obvevex.jiadian.util.UIHelper;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.dalmerel.jdq.NoScrollGridView;
import com.dalmerel.R;

import java.util.ArrayList;

/**
 * 首页fragment
 * 
 * @ClassName: HomeFragment
 * 
 */
public class HomeFragment extends CommonFragment {
	private RelativeLayout mHeaderLayout; // 头部背景层
	private LinearLayout mSearchLayout; // 种类搜索层
	private ImageView mSearchBtn; // 搜索按钮
	private LinearLayout mOrderProcessLayout; // 订单流程图片层
	private TextView mBrandModuleName; // 品牌模块名字
	private TextView mBrandModuleMore; // 品牌模块更多
	private NoScrollGridView mBrandGrid; // 推荐品牌GridView
	private CommonAdapter<Brand> mBrandGridAdapter; // 推荐品牌GridView适配器
	/**
	 * Filled by initData from onCreate and handed to mBrandGridAdapter; a tap on an entry opens a
	 * store only if its mId is non-zero.
	 */
	private ArrayList<Brand> mdataBrandGrid = new ArrayList<Brand>(); // 推荐品牌GridView数据
	private TextView mCategoryModuleName; // 分类模块名字
	private TextView mCategoryModuleMore; // 分类模块更多
	private NoScrollGridView mCategoryGrid; // 分类GridView
	private CommonAdapter<HomeCategory> mCategoryGridAdapter; // 分类GridView适配器
	private ArrayList<HomeCategory> mdataCategoryGrid = new ArrayList<HomeCategory>(); // 分类GridView数据
	/**
	 * Must stay index-aligned with mdataCategoryGrid. The category click reads the ID at the
	 * tapped position, so adding a category without its ID shifts or overruns the lookup.
	 */
	private ArrayList<String> mdataCategoryID = new ArrayList<String>();// 分类和ID对应数据
	private LocationClient mLocationClient; // 百度定位, onDestroy 里停止

	/**
	 * The lists are filled here rather than in onViewCreated because onCreate runs once per
	 * fragment instance, while the view can be rebuilt; appending again on each rebuild would
	 * duplicate every item.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化假数据
		initData();
		// 初始化定位
		initMyLocation();
		// Sends MSG_LOAD_DONE to the inherited mLoadHandler five seconds after creation; what it
		// does is up to that handler.
		mLoadHandler.sendEmptyMessageDelayed(MSG_LOAD_DONE, 5 * 1000);
	}

	@Override
	public void onDestroy() {
		// 停止定位: 不再每秒定位, 也不再回调已离开的 fragment
		mLocationClient.stop();
		super.onDestroy();
	}

	/**
	 * Inflates the shared loading_layout. Every id looked up in onViewCreated (fragment_common,
	 * home_search_layout, both grids and module headers) must exist in it, or the lookups return
	 * null and the casts and calls that follow fail.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.loading_layout, container, false);
		return view;
	}

	/**
	 * Each init step finds its own views from the inflated root and stores them in fields, so the
	 * steps do not depend on one another's results.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 头部
		initHeader(view);
		// 搜索层
		initSearchLayout(view);
		// 订单流程图
		initProcess(view);
		// 品牌模块
		initBrandModule(view);
		// 分类模块
		initHotCategory(view);
	}

	/**
	 * 设置头部
	 * 
	 * @param view
	 */
	private void initHeader(View view) {
		// 设置头部背景颜色
		mHeaderLayout = (RelativeLayout) ((LinearLayout) view
				.findViewById(com.obvevex.jiadian.R.id.fragment_common))
				.findViewById(com.obvevex.jiadian.R.id.fragment_header);
		// The header is found in two steps, fragment_common and then fragment_header inside it. It
		// is painted red to match the backgrounds given to both icons below.
		mHeaderLayout.setBackgroundColor(getResources().getColor(com.obvevex.jiadian.R.color.red));
		// 左侧图标
		setLeftHeadIcon(com.obvevex.jiadian.R.drawable.logo, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 左侧图标点击事件

			}

		});
		// 改变左侧图标样式（位置，背景）
		ImageView mLeftImage = (ImageView) mHeaderLayout
				.findViewById(com.obvevex.jiadian.R.id.header_left_icon);
		// The left icon's parent is a LinearLayout, so its params are cast to
		// LinearLayout.LayoutParams; gravity and the 15 px left margin (pixels, not dp) only apply
		// under that parent.
		LinearLayout.LayoutParams mLeftImageParams = (LayoutParams) mLeftImage
				.getLayoutParams();
		mLeftImageParams.width = LayoutParams.WRAP_CONTENT;
		mLeftImageParams.height = LayoutParams.WRAP_CONTENT;
		mLeftImageParams.gravity = Gravity.CENTER_VERTICAL;
		mLeftImageParams.leftMargin = 15;
		mLeftImage.setLayoutParams(mLeftImageParams);
		mLeftImage.setBackgroundColor(getResources().getColor(com.obvevex.jiadian.R.color.red));
		// 改变右侧图标样式（位置，背景）
		ImageView mRightImage = (ImageView) mHeaderLayout
				.findViewById(com.obvevex.jiadian.R.id.header_right_more);
		// The right icon sits in a RelativeLayout, so it takes RelativeLayout.LayoutParams and is
		// centred vertically through a rule instead of gravity.
		RelativeLayout.LayoutParams mRightImageParams = (RelativeLayout.LayoutParams) mRightImage
				.getLayoutParams();
		mRightImageParams.width = LayoutParams.WRAP_CONTENT;
		mRightImageParams.height = LayoutParams.WRAP_CONTENT;
		mRightImageParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		mRightImage.setLayoutParams(mRightImageParams);
		mRightImage.setBackgroundColor(getResources().getColor(com.obvevex.jiadian.R.color.red));
		// 右侧图标
		setRightMoreIcon(com.obvevex.jiadian.R.drawable.header_right_image);
	}

	/**
	 * 登录验证
	 * 
	 * @return
	 */
	private boolean authLogin() {
		// Counts as logged in only when a stored User exists and its id is positive; a null user,
		// or an id of 0 or below, returns false.
		User user = SharePreferenceUtils.getInstance(getActivity()).getUser();
		if (user != null && user.getId() > 0) { // 用户已登录
			return true;
		}
		return false;
	}

	/**
	 * 设置搜索层
	 * 
	 * @param view
	 */
	private void initSearchLayout(View view) {
		// 搜索层
		mSearchLayout = (LinearLayout) view
				.findViewById(com.obvevex.jiadian.R.id.home_search_layout);
		// 搜品牌
		TextView mBrandEdit = (TextView) view
				.findViewById(com.obvevex.jiadian.R.id.home_edit_brand);
		// The brand and model fields are TextViews used as buttons: a tap opens SearchActivity
		// rather than taking input on this screen.
		mBrandEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);// 跳转到搜索
				// 默认搜索项为品牌
				intent.putExtra(IntentBundleKey.FLAG, 0);
				startActivity(intent);
			}
		});
		// 搜型号
		TextView mModelEdit = (TextView) view
				.findViewById(com.obvevex.jiadian.R.id.home_edit_model);
		// Also passes FLAG 0, so the model field opens SearchActivity in the same mode as the
		// brand field.
		mModelEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);// 跳转到搜索
				intent.putExtra(IntentBundleKey.FLAG, 0);
				startActivity(intent);
			}
		});
		// 搜索按钮
		mSearchBtn = (ImageView) mSearchLayout
				.findViewById(com.obvevex.jiadian.R.id.home_search_btn);
		// FLAG picks the search mode SearchActivity opens with: all three entry points here pass
		// 0, and the category grid passes 1.
		mSearchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);// 跳转到搜索
				// 默认搜索项为品牌
				intent.putExtra(IntentBundleKey.FLAG, 0);
				startActivity(intent);
			}
		});
	}

	/**
	 * 设置订购流程图
	 * 
	 * @param view
	 */
	private void initProcess(View view) {
		mOrderProcessLayout = (LinearLayout) view
				.findViewById(com.obvevex.jiadian.R.id.order_process_layout);
		LayoutParams processParams = (LayoutParams) mOrderProcessLayout
				.getLayoutParams();
		// The height is 71.5% of the screen width, so the banner keeps its shape on any screen:
		// with SCREEN_WIDTH 1080 it is 772.2, truncated to 772 px by the cast.
		processParams.height = (int) (Constant.SCREEN_WIDTH * 0.715);
		mOrderProcessLayout.setLayoutParams(processParams);
	}

	/**
	 * 设置推荐品牌模块
	 * 
	 * @param view
	 */
	private void initBrandModule(View view) {
		RelativeLayout mBrandModuleHeader = (RelativeLayout) view
				.findViewById(com.obvevex.jiadian.R.id.brand_module_header);
		// The brand and category module headers reuse the same child ids (home_module_name,
		// home_module_more), so each must be looked up inside its own header, not from the root
		// view.
		mBrandModuleName = (TextView) mBrandModuleHeader
				.findViewById(com.obvevex.jiadian.R.id.home_module_name);
		mBrandModuleName.setText(R.string.recommended_brand);
		mBrandModuleMore = (TextView) mBrandModuleHeader
				.findViewById(com.obvevex.jiadian.R.id.home_module_more);
		mBrandModuleMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// 跳转到推荐品牌Fragment页面
				UIHelper.toRecommendBrandActivity(HomeFragment.this);
			}
		});
		mBrandGrid = (NoScrollGridView) view
				.findViewById(com.obvevex.jiadian.R.id.home_brand_grid);
		// convert runs for each visible cell with the brand at that position, and the grid's click
		// handler reads items back from this adapter by position.
		mBrandGridAdapter = new CommonAdapter<Brand>(getActivity(),
				mdataBrandGrid, R.layout.item_layout_home_brand) {

			@Override
			public void convert(ViewHolder holder, final Brand item, int position) {
				LinearLayout view = (LinearLayout) holder
						.getView(com.obvevex.jiadian.R.id.item_layout_home_brand);
				ImageView mBrandImage = (ImageView) holder.getView(com.obvevex.jiadian.R.id.item_home_brand);
				LinearLayout.LayoutParams ImageParams = (LayoutParams) mBrandImage
						.getLayoutParams();
				// Each brand image is a square at 85% of a quarter of the screen width: with
				// SCREEN_WIDTH 1080, 1080 / 4 = 270, times 0.85 = 229.5, truncated to 229 px.
				ImageParams.width = (int) ((Constant.SCREEN_WIDTH / 4) * 0.85);
				ImageParams.height = ImageParams.width;
				mBrandImage.setLayoutParams(ImageParams);
				mBrandImage.setImageResource(item.getmImage());
			}
		};
		mBrandGrid.setAdapter(mBrandGridAdapter);
		mBrandGrid.setOnItemClickListener(new OnItemClickListener() {

			// An mId of 0 means there is no store to open: the tap shows the store_not_use toast
			// instead of the store detail page.
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				// 跳转到商家详情页面
				if (mBrandGridAdapter.getItem(position).getmId() != 0) {
					UIHelper.toStoreDetailActivity(HomeFragment.this,
							mBrandGridAdapter.getItem(position).getmId());
				} else {
					Toast.makeText(getActivity(), R.string.store_not_use, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}

	/**
	 * 设置热门分类模块
	 * 
	 * @param view
	 */
	private void initHotCategory(View view) {
		RelativeLayout mHotCategoryHeader = (RelativeLayout) view
				.findViewById(com.obvevex.jiadian.R.id.category_module_header);
		mCategoryModuleName = (TextView) mHotCategoryHeader
				.findViewById(com.obvevex.jiadian.R.id.home_module_name);
		mCategoryModuleName.setText(R.string.hot_category);
		mCategoryModuleMore = (TextView) mHotCategoryHeader
				.findViewById(com.obvevex.jiadian.R.id.home_module_more);
		// The category module's "more" opens the mall home page rather than a list of categories.
		mCategoryModuleMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// 跳转到分类搜索（商城首页）页面
				UIHelper.toMallHomeActivity(HomeFragment.this);
			}
		});
		mCategoryGrid = (NoScrollGridView) view
				.findViewById(com.obvevex.jiadian.R.id.home_category_grid);
		mCategoryGridAdapter = new CommonAdapter<HomeCategory>(getActivity(),
				mdataCategoryGrid, R.layout.item_layout_home_category) {

			@Override
			public void convert(ViewHolder holder, HomeCategory item,
					int position) {
				RelativeLayout view = (RelativeLayout) holder
						.getView(com.obvevex.jiadian.R.id.item_layout_home_category);
				// Name and content come straight from the HomeCategory; the image's size and
				// resource are set below.
				holder.setText(com.obvevex.jiadian.R.id.category_name, item.getmCategoryName());
				holder.setText(com.obvevex.jiadian.R.id.category_content,
						item.getmCategoryContent());
				ImageView mCategoryImage = (ImageView) holder
						.getView(com.obvevex.jiadian.R.id.category_image);
				RelativeLayout.LayoutParams ImageParams = (RelativeLayout.LayoutParams) mCategoryImage
						.getLayoutParams();
				// The category image is a square, half of half the screen width: with SCREEN_WIDTH
				// 1080, 1080 / 2 = 540, times 0.5 = 270 px.
				ImageParams.width = (int) ((Constant.SCREEN_WIDTH / 2) * 0.5);
				ImageParams.height = ImageParams.width;
				mCategoryImage.setLayoutParams(ImageParams);
				mCategoryImage.setImageResource(item.getmCategoryImage());
			}
		};
		mCategoryGrid.setAdapter(mCategoryGridAdapter);
		mCategoryGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);// 跳转到搜索
				// 默认搜索项为分类
				intent.putExtra(IntentBundleKey.FLAG, 1);
				// The ID is read by grid position from mdataCategoryID, so it is right only while
				// that list matches mdataCategoryGrid entry for entry. For example, position 0
				// sends "1098" for 大家电.
				intent.putExtra(IntentBundleKey.CLASSID, mdataCategoryID.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * Left empty: this screen fetches nothing and shows only what initData adds.
	 */
	@Override
	public void requestData() {
	}

	/**
	 * 初始化品牌和分类假数据
	 */
	private void initData() {
		// Appends to the lists without clearing them, so it must run once per fragment instance; a
		// second call would duplicate every brand and category.
		Brand mBrand1 = new Brand();
		mBrand1.setmId(8785);
		mBrand1.setmImage(com.obvevex.jiadian.R.drawable.brand_example);
		mdataBrandGrid.add(mBrand1);
		Brand mBrand2 = new Brand();
		mBrand2.setmId(8786);
		mBrand2.setmImage(com.obvevex.jiadian.R.drawable.brand_sanyang);
		mdataBrandGrid.add(mBrand2);
		Brand mBrand3 = new Brand();
		mBrand3.setmId(8953);
		mBrand3.setmImage(com.obvevex.jiadian.R.drawable.brand_xiaotiane);
		mdataBrandGrid.add(mBrand3);
		// The fourth brand gets an image but no setmId call, so its id is whatever Brand starts
		// with, and a tap on it opens a store only if that value is non-zero.
		Brand mBrand4 = new Brand();
		mBrand4.setmImage(com.obvevex.jiadian.R.drawable.brand_meidi);
		mdataBrandGrid.add(mBrand4);

		// Each category add is followed at once by its ID add, which keeps mdataCategoryID aligned
		// with mdataCategoryGrid for the click handler.
		HomeCategory mHomeCategory1 = new HomeCategory();
		mHomeCategory1.setmCategoryName("大家电");
		mHomeCategory1.setmCategoryContent("电视冰洗空调");
		mHomeCategory1.setmCategoryImage(com.obvevex.jiadian.R.drawable.big_appliance);
		mdataCategoryGrid.add(mHomeCategory1);
		mdataCategoryID.add("1098");
		HomeCategory mHomeCategory2 = new HomeCategory();
		mHomeCategory2.setmCategoryName("厨卫电器");
		mHomeCategory2.setmCategoryContent("厨卫生活电器");
		mHomeCategory2.setmCategoryImage(com.obvevex.jiadian.R.drawable.kitchen_appliance);
		mdataCategoryGrid.add(mHomeCategory2);
		mdataCategoryID.add("1099");
		HomeCategory mHomeCategory3 = new HomeCategory();
		mHomeCategory3.setmCategoryName("生活电器");
		mHomeCategory3.setmCategoryContent("电视冰洗空调");
		mHomeCategory3.setmCategoryImage(com.obvevex.jiadian.R.drawable.living_appliance);
		mdataCategoryGrid.add(mHomeCategory3);
		mdataCategoryID.add("1100");
		HomeCategory mHomeCategory4 = new HomeCategory();
		mHomeCategory4.setmCategoryName("个人护理");
		mHomeCategory4.setmCategoryContent("厨卫生活电器");
		mHomeCategory4.setmCategoryImage(com.obvevex.jiadian.R.drawable.personal_appliance);
		mdataCategoryGrid.add(mHomeCategory4);
		mdataCategoryID.add("1101");
		HomeCategory mHomeCategory5 = new HomeCategory();
		mHomeCategory5.setmCategoryName("健康电器");
		mHomeCategory5.setmCategoryContent("电视冰洗空调");
		mHomeCategory5.setmCategoryImage(com.obvevex.jiadian.R.drawable.health_appliance);
		mdataCategoryGrid.add(mHomeCategory5);
		mdataCategoryID.add("1102");
		HomeCategory mHomeCategory6 = new HomeCategory();
		mHomeCategory6.setmCategoryName("电脑手机数码");
		mHomeCategory6.setmCategoryContent("电视冰洗空调");
		mHomeCategory6.setmCategoryImage(com.obvevex.jiadian.R.drawable.phone_appliance);
		mdataCategoryGrid.add(mHomeCategory6);
		mdataCategoryID.add("1103");
	}
	
	/**
	 * 初始化百度定位
	 */
	private void initMyLocation() {
		// Runs from onCreate, where getActivity() is already attached; the client is kept in
		// mLocationClient so that onDestroy can stop it.
		mLocationClient = new LocationClient(getActivity());
		// 注册监听函数
		MyLocationListener mMyLocationListener = new MyLocationListener();
		// The listener is an inner-class instance, so its callbacks can reach this fragment's
		// getActivity() to store the province.
		mLocationClient.registerLocationListener(mMyLocationListener);
		// 定位参数设置
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开GPS
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		// With a 1000 ms span the client keeps reporting about once a second until onDestroy stops
		// it, and each report overwrites the saved province.
		option.setScanSpan(1000);// 设置发起定位请求的间隔(ms)
		option.setIsNeedAddress(true);// 需要地址信息
		mLocationClient.setLocOption(option);
		// 启动定位
		mLocationClient.start();
		mLocationClient.requestLocation();
	}
	
	/**
	 * Receives each location result from the client set up in initMyLocation.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result is skipped, so the province saved earlier stays in preferences.
			if (location != null) {
				// 获取省份
				AppLog.Logd("location", location.getProvince());
				SharePreferenceUtils.getInstance(getActivity())
						.saveProvince(location.getProvince());
			}
		}

	}
}
