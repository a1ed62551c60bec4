/*
 * Drives a three-column province, city and district picker in which each column is filled from a
 * server request, and picking a district hands all three chosen areas back to the host activity as
 * its result. The fields mReqFlag and mUpId carry the level and parent id from requestArea into
 * requestData and into the success listener, so one level is loaded at a time. Loading provinces
 * chains straight into loading the first province's cities. A tap on a higher level clears the
 * columns below it before fetching the next one.
 */
package com.obvevex.jiadian.model.pcenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvevex.jiadian.model.home.adapter.CommonAdapter;
import com.obvevex.jiadian.model.home.adapter.ViewHolder;
import com.obvevex.jiadian.model.pcenter.bean.Area;
import com.obvevex.jiadian.model.pcenter.parser.AreaParser;
import com.obvevex.jiadian.net.HttpURL;
import com.obvevex.jiadian.net.RequestManager;
import com.obvevex.jiadian.net.RequestParam;
import com.obvevex.jiadian.util.Constant;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.obvevex.jiadian.util.view.UILoadingDialog;
import com.dalmerel.R;

import java.util.ArrayList;

public class CityListFragment extends CommonFragment implements
		OnItemClickListener {
	/**
	 * Level codes; onItemClick compares each tapped Area's getLevel() against these, so they must
	 * match the level numbers in the server's data.
	 */
	private static final int TYPE_PROVINCE = 1;
	private static final int TYPE_CITY = 2;
	private static final int TYPE_DISTRICT = 3;
	private ListView listView1, listView2, listView3;
	private CommonAdapter<Area> adapter1, adapter2, adapter3;
	private UILoadingDialog dialog;
	/**
	 * Level of the latest request; requestData picks the URL from it, and the success listener
	 * picks which column to fill from it, reading it when the response arrives rather than when it
	 * was sent.
	 */
	private int mReqFlag = TYPE_PROVINCE;
	/**
	 * Parent area id sent as the upId query value for city and district requests; province
	 * requests ignore it.
	 */
	private String mUpId = "";
	private ArrayList<Area> allData = new ArrayList<Area>();
	private ArrayList<Area> data1 = new ArrayList<Area>();
	private ArrayList<Area> data2 = new ArrayList<Area>();
	private ArrayList<Area> data3 = new ArrayList<Area>();
	/**
	 * Row indexes drawn highlighted in the first two columns and used to pick the province and
	 * city put into the result; both start at the first row.
	 */
	private int selectedProvincePosition = 0;
	private int selectedCityPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_city_list,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onInitView(view);
		// With mReqFlag at its initial TYPE_PROVINCE, requestData builds the province request
		// here.
		startReqTask(this);
	}

	private void onInitView(View view) {
		setTitleText(R.string.my_address);
		setLeftHeadIcon(Constant.HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG);
		listView1 = (ListView) view.findViewById(com.obvevex.jiadian.R.id.listView1);
		listView2 = (ListView) view.findViewById(com.obvevex.jiadian.R.id.listView2);
		listView3 = (ListView) view.findViewById(com.obvevex.jiadian.R.id.listView3);
		adapter1 = new CommonAdapter<Area>(getActivity(), data1,
				R.layout.listview_item_area_item) {

			@Override
			public void convert(ViewHolder holder, Area item, int position) {
				holder.setText(com.obvevex.jiadian.R.id.child_text, item.getName());
				// Both branches set the background so that a row view reused for another position
				// does not keep an old highlight.
				if (selectedProvincePosition == position) {
					holder.getConvertView().setBackgroundResource(
							com.obvevex.jiadian.R.drawable.setting_strip_top_prs);
				} else
					holder.getConvertView().setBackgroundResource(0);
			}

		};
		adapter2 = new CommonAdapter<Area>(getActivity(), data2,
				R.layout.listview_item_area_item) {

			@Override
			public void convert(ViewHolder holder, Area item, int position) {
				holder.setText(com.obvevex.jiadian.R.id.child_text, item.getName());
				if (selectedCityPosition == position) {
					holder.getConvertView().setBackgroundResource(
							com.obvevex.jiadian.R.drawable.setting_strip_top_prs);
				} else
					holder.getConvertView().setBackgroundResource(0);
			}

		};
		// The district column uses a plain row layout with no highlight, since tapping a district
		// ends the picker.
		adapter3 = new CommonAdapter<Area>(getActivity(), data3,
				R.layout.listview_item_area) {

			@Override
			public void convert(ViewHolder holder, Area item, int position) {
				holder.setText(com.obvevex.jiadian.R.id.child_text, item.getName());
			}

		};
		listView1.setAdapter(adapter1);
		listView2.setAdapter(adapter2);
		listView3.setAdapter(adapter3);
		// All three lists share one click handler, which tells them apart by the tapped Area's
		// level rather than by which list was touched.
		listView1.setOnItemClickListener(this);
		listView2.setOnItemClickListener(this);
		listView3.setOnItemClickListener(this);
	}

	@Override
	public void requestData() {
		RequestParam param = new RequestParam();
		HttpURL url = new HttpURL();
		// Province requests take no parameter, while city and district requests filter by the
		// parent id in mUpId; a flag outside 1 to 3 leaves the base URL unset.
		switch (mReqFlag) {
		case TYPE_PROVINCE:
			url.setmBaseUrl("http://api.appliance.example:8080/province");
			break;
		case TYPE_CITY:
			url.setmBaseUrl("http://api.appliance.example:8080/city");
			url.setmGetParamPrefix("upId").setmGetParamValues(mUpId);
			break;
		case TYPE_DISTRICT:
			url.setmBaseUrl("http://api.appliance.example:8080/county");
			url.setmGetParamPrefix("upId").setmGetParamValues(mUpId);
			break;
		}
		param.setmParserClassName(AreaParser.class.getName());
		param.setmHttpURL(url);
		RequestManager.getRequestData(getActivity(), createReqSuccessListener(),
				createReqErrorListener(), param);
	}

	private Response.Listener<Object> createReqSuccessListener() {
		return new Response.Listener<Object>() {

			@Override
			public void onResponse(Object object) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Skips the update once the fragment has lost its activity or been detached, so
				// late responses do not touch its views.
				if (getActivity() != null && !isDetached()) {
					allData = (ArrayList<Area>) object;
					// A null or empty list changes no column and sends no load-done message,
					// though the dialog was already dismissed above.
					if (allData != null && !allData.isEmpty()) {
						switch (mReqFlag) {
						case TYPE_PROVINCE:
							data1.clear();
							data1.addAll(allData);
							adapter1.notifyDataSetChanged();
							// Chains the city request for the first province, matching
							// selectedProvincePosition's initial 0, so the second column fills
							// without a tap.
							requestArea(TYPE_CITY, data1.get(0).getId());
							break;
						case TYPE_CITY:
							data2.clear();
							data2.addAll(allData);
							adapter2.notifyDataSetChanged();
							break;
						case TYPE_DISTRICT:
							data3.clear();
							data3.addAll(allData);
							adapter3.notifyDataSetChanged();
							break;
						}
						mLoadHandler.sendEmptyMessage(MSG_LOAD_DONE);
					}
				}
			}
		};
	}

	private ArrayList<Area> organizeData(ArrayList<Area> data, int level) {
		ArrayList<Area> areas = new ArrayList<Area>();
		for (Area a : data) {
			if (a.getLevel() == level)
				areas.add(a);
		}
		return areas;
	}

	private ArrayList<Area> organizeData(ArrayList<Area> data, Area area) {
		ArrayList<Area> areas = new ArrayList<Area>();
		for (Area a : data) {
			if (a.getUpId().equals(area.getId()))
				areas.add(a);
		}
		return areas;
	}

	private Response.ErrorListener createReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Reports failure and closes the loading dialog; the columns keep whatever they
				// showed before.
				if (!isDetached()) {
					mLoadHandler.sendEmptyMessage(MSG_LOAD_FAIL);
					if (dialog != null)
						dialog.dismiss();
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For example, a tapped row whose Area level is 2 takes the city branch: it highlights
		// that row, empties the district column and requests districts with that city's id.
		Area area = (Area) parent.getItemAtPosition(position);
		switch (area.getLevel()) {
		case TYPE_PROVINCE:
			selectedProvincePosition = position;
			adapter1.notifyDataSetChanged();
			data2.clear();
			adapter2.notifyDataSetChanged();
			data3.clear();
			adapter3.notifyDataSetChanged();
			requestArea(TYPE_CITY, data1.get(position).getId());
			break;
		case TYPE_CITY:
			selectedCityPosition = position;
			adapter2.notifyDataSetChanged();
			data3.clear();
			adapter3.notifyDataSetChanged();
			requestArea(TYPE_DISTRICT, data2.get(position).getId());
			break;
		case TYPE_DISTRICT:
			// Returns the three picks as extras under province, city and district, then closes the
			// host activity; the province and city come from the remembered positions, not from
			// this tap.
			Intent data = new Intent();
			data.putExtra("province", data1.get(selectedProvincePosition));
			data.putExtra("city", data2.get(selectedCityPosition));
			data.putExtra("district", data3.get(position));
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
			break;
		}
	}

	/**
	 * Stores the level and parent id before calling requestData, which reads both; the loading
	 * dialog is created once and reused, and the success or error listener dismisses it.
	 */
	private void requestArea(int flag, String upId) {
		mReqFlag = flag;
		mUpId = upId;
		requestData();
		if (dialog == null)
			dialog = new UILoadingDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
