/*
 * Lets the user pick a colour and a specification for one product, set a quantity, and then either
 * open the order screen or add the item to the shopping cart. onCreate reads the product detail
 * from the host activity's intent and fills the colour list, the spec list and the colour-spec
 * stock table. onViewCreated builds the header, the product card, both selection grids, the
 * quantity widget and the buttons. Grid clicks keep at most one selected colour and one selected
 * spec and update mStoreCount, which the quantity watcher and every purchase button check against.
 * The add button builds an XML goods string in mGoods, and requestData posts it as the cart
 * request.
 */
package com.obvevex.jiadian.model.mall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvevex.jiadian.model.home.adapter.CommonAdapter;
import com.obvevex.jiadian.model.home.adapter.ViewHolder;
import com.obvevex.jiadian.model.mall.bean.ColorItem;
import com.obvevex.jiadian.model.mall.bean.GuigeItem;
import com.obvevex.jiadian.model.mall.bean.PostReqResult;
import com.obvevex.jiadian.model.mall.bean.Product;
import com.obvevex.jiadian.model.mall.bean.ProductDetail;
import com.obvevex.jiadian.model.mall.bean.YsggItem;
import com.obvevex.jiadian.model.mall.parser.PostReqResultParser;
import com.obvevex.jiadian.model.shopcar.activities.SubmitMyOrderActivity;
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
import com.dalmerel.jdq.NoScrollGridView;
import com.obvevex.jiadian.util.view.ProductUpdateView;
import com.obvevex.jiadian.util.view.UILoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmerel.R;

import java.util.ArrayList;
import java.util.UUID;

public class ProductSpecFragment extends CommonFragment implements ProductUpdateView.ShopCallBack {

	private RelativeLayout mProductInfoLayout;

	private LinearLayout mSpecColorLayout;

	private LinearLayout mSpecPlanLayout;

	private CommonAdapter<ColorItem> mColorGridAdapter;// 颜色

	private CommonAdapter<GuigeItem> mPlanGridAdapter;// 规格

	private ArrayList<ColorItem> mdataColor = new ArrayList<ColorItem>();

	private ArrayList<GuigeItem> mdataGuige = new ArrayList<GuigeItem>();

	private ArrayList<ColorItem> mSelectedColor = new ArrayList<ColorItem>();//选择的颜色

	private ArrayList<GuigeItem> mSelectedGuige = new ArrayList<GuigeItem>();//选择的规格

	/**
	 * Stock per colour-spec pair; a pair is matched by both its cm id and its ys id.
	 */
	private ArrayList<YsggItem> mYsGuigeList = new ArrayList<YsggItem>();//颜色规格列表

	private ProductDetail mDetail;

	private TextView mStoreText;//库存

	private TextView mProductPrice;//商品价格

	/**
	 * Stock for the current choice; it starts from the detail's total count and is replaced after
	 * grid clicks.
	 */
	private int mStoreCount = 0;

	private ProductUpdateView mProductUpdateView;

	private Product mProduct;

	/**
	 * XML sent as the "goods" parameter by requestData; it is built when the add button is
	 * clicked.
	 */
	private String mGoods = "";//商品字符串

	private int mNum = 0;//商品数量

	/**
	 * Spec id put in the goods XML; the spec adapter's getItem overwrites it, so it holds the id
	 * of the last spec fetched, not only a selected one.
	 */
	private String mCmId;//规格id

	/**
	 * Colour id put in the goods XML; the colour adapter's getItem overwrites it in the same way
	 * as mCmId.
	 */
	private String mYsId;//颜色id

	/**
	 * Copied from mProduct's type in onCreate; initProduct sets that type to 1, so "have" is the
	 * value written to the goods XML.
	 */
	private int m_goodsType;

	/**
	 * Ready-made goods string from the intent; when it is not empty it replaces the generated XML
	 * in the colour-and-spec add path.
	 */
	private String mGoodsInfo;

	/**
	 * Created on the first add click and reused after that; both response listeners dismiss it.
	 */
	private UILoadingDialog dialog;

	private ImageView mOrderSoonBtn;

