/*
 * Shows a product's comments under four tabs (good, neutral, bad, added), loading the list for one
 * tab at a time from the server. onCreate reads the goods id and a comma-separated count string
 * from the host activity's intent and starts the first request, and onViewCreated builds the tab
 * labels and the list. A tab click sets mType, empties mdata and requests again. requestData puts
 * mGoodsId and mType in the URL, and the success listener appends the reply to mdata and rewrites
 * that tab's count. mReqSeq is raised each time a success listener is made, and only the newest
 * reply gets through.
 */
package com.obvevex.jiadian.model.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvevex.jiadian.model.home.adapter.CommonAdapter;
import com.obvevex.jiadian.model.home.adapter.ViewHolder;
import com.obvevex.jiadian.model.home.bean.Comment;
import com.obvevex.jiadian.model.mall.parser.CommentParser;
import com.obvevex.jiadian.net.HttpURL;
import com.obvevex.jiadian.net.RequestManager;
import com.obvevex.jiadian.net.RequestParam;
import com.obvevex.jiadian.util.AppLog;
import com.obvevex.jiadian.util.Constant;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.obvevex.jiadian.util.view.XListView;
import com.dalmerel.R;

import java.util.ArrayList;

public class CommentListFragment extends CommonFragment implements XListView.IXListViewListener, View.OnClickListener{
	private XListView mCommentListview;
	private CommonAdapter<Comment> mAdapter;
	/**
	 * Backing list shared with mAdapter. It is emptied on each tab click and appended to by the
	 * success listener, so it holds only the current tab's comments.
	 */
	private ArrayList<Comment> mdata = new ArrayList<Comment>();

	private TextView mCommentPraiseText;
	private TextView mCommentNoBadText;
	private TextView mCommentBadText;
	private TextView mCommentAddedText;
	private TextView mHintText;

	/**
	 * goodsId:商品的ID
	 * type:1表示获取好评，2表示获取中评，3表示获取差评，4表示获取追加评价
	 */
	private int mGoodsId;
	private int mType = 1;
	
	/**
	 * Comma-separated counts from the intent; initCommentList reads fields 1 to 4 as the good,
	 * neutral, bad and added counts and ignores field 0.
	 */
	private String mPinglunCount;
	/** Counts the requests made; only the latest one's reply fills the list. */
	private int mReqSeq;
	
	//接受的intent
	private Intent mIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIntent = getActivity().getIntent();
		mGoodsId = mIntent.getIntExtra("goodsId", 0);
		mPinglunCount = mIntent.getStringExtra("comments");
		// Requests the default tab, type 1, as soon as the fragment is created.
		startReqTask(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_comment_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initHeader();
		initCommentList(view);
	}

	private void initHeader() {
		setTitleText(R.string.comment);
		setLeftHeadIcon(Constant.HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG);
	}

