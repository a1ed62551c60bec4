/*
 * Shows the signed-in user's favourited goods in a pull-to-refresh XListView, loaded page by page
 * from the favourites list endpoint. onCreate reads the stored user id and starts the base class
 * request task. requestData builds the GET request, and its parsed result arrives in the success
 * listener, which replaces or extends mdata and redraws the adapter. The shared mStart field
 * decides between replacing and appending: onRefresh and onResume reset it to 0, and onLoadMore
 * advances it by one. The list and adapter are created in onViewCreated, and they must exist
 * before a response is handled.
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
import com.obvevex.jiadian.model.home.bean.SearchResult;
import com.obvevex.jiadian.model.home.parser.SearchResultParser;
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
 * 功能描述：我的收藏 商品
 */
public class MyFavouriteGoodsFragment extends CommonFragment implements XListView.IXListViewListener {

    /**
     * Backing list for mAdapter. The adapter is built over this same instance, so responses change
     * it in place and then call notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<SearchResult> mdata = new ArrayList<SearchResult>();
    private CommonAdapter<SearchResult> mAdapter;
    /**
     * Sent as the start query parameter. It is 0 for the first request, for a refresh and for a
     * resume, and grows by one per load-more, so two load-mores after a refresh send 2. The
     * success listener also uses it to decide whether to clear mdata.
     */
    private int mStart = 0;
    /**
     * Sent as the end query parameter. Nothing reassigns it, so every request sends 10.
     */
    private int mEnd = 10;
    private int mUserId;
    /**
     * Sent as the type query parameter; it is set once in onCreate.
     */
    private String mType;
    private XListView mListview;
    private TextView mHintText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id is read once here, and every later request reuses it.
        mUserId = SharePreferenceUtils.getInstance(getActivity()).getUser().getId();
        mType = "baobei";
        // Starts the first load through the base class, passing this fragment, whose requestData
        // override builds the request.
        startReqTask(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xj_progressbar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering the listener routes pull-to-refresh gestures to onRefresh and load-more
        // gestures to onLoadMore.
        mListview = (XListView) view.findViewById(com.obvevex.jiadian.R.id.my_favourite_list);
        mListview.setXListViewListener(this);

        // Each row reuses the search-result layout to show the name, a formatted price, a
        // formatted count and a thumbnail.
        mAdapter = new CommonAdapter<SearchResult>(getActivity(), mdata, R.layout.item_search_result) {
            @Override
            public void convert(com.obvevex.jiadian.model.home.adapter.ViewHolder holder, SearchResult item,
                    int position) {
                holder.setText(com.obvevex.jiadian.R.id.search_result_name, item.getmName());
                // Price and count go through string resource formats. The count is converted with
                // String.valueOf first, so the format argument is a string.
                holder.setText(com.obvevex.jiadian.R.id.search_result_price, String.format(
                        getResources().getString(R.string.search_result_price), item.getmPrice()));
                holder.setText(com.obvevex.jiadian.R.id.search_result_count, String.format(
                        getResources().getString(R.string.search_result_count), String.valueOf(item.getmSum())));
                ImageView mResultImage = (ImageView) holder.getView(com.obvevex.jiadian.R.id.search_result_image);
                RelativeLayout.LayoutParams imageParam = (RelativeLayout.LayoutParams) mResultImage.getLayoutParams();
                // The thumbnail is a square one quarter of the screen wide, using integer
                // division: a 1080-pixel screen gives 270 by 270. The params are cast to
                // RelativeLayout's type, so the image must sit in a RelativeLayout in the row
                // layout.
                imageParam.width = Constant.SCREEN_WIDTH / 4;
                imageParam.height = imageParam.width;
                mResultImage.setLayoutParams(imageParam);
                ImageLoader.getInstance().displayImage(item.getmImage(), mResultImage,
                        ImageLoaderConfig.mHallIconLoaderOptions);
            }

        };

        mListview.setAdapter(mAdapter);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View convertview, int position, long id) {
                // the list header occupies position 0
                SearchResult item = mAdapter.getItem(position - 1);
                UIHelper.toProductInfoActivity(MyFavouriteGoodsFragment.this, item.getmId());
            }

        });

        mHintText = (TextView) view.findViewById(com.obvevex.jiadian.R.id.my_favor_goods_hint);
    }

    @Override
    public void requestData() {
        // Each query parameter is added by naming the prefix and then setting its value, in the
        // order userId, type, start, end. The parser class name travels in param together with the
        // URL.
        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();
        url.setmBaseUrl("http://api.shop.example:8080//user/favour/list");
        url.setmGetParamPrefix("userId").setmGetParamValues(String.valueOf(mUserId));
        url.setmGetParamPrefix("type").setmGetParamValues(mType);
        url.setmGetParamPrefix("start").setmGetParamValues(String.valueOf(mStart));
        url.setmGetParamPrefix("end").setmGetParamValues(String.valueOf(mEnd));
        param.setmParserClassName(SearchResultParser.class.getName());

        param.setmHttpURL(url);
        // New listeners are created for each request, and each one checks that the fragment is
        // still attached before it touches views.
        RequestManager.getRequestData(getActivity(), creatReqSuccessListener(), createErrorListener(), param);

    }

    private Response.Listener<Object> creatReqSuccessListener() {
        return new Response.Listener<Object>() {
            public void onResponse(Object obj) {
                AppLog.Logd(obj.toString());
                AppLog.Loge(" data success to load" + obj.toString());
                // A response can arrive after the fragment has left its activity. getResources and
                // the view updates need an attached fragment, so a late response is only logged.
                if (getActivity() != null && !isDetached()) {
                    // Removing before sending leaves at most one pending MSG_LOAD_DONE in the
                    // handler queue.
                    mLoadHandler.removeMessages(MSG_LOAD_DONE);
                    mLoadHandler.sendEmptyMessage(MSG_LOAD_DONE);
                    // The cast relies on the parser set in requestData producing an ArrayList. Any
                    // other object throws ClassCastException here.
                    ArrayList<SearchResult> list = (ArrayList<SearchResult>) obj;
                    if (mStart == 0 && list.size() == 0) { // 加载更多时没有了, 已有的仍显示
                        mListview.setVisibility(View.GONE);
                        mHintText.setVisibility(View.VISIBLE);
                        mHintText.setText(getResources().getString(R.string.my_favourite_goods_no_data));
                    } else {
                        mHintText.setVisibility(View.GONE);
                        mListview.setVisibility(View.VISIBLE);
                    }

                    // The first page replaces the shown data and later pages append. For example,
                    // the response for mStart 2 is added after pages 0 and 1.
                    if (mStart == 0) {
                        mdata.clear();
                    }

                    mdata.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    // Both indicators are stopped because this callback cannot tell whether a
                    // refresh or a load-more triggered it.
                    mListview.stopRefresh();
                    mListview.stopLoadMore();

                    // A page shorter than Constant.DEFAULT_SIZE is treated as the last one, so
                    // load-more is turned off. A full page turns it back on, including after a
                    // refresh.
                    if (list.size() < Constant.DEFAULT_SIZE) {
                        mListview.setPullLoadEnable(false);
                    } else {
                        mListview.setPullLoadEnable(true);
                    }

                }
            }
        };
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                AppLog.Loge(" data failed to load" + error.getMessage());
                if (getActivity() != null && !isDetached()) {
                    // On failure the list keeps its current rows. Only the base handler is told,
                    // and the refresh and load-more indicators are stopped.
                    mLoadHandler.removeMessages(MSG_LOAD_FAIL);
                    mLoadHandler.sendEmptyMessage(MSG_LOAD_FAIL);
                    mListview.stopRefresh();
                    mListview.stopLoadMore();
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        // Going back to 0 makes the next success clear mdata before adding the new items.
        mStart = 0;
        requestData();

    }

    @Override
    public void onLoadMore() {
        // Moves to the next page. Its response is appended because mStart is no longer 0.
        mStart++;
        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
        mStart = 0; // 从第一页重新加载 (否则当前页又加一遍)
        // Reloads the first page each time the fragment resumes, for example when returning from a
        // page it opened.
        startReqTask(this);
    }

}
