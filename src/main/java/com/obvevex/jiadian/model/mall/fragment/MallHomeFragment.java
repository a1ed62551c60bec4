/*
 * Shows a two-pane product category browser. It fetches a flat category list and groups it into
 * top-level categories with their direct children. The top level is listed on the left and one
 * category's children on the right, and tapping a child opens the search screen. onCreate starts
 * the request, and the success listener builds the hierarchy, fills mdataFirstCategory and seeds
 * mdataSecondCategory with the first category's children. A left-row click restyles the visible
 * rows and passes the tapped category's children, together with mRightAdapter, to
 * mLeftAdapter.changeSelect.
 */
package com.obvevex.jiadian.model.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvevex.jiadian.model.home.activities.SearchActivity;
import com.obvevex.jiadian.model.mall.adapter.CategoryLeftListAdapter;
import com.obvevex.jiadian.model.mall.adapter.CategoryRightListAdapter;
import com.obvevex.jiadian.model.mall.bean.ProductCategory;
import com.obvevex.jiadian.model.mall.parser.ProductCategoryParser;
import com.obvevex.jiadian.net.HttpURL;
import com.obvevex.jiadian.net.RequestManager;
import com.obvevex.jiadian.net.RequestParam;
import com.obvevex.jiadian.util.AppLog;
import com.obvevex.jiadian.util.IntentBundleKey;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.dalmerel.R;

import java.util.ArrayList;

public class MallHomeFragment extends CommonFragment{
	private ArrayList<ProductCategory> mdata = new ArrayList<ProductCategory>();
	/**
	 * Top-level categories, backing mLeftAdapter; each one carries its own child list once the
	 * reply is grouped.
	 */
	private ArrayList<ProductCategory> mdataFirstCategory = new ArrayList<ProductCategory>();
	/**
	 * Children shown on the right, backing mRightAdapter; at first these are the first top-level
	 * category's children.
	 */
	private ArrayList<ProductCategory> mdataSecondCategory = new ArrayList<ProductCategory>();
	
	private int mIndex;
	
	private ListView mLeftListView;
	private CategoryLeftListAdapter mLeftAdapter;
	
	private ListView mRightListView;
	private CategoryRightListAdapter mRightAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startReqTask(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xj_gridview_imgtext_item, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initTitleView();
		initView(view);
	}
	