	private ImageView mAddToOrderListBtn;

	private ImageView mShopcarBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same "product" extra is read twice, first to test for null and then to cast; the
		// lines after this one use mDetail without a null check.
		if(getActivity().getIntent().getSerializableExtra("product") != null){
			mDetail = (ProductDetail) getActivity().getIntent().getSerializableExtra("product");
		}
		mProduct = new Product();
		// Builds mProduct from mDetail before any selection exists, so only the base fields are
		// filled here; refreshProduct copies the selected ids in later.
		initProduct();
		mdataColor = mDetail.getmYanseList();
		mdataGuige = mDetail.getmGuige();
		mYsGuigeList = mDetail.getmYsGgList();
		// Both ids default to the first entry of their list, so a product with one colour or spec
		// has an id before the user clicks.
		if (null != mdataGuige && mdataGuige.size() > 0) {
			mCmId = mdataGuige.get(0).getmId();
		}
		// Turns a missing id, or the literal strings "null" and " null", into "" so that the goods
		// XML gets an empty attribute instead.
		if (mCmId==null || TextUtils.isEmpty(mCmId) || mCmId.equals("null") || mCmId.equals(" null")) {
			mCmId = "";
		}
		if (null != mdataColor && mdataColor.size() > 0) {
			mYsId = mdataColor.get(0).getmId();
		}
		if (mYsId==null || TextUtils.isEmpty(mYsId) || mYsId.equals("null") || mYsId.equals(" null")) {
			mYsId = "";
		}
		mGoodsInfo = getActivity().getIntent().getStringExtra(IntentBundleKey.GOODSINFO);
		m_goodsType = mProduct.getmType();

