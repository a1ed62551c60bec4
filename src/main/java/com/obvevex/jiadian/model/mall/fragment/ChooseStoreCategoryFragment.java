/*
 * Shows a store's two-level category tree as two lists and opens product search for the category
 * the user picks. onCreate takes the StoreDetail from the activity intent and uses its first-level
 * list for the left adapter, while the right adapter starts empty. Clicking a left row highlights
 * it, then either opens search at once when the category has no children, or hands its children to
 * the left adapter's changeSelect along with the right adapter. Clicking a right row opens search
 * for that sub-category. Each search launch carries flag 3, the class id and the store owner's
 * user id.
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

import com.obvevex.jiadian.model.home.activities.SearchActivity;
import com.obvevex.jiadian.model.mall.adapter.StoreCateLeftListAdapter;
import com.obvevex.jiadian.model.mall.adapter.StoreCateRightListAdapter;
import com.obvevex.jiadian.model.mall.bean.StoreCategory;
import com.obvevex.jiadian.model.mall.bean.StoreDetail;
import com.obvevex.jiadian.model.mall.bean.StoreSecondCate;
import com.obvevex.jiadian.util.Constant;
import com.obvevex.jiadian.util.IntentBundleKey;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.dalmerel.R;

import java.util.ArrayList;

public class ChooseStoreCategoryFragment extends CommonFragment {

	private ListView mLeftListView;
	private ListView mRightListView;
	private StoreCateLeftListAdapter mLeftAdapter;
	private StoreCateRightListAdapter mRightAdapter;
	private Intent mIntent;
	private StoreDetail mStoreDetail;
	/**
	 * Replaced in onCreate by the store's own category list, so the empty list here is only an
	 * initial value.
	 */
	private ArrayList<StoreCategory> mdata = new ArrayList<StoreCategory>();
	private ArrayList<StoreSecondCate> mdataSecondCategory = new ArrayList<StoreSecondCate>();
	/**
	 * One reused buffer holding the clicked first-level category's children; it is cleared on
	 * every left click before being refilled.
	 */
	private ArrayList<StoreSecondCate> temSecondCate = new ArrayList<StoreSecondCate>();
	/**
	 * User id of the store owner, taken from StoreDetail and sent as "userId" with every search
	 * launch.
	 */
	private int mUserId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIntent = getActivity().getIntent();
		// Requires the "store" extra in the activity intent, since mStoreDetail is used without a
		// null check.
		mStoreDetail = (StoreDetail) mIntent.getSerializableExtra("store");
		mUserId = mStoreDetail.getmUserId();
		mdata = mStoreDetail.getmFenLeiList();
		// The data already comes with the intent, so load done is signalled at once without any
		// request.
		mLoadHandler.sendEmptyMessage(MSG_LOAD_DONE);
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
		initHeader(view);
		initCategoryList(view);
	}

	private void initHeader(View view) {
		setTitleText(R.string.choose_category);
		setLeftHeadIcon(Constant.HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG);
	}

	private void initCategoryList(View view) {
		mLeftListView = (ListView) view.findViewById(com.obvevex.jiadian.R.id.category_left_listview);
		mLeftAdapter = new StoreCateLeftListAdapter(mdata, getActivity());
		mLeftListView.setAdapter(mLeftAdapter);
		mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//先将所有可见项设为未选中，再选中点击项
				for(int i = 0; i < mLeftListView.getChildCount(); i++){
					setUnSelected(mLeftListView.getChildAt(i));
				}
				setSelected(view);

				// Row styling runs before the data change, and changeSelect is called even when
				// search was opened, in which case it receives the now empty buffer.
				StoreCategory temFirstCate = mLeftAdapter.getItem(position);
				temSecondCate.clear();
				// A category with no children opens search directly, and the right list is left empty.
				if (temFirstCate.getmItemList() == null || temFirstCate.getmItemList().size() == 0) {
					Intent intent = new Intent(getActivity(), SearchActivity.class);
					intent.putExtra(IntentBundleKey.FLAG, 3);
					intent.putExtra(IntentBundleKey.CLASSID, temFirstCate.getmClass1());
					intent.putExtra("userId", mUserId);
					startActivity(intent);
				}else {
					temSecondCate.addAll(temFirstCate.getmItemList());
				}
				
				mLeftAdapter.changeSelect(position, temSecondCate, mRightAdapter);
				
			}
		});
		
		mRightListView = (ListView) view.findViewById(com.obvevex.jiadian.R.id.category_right_listview);
		mRightAdapter = new StoreCateRightListAdapter(mdataSecondCategory, getActivity());
		mRightListView.setAdapter(mRightAdapter);
		mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The second-level item's getmClass1 value is passed to search as the class id.
				StoreSecondCate second = mRightAdapter.getItem(position);
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra(IntentBundleKey.FLAG, 3);
				intent.putExtra(IntentBundleKey.CLASSID, second.getmClass1());
				intent.putExtra("userId", mUserId);
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	public void requestData() {
		
	}
	
	//设置左边TextView红色分割条，TextView的颜色。
	private void setSelected(View view){
		TextView mLeftCategoryText = (TextView) view.findViewById(com.obvevex.jiadian.R.id.category_name);
		mLeftCategoryText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.red));
		((TextView)view.findViewById(com.obvevex.jiadian.R.id.left_category_divider_red)).setVisibility(View.VISIBLE);
		((TextView)view.findViewById(com.obvevex.jiadian.R.id.left_category_divider_gray)).setVisibility(View.GONE);
		view.setBackgroundColor(getResources().getColor(com.obvevex.jiadian.R.color.gray_bg_home));
	}
	/**
	 * Reverses setSelected: black text, gray divider shown, red divider hidden and a white
	 * background.
	 */
	private void setUnSelected(View view){
		TextView mLeftCategoryText = (TextView) view.findViewById(com.obvevex.jiadian.R.id.category_name);
		mLeftCategoryText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.TextColorBLACK_CONTENT));
		((TextView)view.findViewById(com.obvevex.jiadian.R.id.left_category_divider_red)).setVisibility(View.GONE);
		((TextView)view.findViewById(com.obvevex.jiadian.R.id.left_category_divider_gray)).setVisibility(View.VISIBLE);
		view.setBackgroundColor(getResources().getColor(com.obvevex.jiadian.R.color.white_bg_home));
	}
	
}