	private void initCommentList(View view) {
		// The string needs at least five fields, or the index reads below throw
		// ArrayIndexOutOfBoundsException; for example "9,5,2,1,1" gives labels with 5, 2, 1 and 1.
		// A null extra makes split throw NullPointerException.
		String[] mPinglunArray = mPinglunCount.split(",");
		mCommentPraiseText = (TextView) view.findViewById(com.obvevex.jiadian.R.id.comment_praise);
		// The good tab starts red because mType starts at 1.
		mCommentPraiseText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.red));
		mCommentPraiseText.setText(String.format(getResources().getString(R.string.comment_good),mPinglunArray[1]));
		mCommentPraiseText.setOnClickListener(this);

		mCommentNoBadText = (TextView) view.findViewById(com.obvevex.jiadian.R.id.comment_not_good_or_bad);
		mCommentNoBadText.setText(String.format(getResources().getString(R.string.comment_not_good_or_bad),mPinglunArray[2]));
		mCommentNoBadText.setOnClickListener(this);

		mCommentBadText = (TextView) view.findViewById(com.obvevex.jiadian.R.id.comment_bad);
		mCommentBadText.setText(String.format(getResources().getString(R.string.comment_bad),mPinglunArray[3]));
		mCommentBadText.setOnClickListener(this);

		mCommentAddedText = (TextView) view.findViewById(com.obvevex.jiadian.R.id.comment_added_tab);
		mCommentAddedText.setText(String.format(getResources().getString(R.string.comment_add),mPinglunArray[4]));
		mCommentAddedText.setOnClickListener(this);

		mCommentListview = (XListView) view.findViewById(com.obvevex.jiadian.R.id.comment_listview);
		// Both pull gestures are off and requestData sends no page parameter, so each tab's
		// comments come in a single reply; onRefresh and onLoadMore stay empty.
		mCommentListview.setPullLoadEnable(false);
		mCommentListview.setPullRefreshEnable(false);


		//绑定Adapter
		mAdapter = new CommonAdapter<Comment>(getActivity(), mdata,R.layout.item_comment) {

			// Fills one row with the user name, the time shortened by getTime and the content, and
			// forces the content view visible.
			@Override
			public void convert(ViewHolder holder, Comment item, int position) {
				holder.setText(com.obvevex.jiadian.R.id.comment_user_name, item.getmUserName());
				holder.setText(com.obvevex.jiadian.R.id.comment_time,getTime(item.getmAddTime()));
				getTime(item.getmAddTime());
				holder.setText(com.obvevex.jiadian.R.id.comment_content, item.getmContent());
				((TextView)holder.getView(com.obvevex.jiadian.R.id.comment_content)).setVisibility(View.VISIBLE);
			}
		};
		mCommentListview.setAdapter(mAdapter);
		
	    //暂无数据 的hint
	    mHintText = (TextView) view.findViewById(com.obvevex.jiadian.R.id.comment_hint_text);
	}
	
    @Override
    public void requestData() {
        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();
        url.setmBaseUrl("http://api.shop.example:8080//goods/comment/list");
        // The query carries the goods id and the current tab type, so mType must be set before a
        // request is started.
        url.setmGetParamPrefix("goodsId").setmGetParamValues(String.valueOf(mGoodsId));
        url.setmGetParamPrefix("type").setmGetParamValues(String.valueOf(mType));
        // CommentParser turns the response into the object the success listener casts to
        // ArrayList<Comment>.
        param.setmParserClassName(CommentParser.class.getName());
        param.setmHttpURL(url);
        // Each call builds a fresh success listener, which raises mReqSeq, so only the reply to
        // the last request made is applied.
        RequestManager.getRequestData(
                getActivity(),
                creatReqSuccessListener(),
                createErrorListener(),
                param);
    }
    
    @Override
    public void onRefresh() {
        
    }

    @Override
    public void onLoadMore() {
        
    }

    private Response.Listener<Object> creatReqSuccessListener() {
        final int seq = ++mReqSeq; // this request; a later one (another tap) supersedes it
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object obj) {
            	AppLog.Logd(obj.toString());
            	
                AppLog.Loge(" data success to load" + obj.toString());
                // The reply can arrive after the fragment has lost its activity. Views and
                // getResources must not be touched then. A superseded request's reply is dropped.
                if (getActivity() == null || isDetached() || seq != mReqSeq)
                    return;
                // Removing before sending leaves at most one MSG_LOAD_DONE queued on the shared
                // handler.
                mLoadHandler.removeMessages(MSG_LOAD_DONE);
                mLoadHandler.sendEmptyMessage(MSG_LOAD_DONE);
                
                ArrayList<Comment> result = (ArrayList<Comment>)obj;
                // An empty reply hides the list and shows the no-data hint. mdata is already empty
                // at first load and after every tab click, so no old rows stay behind.
                if(result.size() != 0){
                	mHintText.setVisibility(View.GONE);
                	mCommentListview.setVisibility(View.VISIBLE);
                    // This appends rather than replaces; the clear in onClick is what keeps tabs
                    // from mixing.
                    mdata.addAll(result);
                    mAdapter.notifyDataSetChanged();
                }else {
                	mHintText.setVisibility(View.VISIBLE);
                	mCommentListview.setVisibility(View.GONE);
                }
                
                // mType is read when the reply arrives. The sequence check above ensures the reply
                // belongs to the latest request, which was built with the current mType. The label
                // then shows the real result size: if the intent said 5 and 4 comments come back,
                // the tab reads 4.
                switch(mType){
                case 1:
                	mCommentPraiseText.setText(String.format(getResources().getString(R.string.comment_good),String.valueOf(result.size())));
                	break;
                case 2:
                	mCommentNoBadText.setText(String.format(getResources().getString(R.string.comment_not_good_or_bad),String.valueOf(result.size())));
                	break;
                case 3:
                	mCommentBadText.setText(String.format(getResources().getString(R.string.comment_bad),String.valueOf(result.size())));
                	break;
                case 4:
                	mCommentAddedText.setText(String.format(getResources().getString(R.string.comment_add),String.valueOf(result.size())));
                	break;
                	
                }
                
            }
        };
    }
    
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.Loge(" data failed to load" + error.getMessage());
                // There is no sequence check here: any failed request posts MSG_LOAD_FAIL while
                // the fragment is attached.
                if (getActivity() == null || isDetached())
                    return;
                mLoadHandler.removeMessages(MSG_LOAD_FAIL);
                mLoadHandler.sendEmptyMessage(MSG_LOAD_FAIL);
            }
        };
    }
    
	@Override
	public void onClick(View v) {
		
		// Every branch runs the same steps in order. It sets mType, then clears mdata and
		// refreshes the adapter so the old tab's rows vanish at once. It then starts the request,
		// colours the chosen tab red and colours the other three black.
		switch (v.getId()) {
		case com.obvevex.jiadian.R.id.comment_praise:
			mType = 1;
			mdata.clear();
			mAdapter.notifyDataSetChanged();
			startReqTask(this);
			mCommentPraiseText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.red));
			mCommentNoBadText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.TextColorBLACK_CONTENT));
			mCommentBadText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.TextColorBLACK_CONTENT));
			mCommentAddedText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.TextColorBLACK_CONTENT));
			break;
		case com.obvevex.jiadian.R.id.comment_not_good_or_bad:
			mType = 2;
			mdata.clear();
			mAdapter.notifyDataSetChanged();
			startReqTask(this);
			mCommentPraiseText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.TextColorBLACK_CONTENT));
			mCommentNoBadText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.red));
			mCommentBadText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.TextColorBLACK_CONTENT));
			mCommentAddedText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.TextColorBLACK_CONTENT));
			break;
		case com.obvevex.jiadian.R.id.comment_bad:
			mType = 3;
			mdata.clear();
			mAdapter.notifyDataSetChanged();
			startReqTask(this);
			mCommentPraiseText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.TextColorBLACK_CONTENT));
			mCommentNoBadText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.TextColorBLACK_CONTENT));
			mCommentBadText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.red));
			mCommentAddedText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.TextColorBLACK_CONTENT));
			break;
			
		case com.obvevex.jiadian.R.id.comment_added_tab:
			mType = 4;
			mdata.clear();
			mAdapter.notifyDataSetChanged();
			startReqTask(this);
			mCommentPraiseText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.TextColorBLACK_CONTENT));
			mCommentNoBadText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.TextColorBLACK_CONTENT));
			mCommentBadText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.TextColorBLACK_CONTENT));
			mCommentAddedText.setTextColor(getResources().getColor(com.obvevex.jiadian.R.color.red));
			break;	
		}
	}
	
	/**
	 * Keeps the text before the first space and everything from the last space on, dropping the
	 * middle; for example "aa bb cc" becomes "aa cc". With exactly one space both indexes match
	 * and the string comes back unchanged. With no space, indexOf gives -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	private String getTime(String time){
		int start = time.indexOf(" ");
		int end = time.lastIndexOf(" ");
		return time.substring(0, start) + time.substring(end, time.length());
	}
}
