/*
 * Shows the signed-in user's messages in an XListView whose pull-refresh and load-more are both
 * turned off. onCreate reads the stored user id and starts the base class request task.
 * onViewCreated sets up the title bar and then the list, adapter and hint view. requestData sends
 * a single request carrying only the user id, and the success listener adds the parsed MyMessage
 * list to mdata and redraws. Tapping any row opens BuyProductActivity, and the empty onRefresh and
 * onLoadMore exist only to satisfy the listener interface.
 */
package com.obvevex.jiadian.model.pcenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvevex.jiadian.model.home.adapter.CommonAdapter;
import com.obvevex.jiadian.model.home.adapter.ViewHolder;
import com.obvevex.jiadian.model.pcenter.activities.BuyProductActivity;
import com.obvevex.jiadian.model.pcenter.bean.MyMessage;
import com.obvevex.jiadian.model.pcenter.parser.MyMessageListParser;
import com.obvevex.jiadian.net.HttpURL;
import com.obvevex.jiadian.net.RequestManager;
import com.obvevex.jiadian.net.RequestParam;
import com.obvevex.jiadian.util.AppLog;
import com.obvevex.jiadian.util.Constant;
import com.dalmerel.common.ImageLoaderConfig;
import com.obvevex.jiadian.util.SharePreferenceUtils;
import com.obvevex.jiadian.util.UIHelper;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.obvevex.jiadian.util.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmerel.R;

import java.util.ArrayList;

/**
 * <p>
 * 功能描述：我的消息
 */
public class MyMessageFragment extends CommonFragment implements XListView.IXListViewListener {

    private XListView mMessageListview;
    private CommonAdapter<MyMessage> mAdapter;
    /**
     * Shared with mAdapter, so adding to it and calling notifyDataSetChanged updates the rows.
     */
    private ArrayList<MyMessage> mdata = new ArrayList<MyMessage>();
    private TextView mHintText;
    private int mUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id is read once and sent with the request in requestData.
        mUserId = SharePreferenceUtils.getInstance(getActivity()).getUser().getId();
        // Starts loading through the base class; requestData is the override that builds the
        // request.
        startReqTask(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bar is set first, and then initListview finds the list and hint views inside
        // the inflated layout.
        initTitleView();
        initListview(view);
    }

    private void initTitleView() {
        setTitleText(R.string.person_center_message);
        // The flag passed here makes the base class display the left header icon.
        setLeftHeadIcon(Constant.HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG);
    }

    private void initListview(View view) {
        mMessageListview = (XListView) view.findViewById(com.obvevex.jiadian.R.id.my_message_listview);
        // Both gestures are turned off, so this screen loads once instead of paging. This is why
        // onRefresh and onLoadMore can stay empty.
        mMessageListview.setPullLoadEnable(false);
        mMessageListview.setPullRefreshEnable(false);
        
        // Reuses the search-result row layout for messages. The title goes in the name slot in
        // red, the goods name in the price slot, the time in the count slot, and the goods image
        // in the thumbnail slot.
        mAdapter = new CommonAdapter<MyMessage>(getActivity(), mdata, R.layout.item_search_result) {

            @Override
            public void convert(ViewHolder holder, MyMessage item, int position) {
                TextView titleText = (TextView) holder.getView(com.obvevex.jiadian.R.id.search_result_name);
                // The colors are set on every bind, which overrides the layout's own colors for
                // these two slots.
                titleText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.red));
                titleText.setText(item.getmTitle());
                TextView NameText = (TextView) holder.getView(com.obvevex.jiadian.R.id.search_result_price);
                NameText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.TextColorBLACK_CONTENT));
                NameText.setText(item.getmGoodsName());
                holder.setText(com.obvevex.jiadian.R.id.search_result_count, item.getmTime());
                ImageView mResultImage = (ImageView) holder.getView(com.obvevex.jiadian.R.id.search_result_image);
                RelativeLayout.LayoutParams imageParam = (RelativeLayout.LayoutParams) mResultImage.getLayoutParams();
                // The image is a square one quarter of the screen wide, using integer division:
                // 1080 pixels gives 270. The cast needs a RelativeLayout parent.
                imageParam.width = Constant.SCREEN_WIDTH / 4;
                imageParam.height = imageParam.width;
                mResultImage.setLayoutParams(imageParam);
                ImageLoader.getInstance().displayImage(item.getmGoodsImag(), mResultImage,
                        ImageLoaderConfig.mHallIconLoaderOptions);
                
                // The row's more image is hidden on every bind, so no message row shows it.
                holder.getView(com.obvevex.jiadian.R.id.search_result_more_image).setVisibility(View.GONE);
            }

        };
        mMessageListview.setAdapter(mAdapter);
        mMessageListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View convertview, int position, long id) {
                // Every tap opens BuyProductActivity. The tapped position and item are not used.
                UIHelper.toClassActivity(MyMessageFragment.this, BuyProductActivity.class.getName());

            }
        });

        mHintText = (TextView) view.findViewById(com.obvevex.jiadian.R.id.my_message_hint);
    }

    @Override
    public void requestData() {
        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();
        // Only userId is sent, with no start or end, so the whole message list comes back in one
        // response.
        url.setmBaseUrl("http://api.shop.example:8080/user/msg");
        url.setmGetParamPrefix("userId").setmGetParamValues(String.valueOf(mUserId));
        param.setmParserClassName(MyMessageListParser.class.getName());
        param.setmHttpURL(url);
        RequestManager.getRequestData(getActivity(), creatReqSuccessListener(), createErrorListener(), param);

    }

    private Response.Listener<Object> creatReqSuccessListener() {
        return new Response.Listener<Object>() {
            public void onResponse(Object obj) {
                AppLog.Logd(obj.toString());

                AppLog.Loge(" data success to load" + obj.toString());
                // Views and resources are touched only while the fragment is attached. A late
                // response is only logged.
                if (getActivity() != null && !isDetached()) {
                    // Removing first leaves at most one MSG_LOAD_DONE waiting in the handler.
                    mLoadHandler.removeMessages(MSG_LOAD_DONE);
                    mLoadHandler.sendEmptyMessage(MSG_LOAD_DONE);
                    // Relies on MyMessageListParser producing an ArrayList. Anything else throws
                    // ClassCastException here.
                    ArrayList<MyMessage> list = (ArrayList<MyMessage>) obj;
                    // An empty result shows the hint, while the list's own visibility is left as
                    // it is.
                    if (list.size() == 0 || list == null) {
                        mHintText.setVisibility(View.VISIBLE);
                    } else {
                        mHintText.setVisibility(View.GONE);
                        mMessageListview.setVisibility(View.VISIBLE);
                    }

                    // The parsed messages are added to mdata and the adapter is redrawn.
                    mdata.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                AppLog.Loge(" data failed to load" + error.getMessage());
                if (getActivity() != null && !isDetached()) {
                    // There are no refresh or load-more indicators to stop here, because both
                    // gestures are turned off. Only the base handler is told of the failure.
                    mLoadHandler.removeMessages(MSG_LOAD_FAIL);
                    mLoadHandler.sendEmptyMessage(MSG_LOAD_FAIL);
                }
            }
        };
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

}
