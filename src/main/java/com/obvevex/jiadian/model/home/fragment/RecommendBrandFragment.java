/*
 * Shows the full recommended-brand screen: a header with a title and left icon, and a grid of
 * brand images built from hard-coded data. onCreate sets up the header and fills mdataBrandGrid.
 * onViewCreated sets up the header and builds the grid adapter over that list. Tapping a brand
 * with a non-zero id opens its store detail page, and an id of 0 shows a toast.
 */
package com.obvevex.jiadian.model.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.obvevex.jiadian.model.home.adapter.CommonAdapter;
import com.obvevex.jiadian.model.home.adapter.ViewHolder;
import com.obvevex.jiadian.model.home.bean.Brand;
import com.obvevex.jiadian.util.Constant;
import com.obvevex.jiadian.util.UIHelper;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.dalmerel.R;

import java.util.ArrayList;

/**
 * 推荐品牌fragment
 * 
 * @ClassName: RecommendBrandFragment
 * 
 */
public class RecommendBrandFragment extends CommonFragment {
	private GridView mRecommendBrandGrid; // 推荐品牌GridView
	private CommonAdapter<Brand> mBrandGridAdapter; // 推荐品牌GridView适配器
	/**
	 * Filled by initData from onCreate, before initGrid gives it to the adapter; it holds the same
	 * four brands as the home screen's grid.
	 */
	private ArrayList<Brand> mdataBrandGrid = new ArrayList<Brand>(); // 推荐品牌GridView数据

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader();
		// 初始化假数据
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recommend_brand_fragment,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 初始化头部
		initHeader();
		// 初始化GridView
		initGrid(view);
	}

	private void initHeader() {
		setTitleText(R.string.recommended_brand);
		setLeftHeadIcon(Constant.HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG);
	}

	/**
	 * Uses a plain GridView, unlike the NoScrollGridView on the home screen, with the same item
	 * layout as the home brand grid.
	 */
	private void initGrid(View view) {
		mRecommendBrandGrid = (GridView) view
				.findViewById(com.obvevex.jiadian.R.id.recommend_brand_grid);
		mBrandGridAdapter = new CommonAdapter<Brand>(getActivity(),
				mdataBrandGrid, R.layout.item_layout_home_brand) {

			@Override
			public void convert(ViewHolder holder, final Brand item, int position) {
				LinearLayout view = (LinearLayout) holder
						.getView(com.obvevex.jiadian.R.id.item_layout_home_brand);
				ImageView mBrandImage = (ImageView) holder.getView(com.obvevex.jiadian.R.id.item_home_brand);
				LinearLayout.LayoutParams ImageParams = (LayoutParams) mBrandImage
						.getLayoutParams();
				// 图片宽高
				ImageParams.width = (int) ((Constant.SCREEN_WIDTH / 4) * 0.83);
				// The height copies the width to keep the image square: with SCREEN_WIDTH 1080,
				// 1080 / 4 = 270, times 0.83 = 224.1, truncated to 224 px.
				ImageParams.height = ImageParams.width;
				mBrandImage.setLayoutParams(ImageParams);
				mBrandImage.setImageResource(item.getmImage());
			}
		};
		mRecommendBrandGrid.setAdapter(mBrandGridAdapter);
		// Same rule as the home brand grid: a non-zero mId opens the store detail page, and an mId
		// of 0 shows the store_not_use toast.
		mRecommendBrandGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				// 跳转到商家详情页面
				if (mBrandGridAdapter.getItem(position).getmId() != 0) {
					UIHelper.toStoreDetailActivity(RecommendBrandFragment.this, mBrandGridAdapter.getItem(position).getmId());
				} else {
					Toast.makeText(getActivity(), R.string.store_not_use, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}

	/**
	 * 初始化假数据
	 */
	private void initData() {
		// Appends without clearing, so it relies on onCreate running once per instance; the fourth
		// brand gets no setmId call.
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
		Brand mBrand4 = new Brand();
		mBrand4.setmImage(com.obvevex.jiadian.R.drawable.brand_meidi);
		mdataBrandGrid.add(mBrand4);
	}

	/**
	 * Left empty: nothing is requested, and the grid shows only the list built in initData.
	 */
	@Override
	public void requestData() {
	}

}