		// The cart success listener removes and resends this same MSG_LOAD_DONE.
		mLoadHandler.sendEmptyMessageDelayed(MSG_LOAD_DONE, 1000);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_product_spec_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initHeader();
		initProductInfo(view);
		initSpecGridLayout(view);
		initProductCountView(view);
		initOrderLayout(view);
		// Runs last because it reads the count from mProductUpdateView, which initProductCountView
		// sets up first.
		initData();
	}

	private void initData(){
		// The intent value is replaced on the next line, so the effective count is what the
		// quantity widget reports.
		mNum = getActivity().getIntent().getIntExtra("num",0);
		mNum = mProductUpdateView.getProductCount();
	}
	
	//初始化页面头
	private void initHeader(){
		setTitleText(R.string.product_spec);
		setLeftHeadIcon(Constant.HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG);
	}
	
	//初始化详情实体
	private void initProductInfo(View view) {
		mProductInfoLayout = (RelativeLayout) view.findViewById(com.obvevex.jiadian.R.id.product_info_layout);
		mProductInfoLayout.setBackgroundDrawable(getResources().getDrawable(com.obvevex.jiadian.R.drawable.bg_home_module));
		ImageView mProductImage = (ImageView) mProductInfoLayout.findViewById(com.obvevex.jiadian.R.id.search_result_image);
		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mProductImage.getLayoutParams();
		// The image is a square one quarter of the screen wide; for example, a 1080-pixel screen
		// gives 270 by 270.
		imageParams.width = Constant.SCREEN_WIDTH/4;
		imageParams.height = imageParams.width;
		mProductImage.setLayoutParams(imageParams);
		ImageLoader.getInstance().displayImage(mDetail.getmImage(), mProductImage, ImageLoaderConfig.mHallIconLoaderOptions);
		TextView mProductName = (TextView) mProductInfoLayout.findViewById(com.obvevex.jiadian.R.id.search_result_name);
		mProductName.setText(mDetail.getmTitle());
		mProductPrice = (TextView) mProductInfoLayout.findViewById(com.obvevex.jiadian.R.id.search_result_price);
		mProductPrice.setText(String.format(getResources().getString(R.string.search_result_price), mDetail.getmPriceYuYue()));
		TextView mProductCount = (TextView) mProductInfoLayout.findViewById(com.obvevex.jiadian.R.id.search_result_count);
		mProductCount.setText(String.format(getResources().getString(R.string.search_result_count),String.valueOf(mDetail.getmCountSell())));
		ImageView jiantou = (ImageView) mProductInfoLayout.findViewById(com.obvevex.jiadian.R.id.search_result_more_image);
		jiantou.setVisibility(View.GONE);
		mStoreText = (TextView) view.findViewById(com.obvevex.jiadian.R.id.spec_stock_text);
		// Shows the product's total stock until a colour or spec click replaces it.
		mStoreText.setText(String.format(getResources().getString(R.string.spec_store_num),mDetail.getmCount()));
		mStoreCount = mDetail.getmCount();
	}
	
	//初始化规格，颜色
	private void initSpecGridLayout(View view){
		mSpecColorLayout = (LinearLayout) view.findViewById(com.obvevex.jiadian.R.id.spec_color_layot);
		// Hides the colour section when the product has no colours; the order and add buttons then
		// skip every selection check.
		if(mdataColor.size() == 0){
			mSpecColorLayout.setVisibility(View.GONE);
		}else{
			mSpecColorLayout.setVisibility(View.VISIBLE);
		}
		TextView mSpecName = (TextView) mSpecColorLayout.findViewById(com.obvevex.jiadian.R.id.spec_grid_name);
		mSpecName.setText(R.string.spec_color);
		final NoScrollGridView colorGrid = (NoScrollGridView) mSpecColorLayout.findViewById(com.obvevex.jiadian.R.id.spec_grid);
		mColorGridAdapter = new CommonAdapter<ColorItem>(getActivity(),mdataColor, R.layout.item_spec){

			@Override
			public void convert(ViewHolder holder, ColorItem item, int position) {
				holder.setText(com.obvevex.jiadian.R.id.spec_item_name, item.getmName());
				TextView mNameText = (TextView) holder.getView(com.obvevex.jiadian.R.id.spec_item_name);
				AbsListView.LayoutParams nameParams = (AbsListView.LayoutParams) mNameText.getLayoutParams();
				// Fits three cells in a row after 60 pixels of margins; for example, on a
				// 1080-pixel screen each cell is (1080 - 60) / 3 = 340 wide.
				nameParams.width = (Constant.SCREEN_WIDTH - 60)/3;
				mNameText.setLayoutParams(nameParams);
			}
			@Override
			public ColorItem getItem(int position) {
				// Fetching an item also records its id in mYsId, so every getItem call, including
				// the click listener's, changes the id sent to the server.
				mYsId = super.getItem(position).getmId();
				return super.getItem(position);
			}
		};
		colorGrid.setAdapter(mColorGridAdapter);
		mSpecPlanLayout = (LinearLayout) view.findViewById(com.obvevex.jiadian.R.id.spec_plan_layot);
		// The spec section shows only when the product has both colours and specs.
		if(mdataColor.size() == 0 || mdataGuige.size() == 0 ){
			mSpecPlanLayout.setVisibility(View.GONE);
		}else{
			mSpecPlanLayout.setVisibility(View.VISIBLE);
		}
		TextView mSpecPlanName = (TextView) mSpecPlanLayout.findViewById(com.obvevex.jiadian.R.id.spec_grid_name);
		mSpecPlanName.setText(R.string.spec_plan);
		final NoScrollGridView planGrid = (NoScrollGridView) mSpecPlanLayout.findViewById(com.obvevex.jiadian.R.id.spec_grid);
		mPlanGridAdapter = new CommonAdapter<GuigeItem>(getActivity(),mdataGuige, R.layout.item_spec){
			
			@Override
			public void convert(ViewHolder holder, GuigeItem item, int position) {
				holder.setText(com.obvevex.jiadian.R.id.spec_item_name, item.getmName());
				TextView mNameText = (TextView) holder.getView(com.obvevex.jiadian.R.id.spec_item_name);
				AbsListView.LayoutParams nameParams = (AbsListView.LayoutParams) mNameText.getLayoutParams();
				nameParams.width = (Constant.SCREEN_WIDTH - 60)/3;
				mNameText.setLayoutParams(nameParams);
			}
			@Override
			public GuigeItem getItem(int position) {
				// Same side effect as the colour adapter, writing mCmId.
				mCmId = super.getItem(position).getmId();
				return super.getItem(position);
			}
		};
		planGrid.setAdapter(mPlanGridAdapter);
		
		//颜色的点击事件
		colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position,
					long id) {
				ColorItem item = mColorGridAdapter.getItem(position);
				// isSelect runs before the list changes, so a cell that was already selected gets
				// its highlight turned off and a new cell gets it turned on.
				setItemSelected(colorGrid,position,isSelect(mSelectedColor, item));
				if(isSelect(mSelectedColor, item)){
					mSelectedColor.remove(item);
				}else{
					// Clearing before adding keeps at most one colour selected; clicking the
					// selected colour again empties the list.
					mSelectedColor.clear();
					mSelectedColor.add(item);
				}
				
				ColorItem coloritem = new ColorItem();
				GuigeItem guigeitem = new GuigeItem();
				// With no specs, a colour fully sets price and stock. For example, a colour with
				// number 8 sets mStoreCount to 8.
				if(mdataGuige.size() == 0){
					mProductPrice.setText(String.format(getResources().getString(R.string.search_result_price), item.getmPrice()));
					mStoreText.setText(String.format(getResources().getString(R.string.spec_store_num),item.getmNumber()));
					mStoreCount = item.getmNumber();
				}else{
					// Both placeholders start as new blank items, so the null test below always
					// passes and the lookup runs even when one side is not chosen.
					if (mSelectedColor.size() == 0) {
						Toast.makeText(getActivity(), R.string.choose_yanse, Toast.LENGTH_SHORT).show();
					}else{
						coloritem = mSelectedColor.get(0);
					}
					if (mSelectedGuige.size() == 0) {
						Toast.makeText(getActivity(), R.string.choose_guige, Toast.LENGTH_SHORT).show();
					}else{
						guigeitem = mSelectedGuige.get(0);
					}
					if(coloritem !=null && guigeitem != null){
						// Scans the whole table with case-insensitive id matching; if more than
						// one entry matches, the last one sets the stock.
						for(int i=0;i<mYsGuigeList.size();i++){
							YsggItem ysggItem = mYsGuigeList.get(i);
							if(ysggItem.getmCmid().equalsIgnoreCase(guigeitem.getmId()) && ysggItem.getmYsid().equalsIgnoreCase(coloritem.getmId())){
								mStoreText.setText(String.format(getResources().getString(R.string.spec_store_num),ysggItem.getmNumber()));
								mStoreCount = ysggItem.getmNumber();
							}
						}
					}
				}
				
				
				
			}
		});
		//规格的点击事件
		planGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position,
					long id) {
				GuigeItem item = mPlanGridAdapter.getItem(position);
				setItemSelected(planGrid,position,isSelect(mSelectedGuige, item));
				// Same toggle rule as for colours: a second click on the selected spec clears it,
				// and any other spec replaces it.
				if(isSelect(mSelectedGuige, item)){
					mSelectedGuige.remove(item);
				}else{
					mSelectedGuige.clear();
					mSelectedGuige.add(item);
				}
				
				ColorItem coloritem = new ColorItem();
				GuigeItem guigeitem = new GuigeItem();
				// Unlike the colour listener, there is no no-colour branch, because the spec grid
				// is hidden unless colours exist.
				if (mSelectedColor.size() == 0) {
					Toast.makeText(getActivity(), R.string.choose_yanse, Toast.LENGTH_SHORT).show();
				}else{
					coloritem = mSelectedColor.get(0);
				}
				if (mSelectedGuige.size() == 0) {
					Toast.makeText(getActivity(), R.string.choose_guige, Toast.LENGTH_SHORT).show();
				}else{
					guigeitem = mSelectedGuige.get(0);
				}
				if(coloritem !=null && guigeitem != null){
					// Shares the colour listener's lookup, so the stock shown always comes from
					// the latest pair that matches in either listener.
					for(int i=0;i<mYsGuigeList.size();i++){
						YsggItem ysggItem = mYsGuigeList.get(i);
						if(ysggItem.getmCmid().equalsIgnoreCase(guigeitem.getmId()) && ysggItem.getmYsid().equalsIgnoreCase(coloritem.getmId())){
							mStoreText.setText(String.format(getResources().getString(R.string.spec_store_num),ysggItem.getmNumber()));
							mStoreCount = ysggItem.getmNumber();
						}
					}
				}
				
			}
		});
	}
	
	//初始化数量加减组件
	private void initProductCountView(View view) {
		mProductUpdateView = new ProductUpdateView(getActivity());
		mProductUpdateView = (ProductUpdateView) view.findViewById(com.obvevex.jiadian.R.id.spec_product_update_view);
		TextView tv=(TextView)mProductUpdateView.findViewById(com.obvevex.jiadian.R.id.txt_product_num);
		tv.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				ImageButton ib=(ImageButton) mProductUpdateView.findViewById(com.obvevex.jiadian.R.id.imgbtn_product_add);
				// The text is parsed as a whole number and compared with the current stock.
				int choicedata=Integer.parseInt(s.toString());
				if(choicedata>mStoreCount){
					Toast.makeText(getActivity(), "库存不足", Toast.LENGTH_SHORT).show();
					mProductUpdateView.setflag(false);
			        TextView tv1=(TextView)mProductUpdateView.findViewById(com.obvevex.jiadian.R.id.txt_product_num);
			        // Writing the stock back as text fires this watcher again, and that pass takes
			        // the else branch. For example, with stock 5 and an entry of 6, the text
			        // becomes "5" and the add button stays clickable.
			        tv1.setText(""+mStoreCount);
				}else{
				  ib.setClickable(true);
				}
				
			}
			
		});
		// Binds the widget to mProduct; the shopping-cart calls later go through this widget.
		mProductUpdateView.onAttachView(mProduct);
	}
	
	//初始化购买布局
	private void initOrderLayout(View view) {
		mOrderSoonBtn = (ImageView) view.findViewById(com.obvevex.jiadian.R.id.product_order_soon_btn);
		mOrderSoonBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order paths depend on which lists exist. With no colours, it checks only
				// that stock is above zero and passes empty spec and colour ids.
				if(mdataColor.size() == 0){
					if (mStoreCount>0) {
						toSubmitMyOrderActivity(getActivity(), mDetail,mProductUpdateView.getProductCount(),"","");
					}else{
						Toast.makeText(getActivity(), R.string.good_not_enougn,Toast.LENGTH_SHORT).show();
					}
				}else if(mdataGuige.size() == 0){
					if(mSelectedColor.size() != 0){
						// When the product has colours but no specs, the chosen quantity must not
						// exceed the stock of the selected colour, and only the colour id is
						// passed.
						if (mStoreCount>=mProductUpdateView.getProductCount()) {
							ColorItem coloritem = mSelectedColor.get(0);
							toSubmitMyOrderActivity(getActivity(), mDetail,mProductUpdateView.getProductCount(),"",coloritem.getmId());
						}else{
							Toast.makeText(getActivity(), R.string.good_not_enougn,Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getActivity(), R.string.choose_yanse,Toast.LENGTH_SHORT).show();
					}
				}else if(mSelectedColor.size() != 0 && mSelectedGuige.size() != 0){
					if(mStoreCount>=mProductUpdateView.getProductCount()){
						GuigeItem guigeItem = mSelectedGuige.get(0);
						ColorItem colorItem = mSelectedColor.get(0);
						toSubmitMyOrderActivity(getActivity(), mDetail,mProductUpdateView.getProductCount(),guigeItem.getmId(),colorItem.getmId());
					}else{
						Toast.makeText(getActivity(), R.string.good_not_enougn,Toast.LENGTH_SHORT).show();
					}
					
				}else{
					Toast.makeText(getActivity(), R.string.choose_yanse_and_guige,Toast.LENGTH_SHORT).show();
				}
			}
		});
		mAddToOrderListBtn = (ImageView) view.findViewById(com.obvevex.jiadian.R.id.product_add_order_list_btn);
		//预约按钮处理事件
		mAddToOrderListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing user opens login and stops, so requestData can assume a user is
				// stored.
				if(SharePreferenceUtils.getInstance(getActivity()).getUser() == null) {
					Toast.makeText(getActivity(),R.string.login_first, Toast.LENGTH_SHORT).show();
					UIHelper.toLoginActivity(getActivity());
					return;
				}
				// With no colours, the item is handed only to the quantity widget's shopping-cart
				// call, and this fragment sends no request of its own.
				if (mdataColor.size() == 0) {
					if(mStoreCount > 0){
						mProductUpdateView.onReqPullToShopCart(ProductSpecFragment.this);
					}else{
						Toast.makeText(getActivity(), R.string.good_not_enougn,Toast.LENGTH_SHORT).show();
					}
				} else if (mdataGuige.size() == 0) {
					if(mSelectedColor.size() != 0){
						// Copies the selected ids and names into mProduct before the widget adds
						// it to the shopping cart.
						refreshProduct();
						if(mStoreCount >= mProductUpdateView.getProductCount()){
							mProductUpdateView.onReqPullToShopCart(ProductSpecFragment.this);
							String type_str = "";
							if (1 == m_goodsType) {
								type_str = "have";
							} else {
								type_str = "nohave";
							}
							String m_str_guige = "";
							String mGuid = mProduct.getmGuid(); // onReqPullToShopCart 加入的同一条 (同一 guid), 不重复加入
							mNum = mProductUpdateView.getProductCount();
							// Builds one item with cm_id empty. For example, seller "7", id "12",
							// mYsId "3" and a count of 2 give <sell selluserid="7"><item
							// haveornot="have" guid="…" id="12" cm_id="" ys_id="3"
							// num="2"/></sell>.
							mGoods = "<sell selluserid=\"" + mDetail.getmUserId() + "\">"
									+ "<item haveornot=\"" + type_str + "\" guid=\"" + mGuid
									+ "\" id=\"" + mDetail.getmId() + "\" cm_id=\""
									+ m_str_guige + "\"" + " ys_id=\"" + mYsId
									+ "\" num=\"" + String.valueOf(mNum) + "\"/>"
									+ "</sell>";	
							if(dialog == null){
								dialog  = new UILoadingDialog(getActivity());
							}
							// Touches outside the dialog do not close it while the request runs;
							// the success and error listeners close it.
							dialog.setCanceledOnTouchOutside(false);
							dialog.show("提交数据中");
							startReqTask(ProductSpecFragment.this);
						}else{
							Toast.makeText(getActivity(), R.string.good_not_enougn,Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getActivity(), R.string.choose_yanse,Toast.LENGTH_SHORT).show();
					}
				} else if (mSelectedColor.size() != 0 && mSelectedGuige.size() != 0) {
					refreshProduct();
					if(mStoreCount >= mProductUpdateView.getProductCount()){
						mProductUpdateView.onReqPullToShopCart(ProductSpecFragment.this);
						String mGuid = mProduct.getmGuid(); // onReqPullToShopCart 加入的同一条 (同一 guid), 不重复加入
						// A goods string passed in by the caller takes priority over the generated
						// one.
						if(!TextUtils.isEmpty(mGoodsInfo)){
							mGoods = mGoodsInfo;
						}else{
							String type_str = "";
							if (1 == m_goodsType) {
								type_str = "have";
							} else {
								type_str = "nohave";
							}
							mNum = mProductUpdateView.getProductCount();
							// Same XML shape as the colour-only case, but it also fills cm_id from
							// mCmId.
							mGoods = "<sell selluserid=\"" + mDetail.getmUserId() + "\">"
									+ "<item haveornot=\"" + type_str + "\" guid=\"" + mGuid
									+ "\" id=\"" + mDetail.getmId() + "\" cm_id=\""
									+ mCmId + "\"" + " ys_id=\"" + mYsId
									+ "\" num=\"" + String.valueOf(mNum) + "\"/>"
									+ "</sell>";
						}
						
						if(dialog == null){
							dialog  = new UILoadingDialog(getActivity());
						}
						dialog.setCanceledOnTouchOutside(false);
						dialog.show("提交数据中");
						startReqTask(ProductSpecFragment.this);
					}else{
						Toast.makeText(getActivity(), R.string.good_not_enougn,Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(), R.string.choose_yanse_and_guige,Toast.LENGTH_SHORT).show();
				}
			}
		});
		//购物车按钮处理时间
		mShopcarBtn = (ImageView) view.findViewById(com.obvevex.jiadian.R.id.product_order_shopcar_btn);
		mShopcarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shopping-cart list also needs a signed-in user; without one, the login
				// screen opens.
				if(SharePreferenceUtils.getInstance(getActivity()).getUser() == null) {
					Toast.makeText(getActivity(),R.string.login_first, Toast.LENGTH_SHORT).show();
					UIHelper.toLoginActivity(getActivity());
				}else{
					UIHelper.toShopCarListActivity2(getActivity());
				}
			}
		});
	    
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			// Request code 0 is the one used by toSubmitMyOrderActivity, so a confirmed order
			// shows this toast here.
			if(requestCode == 0){
				Toast.makeText(getActivity(), "此商品已预约", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onSuccess() {
		
	}

	@Override
	public void onFail(String message) {
		// Only a failure from the quantity widget's shopping-cart call gives feedback; success and
		// login callbacks do nothing.
		showSmartToast("加入预约单失败", Toast.LENGTH_LONG);
	}

	@Override
	public void login() {
		
	}

	/**
	 * Compares ids ignoring case across the whole list; the list holds at most one item, so it
	 * reports whether this colour is the selected one.
	 */
	private boolean isSelect(ArrayList<ColorItem> list, ColorItem color){
		boolean isSelect = false;
		for(int i=0;i<list.size();i++){
			if(color.getmId().equalsIgnoreCase(list.get(i).getmId())){
				isSelect = true;
			}
		}
		return isSelect;
	}
	
	/**
	 * Spec version of the same check.
	 */
	private boolean isSelect(ArrayList<GuigeItem> list, GuigeItem guige){
		boolean isSelect = false;
		for(int i=0;i<list.size();i++){
			if(guige.getmId().equalsIgnoreCase(list.get(i).getmId())){
				isSelect = true;
			}
		}
		return isSelect;
	}
	
	private void setItemSelected(GridView gridview, int position, boolean isSelect) {
		// The clicked position is used as a child index, and only that one cell's highlight
		// changes.
		View mContentView = gridview.getChildAt(position);
		if(!isSelect){
			mContentView.setSelected(true);
		}else{
			mContentView.setSelected(false);
		}
	}
	
	private void initProduct(){
		if(mDetail != null){
			String mGuid = "";
			// A new random guid is made for each screen; the add paths send this guid, so repeated
			// adds from one screen refer to the same entry.
			UUID uuid = UUID.randomUUID();
			mGuid = uuid.toString();
			mProduct.setMax(mDetail.getmCount());
			mProduct.setmId(String.valueOf(mDetail.getmId()));
			mProduct.setmType(1);
			mProduct.setmImg(mDetail.getmImage());
			mProduct.setmName(mDetail.getmTitle());
			// The booking price string must parse as a float, because it becomes the product
			// price.
			mProduct.setmPrice(Float.parseFloat(mDetail.getmPriceYuYue()));
			mProduct.setmSellUserId(mDetail.getmUserId());
			mProduct.setmGuid(mGuid);
			// These branches do nothing when called from onCreate, since no selection exists yet.
			if(mSelectedGuige.size() != 0){
				mProduct.setmCmId(mSelectedGuige.get(0).getmId());
				mProduct.setmCmName(mSelectedGuige.get(0).getmName());
			}
			if(mSelectedColor.size() != 0){
				mProduct.setmYsId(mSelectedColor.get(0).getmId());
				mProduct.setmYsName(mSelectedColor.get(0).getmName());
			}
		}
	}
	
	private void refreshProduct(){
		if(mSelectedGuige.size() !=0 ){
			GuigeItem mguigeItem = mSelectedGuige.get(0);
			// Empty ids or names become "", so the product fields are never left with old values
			// from an earlier selection.
			if(!TextUtils.isEmpty(mguigeItem.getmId())){
				mProduct.setmCmId(mguigeItem.getmId());
			}else{
				mProduct.setmCmId("");
			}
			if(!TextUtils.isEmpty(mguigeItem.getmName())){
				mProduct.setmCmName(mguigeItem.getmName());
			}else{
				mProduct.setmCmName("");
			}
		}
		if(mSelectedColor.size() != 0){
			ColorItem mcolorItem = mSelectedColor.get(0);
			if(!TextUtils.isEmpty(mcolorItem.getmId())){
				mProduct.setmYsId(mcolorItem.getmId());
			}else{
				mProduct.setmYsId("");
			}
			if(!TextUtils.isEmpty(mcolorItem.getmName())){
				mProduct.setmYsName(mcolorItem.getmName());
			}else{
				mProduct.setmYsName("");
			}
		}
	}
	
	private void toSubmitMyOrderActivity(Activity mContext,ProductDetail detail,int num,String cmId,String ysId){
		Intent intent = new Intent(mContext,SubmitMyOrderActivity.class);
		intent.putExtra("product", detail);
		intent.putExtra("num", num);
		intent.putExtra("cmId", cmId);
		intent.putExtra("ysId", ysId);	
		// Request code 0 sends the result back to this fragment's onActivityResult.
		startActivityForResult(intent, 0); // 结果回到本 Fragment 的 onActivityResult
	}

	@Override
	public void requestData() {
		// Relies on the add button's login check having stored a user.
		int mUserId = SharePreferenceUtils.getInstance(getActivity()).getUser().getId();
		RequestParam param = new RequestParam();
		HttpURL url = new HttpURL();
		url.setmBaseUrl("http://app.shop.example:8080/user/cart/add");
		// Sends the user id and the goods XML as the request's parameters, and the method is set
		// to POST below.
		url.setmGetParamPrefix("userId").setmGetParamValues(String.valueOf(mUserId));
		url.setmGetParamPrefix("goods").setmGetParamValues(mGoods);
		// The response is parsed into a PostReqResult, which the success listener casts and reads.
		param.setmParserClassName(PostReqResultParser.class.getName());
		param.setPostRequestMethod();
		param.setmHttpURL(url);
		RequestManager.getRequestData(getActivity(), creatReqSuccessListener(), createErrorListener(), param);
	}
	
	private Response.Listener<Object> creatReqSuccessListener() {
		return new Response.Listener<Object>() {
			@Override
			public void onResponse(Object obj) {
				AppLog.Logd(obj.toString());
				// Responses that arrive after the fragment leaves its activity are only logged.
				if (getActivity() == null || isDetached()){
					return;
				}
				if(dialog != null){
					dialog.dismiss();
				}
				mLoadHandler
				.removeMessages(MSG_LOAD_DONE);
				mLoadHandler
				.sendEmptyMessage(MSG_LOAD_DONE);
				PostReqResult mdata = (PostReqResult) obj;
				AppLog.Loge(" data success to load" +mdata.getmCode());
				// Code 0 marks success: the host activity returns RESULT_OK and closes. Code 500
				// shows a failure toast, and any other code shows nothing.
				if(mdata.getmCode() == 0){
					Toast.makeText(getActivity(), R.string.confirm_success, Toast.LENGTH_SHORT).show();
					Intent mdataIntent=new Intent();
					getActivity().setResult(Activity.RESULT_OK, mdataIntent);
					getActivity().finish();
				}else if(mdata.getmCode() == 500){
					Toast.makeText(getActivity(), R.string.confirm_fail, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	private Response.ErrorListener createErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppLog.Loge(" data failed to load" + error.getMessage());
				// Unlike the success path, only a missing activity is checked here, and then
				// MSG_LOAD_FAIL replaces any queued fail message before the dialog closes.
				if (getActivity() == null) {
					return;
				}
				mLoadHandler
						.removeMessages(MSG_LOAD_FAIL);
				mLoadHandler
						.sendEmptyMessage(MSG_LOAD_FAIL);
				if(dialog != null){
					dialog.dismiss();
				}
			}
		};
	}
	
}