	private void initView(View view) {
		mLeftListView = (ListView) view.findViewById(com.obvevex.jiadian.R.id.category_left_listview);
		
		mLeftAdapter = new CategoryLeftListAdapter(mdataFirstCategory, getActivity());
		
		mLeftListView.setAdapter(mLeftAdapter);
		
		mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// only the visible rows exist as child views
				for(int i = 0; i < mLeftListView.getChildCount(); i++){
					setUnSelected(mLeftListView.getChildAt(i));
				}
				// The tapped row is styled last, so it ends up the only highlighted row among
				// those on screen.
				setSelected(view);
				
				//changeSelect刷新右边的listview显示子版块的内容
				ProductCategory temFirstCate = mLeftAdapter.getItem(position);
				mLeftAdapter.changeSelect(position, temFirstCate.getmChildCategory(),mRightAdapter);
			}
		});
		
	    mRightListView = (ListView) view.findViewById(com.obvevex.jiadian.R.id.category_right_listview);
	    
	    mRightAdapter = new CategoryRightListAdapter(mdataSecondCategory, getActivity());
		mRightListView.setAdapter(mRightAdapter);
		
		mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProductCategory second = mRightAdapter.getItem(position);

				Intent intent = new Intent(getActivity(), SearchActivity.class);
				// The child's id is passed as a String, not an int, under CLASSID.
				intent.putExtra(IntentBundleKey.FLAG, 2);
				//id
				intent.putExtra(IntentBundleKey.CLASSID, String.valueOf(second.getId()));
				//keyword
				intent.putExtra(IntentBundleKey.KEYWORD, second.getName());
				startActivity(intent);
			}
		});
	}
	
	private void initTitleView() {
		setTitleText(R.string.home_mall_tab);
	}
		
	
	
    @Override
    public void requestData() {
    	HttpURL url = new HttpURL();
		RequestParam param = new RequestParam();
		// The URL has no query parameters; all categories of every level come in one reply and are
		// grouped on the client.
		url.setmBaseUrl("http://api.shop.example:8080/goods/class");
		param.setmHttpURL(url);
		param.setmParserClassName(ProductCategoryParser.class.getName());
        RequestManager.getRequestData(getActivity(),  creatSuccessListener(), creatErrorListener(), param);
    }
    
    private Response.Listener<Object> creatSuccessListener() {
		return new Response.Listener<Object>() {
			@Override
			public void onResponse(Object obj) {
        	
        	
				// The view and adapter work below is skipped once the activity is gone; the error
				// listener checks only isDetached.
				if (getActivity() == null || isDetached())
					return;
				mLoadHandler.removeMessages(MSG_LOAD_DONE);
				mLoadHandler.sendEmptyMessage(MSG_LOAD_DONE);
        	
        	
				// mdata keeps the raw flat list. The cast relies on ProductCategoryParser, set in
				// requestData, producing an ArrayList<ProductCategory>.
				mdata = (ArrayList<ProductCategory>) obj;
				//获取带有层级关系的产品分类
				getFirstAndSecondCategory(mdata);
				// getFirstAndSecondCategory sets each top-level item's children as a side effect,
				// so the items added here already carry their child lists.
				mdataFirstCategory.addAll(getFirstAndSecondCategory(mdata));
				mLeftAdapter.notifyDataSetChanged();
				
				//默认让第一个一级将二级放到二级目录显示
				if (!mdataFirstCategory.isEmpty()) {
					// The right pane starts on the first category's children, while no left row is
					// restyled until a click calls setSelected.
					mdataSecondCategory.addAll(mdataFirstCategory.get(0).getmChildCategory());
				}
				mRightAdapter.notifyDataSetChanged();
			}
		};
	}
	
	private Response.ErrorListener creatErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppLog.Loge(" data failed to load" + error.getMessage());
				if (isDetached())
					return;
				mLoadHandler.removeMessages(MSG_LOAD_FAIL);
				mLoadHandler.sendEmptyMessage(MSG_LOAD_FAIL);
			}
		};
	}
	
	/**
	 * 获取带有层级关系的商品分类
	 */
	private ArrayList<ProductCategory> getFirstAndSecondCategory(ArrayList<ProductCategory> productCategories){
		// Makes two passes over the flat list, keeping input order. The first pass keeps items
		// with parentId 0 as top level. The second collects, for each top-level item, the items
		// whose parentId equals its id and stores them with setmChildCategory. For example,
		// (id1,p0),(id2,p0),(id3,p1),(id4,p1),(id5,p3) gives top level [1,2], children of 1 =
		// [3,4] and children of 2 = []. Item 5, a third-level entry, is attached nowhere.
		ArrayList<ProductCategory> mCategoryListOne = new ArrayList<ProductCategory>();

		// mCategoryListOne一级分类
		for (int i = 0; i < productCategories.size(); i++) {
			if (productCategories.get(i).getParentId() == 0) {
				mCategoryListOne.add(productCategories.get(i));
			}
		}

		// mCategoryListTwo二级分类
		// 遍历一级类目
		for (int m = 0; m < mCategoryListOne.size(); m++) {
			ProductCategory firstCategory = mCategoryListOne.get(m);
			int mPId = firstCategory.getId();
			ArrayList<ProductCategory> mCategoryListTwo = new ArrayList<ProductCategory>();
			// 寻找当前一级类目下的二级目录
			for (int n = 0; n < productCategories.size(); n++) {
				if (productCategories.get(n).getParentId() == mPId) {
					mCategoryListTwo.add(productCategories.get(n));
				}
			}
			//放到每一个一级目录中
			firstCategory.setmChildCategory(mCategoryListTwo);
		}

		// The returned items are the same objects as in the input list, now with their child lists
		// set.
		return mCategoryListOne;
	}
	
	/**
	 * Marks a left row as chosen: a red name, the red divider shown instead of the gray one, and
	 * the gray_bg_home background. setUnSelected reverses each of these.
	 */
	private void setSelected(View view){
		//设置选中效果
		TextView mLeftCategoryText = (TextView) view.findViewById(com.obvevex.jiadian.R.id.category_name);
		mLeftCategoryText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.red));
		
		((TextView)view.findViewById(com.obvevex.jiadian.R.id.left_category_divider_red)).setVisibility(View.VISIBLE);
		((TextView)view.findViewById(com.obvevex.jiadian.R.id.left_category_divider_gray)).setVisibility(View.GONE);
		
		view.setBackgroundColor(getResources().getColor(com.obvevex.jiadian.R.color.gray_bg_home));
	}
	
	private void setUnSelected(View view){
		TextView mLeftCategoryText = (TextView) view.findViewById(com.obvevex.jiadian.R.id.category_name);
		mLeftCategoryText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.TextColorBLACK_CONTENT));
		
		((TextView)view.findViewById(com.obvevex.jiadian.R.id.left_category_divider_red)).setVisibility(View.GONE);
		((TextView)view.findViewById(com.obvevex.jiadian.R.id.left_category_divider_gray)).setVisibility(View.VISIBLE);
		
		view.setBackgroundColor(getResources().getColor(com.obvevex.jiadian.R.color.white_bg_home));
	}	
}
