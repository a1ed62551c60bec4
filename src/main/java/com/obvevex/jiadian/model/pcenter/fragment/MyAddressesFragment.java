/*
 * Lists the stored user's shipping addresses and serves two uses, chosen by the flag argument.
 * With flag 0 or no arguments, a tap opens the address for editing; any other flag returns the
 * tapped address to the caller. requestData loads the list once in onCreate and again whenever the
 * add or edit screen finishes with RESULT_OK, with a loading dialog shown for these reloads. The
 * success listener refills mdataAddress, which backs the adapter, and toggles an empty-list hint.
 */
package com.obvevex.jiadian.model.pcenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvevex.jiadian.model.home.adapter.CommonAdapter;
import com.obvevex.jiadian.model.home.adapter.ViewHolder;
import com.obvevex.jiadian.model.pcenter.activities.MyAddressAddOrEditActivity;
import com.obvevex.jiadian.model.pcenter.bean.MyAddress;
import com.obvevex.jiadian.model.pcenter.parser.MyAddressListParser;
import com.obvevex.jiadian.net.HttpURL;
import com.obvevex.jiadian.net.RequestManager;
import com.obvevex.jiadian.net.RequestParam;
import com.obvevex.jiadian.util.AppLog;
import com.obvevex.jiadian.util.Constant;
import com.obvevex.jiadian.util.IntentBundleKey;
import com.obvevex.jiadian.util.SharePreferenceUtils;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.obvevex.jiadian.util.view.UILoadingDialog;
import com.obvevex.jiadian.util.view.XListView;
import com.dalmerel.R;

import java.util.ArrayList;

/**
 * fragment:我的收货地址
 */
public class MyAddressesFragment extends CommonFragment {

    /** 地址列表 */
    private XListView mListView;
    /**
     * Kept from onAttach because onCreate needs a context to read the stored user.
     */
    private Activity mActivity;

    private int mUserId;
    private LinearLayout mFragmentCommon;
    private CommonAdapter<MyAddress> mAdapter;

    /**
     * Backing list handed to the adapter. It is cleared and refilled in place, so the adapter
     * keeps the same list object.
     */
    private ArrayList<MyAddress> mdataAddress = new ArrayList<MyAddress>();
    private TextView mHintText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects a stored user, whose id is sent as userId with the list request.
        mUserId = SharePreferenceUtils.getInstance(mActivity).getUser().getId();
        startReqTask(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xj_listgridview_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleView(view);
        initListview(view);
    }

    private void initTitleView(View view) {

        setTitleText(R.string.my_address);
        setLeftHeadIcon(Constant.HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG);

        setRightText(R.string.my_address_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), MyAddressAddOrEditActivity.class);
                mIntent.putExtra(IntentBundleKey.FLAG, MyAddressAddOrEditFragment.ADD_ADDRESS_FLAG);
                // Request code 0 is the one onActivityResult checks, so saving a new address
                // triggers a reload.
                startActivityForResult(mIntent, 0);
            }
        });
    }

    /**
     * Created lazily in onActivityResult and dismissed by both listeners. It stays null during the
     * first load.
     */
    private UILoadingDialog dialog;

    private void initListview(View view) {

        mListView = (XListView) view.findViewById(com.obvevex.jiadian.R.id.my_address_list);
        // Pull-to-refresh and load-more are off. The list reloads only from onCreate and from
        // returned results.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);

        mAdapter = new CommonAdapter<MyAddress>(mActivity, mdataAddress, R.layout.item_my_address) {
            @Override
            public void convert(ViewHolder holder, MyAddress item, int position) {

                // The area title is comma separated, and the loop starts at index 1 to skip the
                // leading segment. For example, 0,A,B,C becomes ABC before the detail address is
                // appended.
                String[] mAreaList = item.getmAreaClassPathTitle().split(",");

                String mAddress = "";

                for (int i = 1; i < mAreaList.length; i++) {

                    mAddress += mAreaList[i];

                }

                mAddress = getResources().getString(R.string.my_address) + "\t:\t" + mAddress + item.getmMoreAddress();

                holder.setText(com.obvevex.jiadian.R.id.address_item_name, item.getmName());
                holder.setText(com.obvevex.jiadian.R.id.address_item_phone, item.getmPhone());
                holder.setText(com.obvevex.jiadian.R.id.address_item_address, mAddress);

                // Any selected value other than the string null, in any letter case, marks the
                // default address. Binding such a row also saves that address to preferences,
                // which happens each time the row is drawn.
                if (!item.getmSelected().equalsIgnoreCase("null")) {
                    holder.getView(com.obvevex.jiadian.R.id.address_default_ic).setVisibility(View.VISIBLE);
                    // 把默认地址保存在本地
                    SharePreferenceUtils.getInstance(mActivity).saveAddress(item);
                } else {
                    holder.getView(com.obvevex.jiadian.R.id.address_default_ic).setVisibility(View.GONE);
                }

            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View convertview, int position, long id) {
                MyAddress address = (MyAddress) parent.getItemAtPosition(position);
                int flag = 0;

                // Without arguments the flag stays 0, which means edit mode.
                if (getArguments() != null)
                    flag = getArguments().getInt("flag");

                if(flag == 0){
                    Intent mIntent = new Intent(getActivity(), MyAddressAddOrEditActivity.class);
                    mIntent.putExtra(IntentBundleKey.FLAG, MyAddressAddOrEditFragment.EDIT_ADDRESS_FLAG);
                    mIntent.putExtra(IntentBundleKey.ADRESS, address);
                    startActivityForResult(mIntent, 0);
                }else{
                    // Any nonzero flag turns the list into a picker: the chosen address goes back
                    // under the address extra with RESULT_OK, and this screen closes.
                    Intent data = new Intent();
                    data.putExtra("address", address);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            }
        });

        // Hint shown when the server returns no addresses.
        mHintText = (TextView) view.findViewById(com.obvevex.jiadian.R.id.my_address_no_data);
    }

    /*
     * 请求网络数据
     */
    @Override
    public void requestData() {

        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();

        // No POST method is set here, unlike the add, edit and delete requests. The reply is
        // parsed with MyAddressListParser.
        url.setmBaseUrl("http://app.shop-host.example:8080//user/address/list");
        url.setmGetParamPrefix("userId").setmGetParamValues(String.valueOf(mUserId));
        param.setmParserClassName(MyAddressListParser.class.getName());
        param.setmHttpURL(url);
        RequestManager.getRequestData(getActivity(), creatReqSuccessListener(), createErrorListener(), param);

    }

    private Response.Listener<Object> creatReqSuccessListener() {

        return new Response.Listener<Object>() {

            @Override
            public void onResponse(Object obj) {
                AppLog.Logd(obj.toString());
                AppLog.Loge(" data success to load" + obj.toString());

                // Skipped once the fragment has left its activity, since the views and resources
                // used below would no longer be valid.
                if (getActivity() != null && !isDetached()) {

                    mLoadHandler.removeMessages(MSG_LOAD_DONE);
                    mLoadHandler.sendEmptyMessage(MSG_LOAD_DONE);

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // Old entries are cleared first, so a reload after an edit or delete replaces
                    // the list rather than adding to it.
                    mdataAddress.clear();

                    ArrayList<MyAddress> list = (ArrayList<MyAddress>) obj;
                    // An empty result shows the no-data hint. A non-empty one hides the hint and
                    // makes the list visible.
                    if (list.size() == 0 || list == null) {
                        mHintText.setVisibility(View.VISIBLE);
                    }else {
                        mHintText.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }

                    mdataAddress.addAll(list);
                    // notifyDataSetChanged redraws the rows, which also saves the default address
                    // again through convert.
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * On failure the old list stays on screen and the loading dialog is closed, so it does not
     * stay up after a failed reload.
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                AppLog.Loge(" data failed to load" + error.getMessage());
                if (getActivity() != null && !isDetached()) {

                    mLoadHandler.removeMessages(MSG_LOAD_FAIL);
                    mLoadHandler.sendEmptyMessage(MSG_LOAD_FAIL);

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode 0 matches both startActivityForResult calls here. A successful add, edit or
        // delete therefore reloads the list behind a loading dialog that the listeners dismiss.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            if (dialog == null) {
                dialog = new UILoadingDialog(getActivity());
            }
            dialog.show();

            startReqTask(this);
        }
    }

}
