/*
 * Creates, edits or deletes one shipping address, with the mode taken from the FLAG extra of the
 * hosting activity's intent. mIntentFlag records which mode the screen opened in, while mReqFlag
 * picks which request requestData builds. deleteAddress and the save button set mReqFlag and then
 * call startReqTask. The region is picked in CityListActivity, and its result fills province, city
 * and district. On a reply with code 0 the activity finishes with RESULT_OK, which the address
 * list treats as its cue to reload.
 */
package com.obvevex.jiadian.model.pcenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvevex.jiadian.model.mall.bean.PostReqResult;
import com.obvevex.jiadian.model.mall.parser.PostReqResultParser;
import com.obvevex.jiadian.model.pcenter.activities.CityListActivity;
import com.obvevex.jiadian.model.pcenter.bean.Area;
import com.obvevex.jiadian.model.pcenter.bean.MyAddress;
import com.obvevex.jiadian.net.HttpURL;
import com.obvevex.jiadian.net.RequestManager;
import com.obvevex.jiadian.net.RequestParam;
import com.obvevex.jiadian.util.AppLog;
import com.obvevex.jiadian.util.Constant;
import com.obvevex.jiadian.util.IntentBundleKey;
import com.obvevex.jiadian.util.SharePreferenceUtils;
import com.obvevex.jiadian.util.fragment.CommonFragment;
import com.dalmerel.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * fragment:添加、修改地址
 */
public class MyAddressAddOrEditFragment extends CommonFragment implements View.OnClickListener {

    /* 来自“新增”标记 */
    public static final int ADD_ADDRESS_FLAG = 0;
    /** 来自“编辑”标记 */
    public static final int EDIT_ADDRESS_FLAG = 1;

    /** 请求“添加”标记 */
    public static final int REQ_ADD_FLAG = 0;
    /** 请求“编辑”标记 */
    public static final int REQ_EDIT_FLAG = 1;
    /** 请求“删除”标记 */
    public static final int REQ_DELETE_FLAG = 2;
    /** 请求“区域”标记 */
    public static final int REQ_AREA = 3;

    /**
     * Selects the branch in requestData. It can change from add or edit to delete and back during
     * the life of one screen.
     */
    private int mReqFlag;
    /**
     * Holds ADD_ADDRESS_FLAG or EDIT_ADDRESS_FLAG from the intent and stays fixed after onCreate.
     * It decides the title, whether the fields are prefilled and which request a save sends.
     */
    private int mIntentFlag;
    private Intent mIntent;

    /** 收货人姓名 */
    private EditText mNameEdit;
    /** 联系电话 */
    private EditText mPhoneEdit;
    /** 地址 */
    private TextView mRegionEdit;
    /** 详细地址 */
    private EditText mDetailAddressEdit;
    /** 设置默认地址 */
    private CheckBox mSetDefaultCheckBox;
    /**
     * The address being edited, passed in as a serializable extra. It is only present in edit
     * mode, where initView and deleteAddress read it.
     */
    private MyAddress mAdressBean;

    private int mUserId;
    private String mGuide;
    /**
     * Region parts picked in CityListActivity. They stay null until onActivityResult receives
     * RESULT_OK.
     */
    private Area district;
    private Area province;
    private Area city;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIntent = getActivity().getIntent();
        // A missing FLAG extra falls back to add mode.
        mIntentFlag = mIntent.getIntExtra(IntentBundleKey.FLAG, ADD_ADDRESS_FLAG);

        if (mIntent.getSerializableExtra(IntentBundleKey.ADRESS) != null)
            mAdressBean = (MyAddress) mIntent.getSerializableExtra(IntentBundleKey.ADRESS);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xj_loading_indicator, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener(view);
        // Expects a logged-in user stored in preferences. Every request built in requestData sends
        // this id as userId.
        mUserId = SharePreferenceUtils.getInstance(getActivity()).getUser().getId();
    }

    private void initListener(View view) {
        mRegionEdit.setOnClickListener(this);
        view.findViewById(com.obvevex.jiadian.R.id.address_save_btn).setOnClickListener(this);
        view.findViewById(com.obvevex.jiadian.R.id.set_default).setOnClickListener(this);
        mDetailAddressEdit.setOnClickListener(this);
    }

    private void initView(View view) {

        // Only edit mode gets the delete action in the title bar, because deleting needs the guid
        // of an existing address.
        if (mIntentFlag == ADD_ADDRESS_FLAG) {
            mReqFlag = REQ_ADD_FLAG;
            setTitleText(R.string.new_address);
        } else {
            mReqFlag = REQ_EDIT_FLAG;
            setTitleText(R.string.edit_address);
            setRightText(R.string.delete_address, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteAddress();
                }
            });
        }

        setLeftHeadIcon(Constant.HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG);

        mNameEdit = (EditText) view.findViewById(com.obvevex.jiadian.R.id.addressee_name);
        mPhoneEdit = (EditText) view.findViewById(com.obvevex.jiadian.R.id.contact_phone);
        mRegionEdit = (TextView) view.findViewById(com.obvevex.jiadian.R.id.address_region);
        mDetailAddressEdit = (EditText) view.findViewById(com.obvevex.jiadian.R.id.address_detail);
        mSetDefaultCheckBox = (CheckBox) view.findViewById(com.obvevex.jiadian.R.id.is_default);

        /** 根据来源信息，更新页面 */
        if (mIntentFlag == EDIT_ADDRESS_FLAG) {

            mNameEdit.setText(mAdressBean.getmName());
            mPhoneEdit.setText(mAdressBean.getmPhone());
            // Drops the first path segment and then the remaining commas, so a title of 0,A,B,C is
            // shown as ABC. This matches the form that onActivityResult writes.
            mRegionEdit.setText(mAdressBean.getmAreaClassPathTitle().replaceFirst("^[^,]*,", "").replace(",", ""));
            mDetailAddressEdit.setText(mAdressBean.getmMoreAddress());
            // Only the value selected, in any letter case, checks the default box. Any other value
            // leaves the box as inflated.
            if (mAdressBean.getmSelected().equalsIgnoreCase("selected"))
                mSetDefaultCheckBox.setChecked(true);

        }
    }

    
    /**
     * Switches the request to delete and keeps the guid in mGuide before starting the request
     * task.
     */
    public void deleteAddress() {
        mReqFlag = REQ_DELETE_FLAG;
        mGuide = mAdressBean.getmGuide();
        startReqTask(this);
    }

    /*
     * 请求网络数据
     */
    @Override
    public void requestData() {

        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();

        // Each branch sets the endpoint, the userId parameter and either a JSON or a guid
        // parameter. All three send a POST and parse the reply with PostReqResultParser.
        switch (mReqFlag) {
            case REQ_ADD_FLAG:
                url.setmBaseUrl("http://app.shop-host.example:8080/user/address/add");
                url.setmGetParamPrefix("userId").setmGetParamValues(String.valueOf(mUserId));
                JSONObject json = new JSONObject();
                try {
                    // A new address gets a fresh random UUID as its guid.
                    json.put("guid", UUID.randomUUID().toString());
                    // Reads province, city and district picked in CityListActivity. In add mode
                    // the code fills the region text only in onActivityResult, which also sets all
                    // three, and onClick sends no request while that text is empty. Picks with ids
                    // 11, 1101 and 110101 give a class path of 0,11,1101,110101.
                    json.put("areaid", province.getId());
                    json.put("areaclasspath", "0,"+province.getId()+","+city.getId()+","+district.getId());
                    json.put("areaclasspathtitle", "0,"+province.getName()+","+city.getName()+","+district.getName());
                    json.put("lianxiren", mNameEdit.getText().toString());
                    json.put("shouji", mPhoneEdit.getText().toString());
                    json.put("moreaddress", mDetailAddressEdit.getText().toString());
                    json.put("dianhua", "");
                    json.put("youbian", "");
                    // org.json drops a key whose value is null, so an unchecked box sends no
                    // selected field at all.
                    json.put("selected", mSetDefaultCheckBox.isChecked() ? "selected" : null);
                    Log.d("TAG", json.toString());
                } catch (JSONException e) {
                    // A JSON failure is only printed. The request still goes out with whatever
                    // fields were put before the failure.
                    e.printStackTrace();
                }
                
                url.setmGetParamPrefix("addr").setmGetParamValues(json.toString());
                param.setmParserClassName(PostReqResultParser.class.getName());
                param.setPostRequestMethod();
                break;
            case REQ_EDIT_FLAG:
                url.setmBaseUrl("http://app.shop-host.example:8080/user/address/update");
                url.setmGetParamPrefix("userId").setmGetParamValues(String.valueOf(mUserId));
                JSONObject json2 = new JSONObject();
                try {
                    // Edits send the existing guid of the address instead of a new one.
                    json2.put("guid", mAdressBean.getmGuide());
                    // province stays null unless a region was picked on this screen. An edit that
                    // leaves the region alone therefore resends the stored area id, path and title
                    // unchanged.
                    if (province == null) {
                        json2.put("areaid", mAdressBean.getmAreaId());
                        json2.put("areaclasspath", mAdressBean.getmAreaClassPath());
                        json2.put("areaclasspathtitle", mAdressBean.getmAreaClassPathTitle());
                    } else {
                        json2.put("areaid", province.getId());
                        json2.put("areaclasspath", "0,"+province.getId()+","+city.getId()+","+district.getId());
                        json2.put("areaclasspathtitle", "0,"+province.getName()+","+city.getName()+","+district.getName());
                    }
                        
                    
                    json2.put("lianxiren", mNameEdit.getText().toString());
                    json2.put("shouji", mPhoneEdit.getText().toString());
                    json2.put("moreaddress", mDetailAddressEdit.getText().toString());
                    json2.put("dianhua", "");
                    json2.put("youbian", "");
                    json2.put("selected", mSetDefaultCheckBox.isChecked() ? "selected" : null);
                    Log.d("TAG", json2.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                url.setmGetParamPrefix("addr").setmGetParamValues(json2.toString());
                
                param.setmParserClassName(PostReqResultParser.class.getName());
                param.setPostRequestMethod();
                break;
            case REQ_DELETE_FLAG:
                url.setmBaseUrl("http://app.shop-host.example:8080/user/address/del");
                url.setmGetParamPrefix("userId").setmGetParamValues(String.valueOf(mUserId));
                // Delete sends only the userId and the guid kept by deleteAddress, with no JSON.
                url.setmGetParamPrefix("guid").setmGetParamValues(String.valueOf(mGuide));
                param.setmParserClassName(PostReqResultParser.class.getName());
                param.setPostRequestMethod();
                break;
        }

        // The URL is attached after the switch so all three branches share this step. The reply
        // goes to the success or error listener built below.
        param.setmHttpURL(url);
        RequestManager.getRequestData(getActivity(), creatReqSuccessListener(), createErrorListener(), param);
    }

    /**
     * Builds the success callback. It touches the UI only while the fragment is still attached to
     * an activity, since the reply may arrive after the screen has closed.
     */
    private Response.Listener<Object> creatReqSuccessListener() {

        return new Response.Listener<Object>() {

            @Override
            public void onResponse(Object obj) {
                AppLog.Logd(obj.toString());

                AppLog.Loge(" data success to load" + obj.toString());
                if (getActivity() != null && !isDetached()) {

                    // Removing any queued MSG_LOAD_DONE before sending one keeps a single
                    // load-done message pending.
                    mLoadHandler.removeMessages(MSG_LOAD_DONE);
                    mLoadHandler.sendEmptyMessage(MSG_LOAD_DONE);

                    if (obj instanceof PostReqResult) {
                        PostReqResult mdata = (PostReqResult) obj;
                        // The server message is shown whatever the code is. Only code 0 counts as
                        // success.
                        Toast.makeText(getActivity(), mdata.getmMessage(), Toast.LENGTH_SHORT).show();
                        if (mdata.getmCode() == 0) {
                            Intent mIntent = new Intent();
                            // MyAddressesFragment checks for RESULT_OK before reloading its list,
                            // so finishing here refreshes it after an add, edit or delete.
                            getActivity().setResult(Activity.RESULT_OK, mIntent);
                            getActivity().finish();

                        }
                    } else if (obj instanceof List) {
                        ArrayList<?> mData = (ArrayList<?>) obj;

                    }
                }
            }
        };
    }

    /**
     * Builds the failure callback, which sends MSG_LOAD_FAIL under the same attach check. The form
     * and flags are left as they were, so the user can retry.
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                AppLog.Loge(" data failed to load" + error.getMessage());
                if (getActivity() != null && !isDetached()) {

                    mLoadHandler.removeMessages(MSG_LOAD_FAIL);
                    mLoadHandler.sendEmptyMessage(MSG_LOAD_FAIL);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case com.obvevex.jiadian.R.id.address_region:
            	// Starts the region picker for a result. Its reply lands in onActivityResult.
            	CityListActivity.startForResult(this);
                break;
            case com.obvevex.jiadian.R.id.set_default:
                // A click on the set_default view flips the checkbox.
                mSetDefaultCheckBox.setChecked(mSetDefaultCheckBox.isChecked() ? false : true);
                break;
            case com.obvevex.jiadian.R.id.address_save_btn:

                String name = mNameEdit.getText().toString();
                String phone = mPhoneEdit.getText().toString();
                String region = mRegionEdit.getText().toString();
                String detail = mDetailAddressEdit.getText().toString();

                // Fields are checked in screen order, and only the first empty one is reported.
                // Region gets no focus because it is a TextView that opens the picker rather than
                // taking typed input.
                if (TextUtils.isEmpty(name)) {
                    showSmartToast(R.string.input_addressee_name, Toast.LENGTH_SHORT);
                    mNameEdit.requestFocus();
                } else if (TextUtils.isEmpty(phone)) {
                    showSmartToast(R.string.input_contact_phone, Toast.LENGTH_SHORT);
                    mPhoneEdit.requestFocus();
                } else if (TextUtils.isEmpty(region)) {
                    showSmartToast(R.string.choose_address_region, Toast.LENGTH_SHORT);

                } else if (TextUtils.isEmpty(detail)) {
                    showSmartToast(R.string.choose_address_detail, Toast.LENGTH_SHORT);
                    mDetailAddressEdit.requestFocus();
                } else {
                    // mReqFlag is reset from mIntentFlag because a delete attempt that failed
                    // leaves it at REQ_DELETE_FLAG. Without this reset, pressing save would send a
                    // delete.
                    mReqFlag = mIntentFlag == ADD_ADDRESS_FLAG ? REQ_ADD_FLAG : REQ_EDIT_FLAG;
                    startReqTask(this);
                }

                break;
            default:
                break;
        }

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled picker keeps any earlier region. The province,
        // city and district extras must all be Area values, and their names are joined so that A,
        // B and C show as ABC.
        if(resultCode == Activity.RESULT_OK){
        	province = (Area) data.getExtras().get("province");
        	city = (Area) data.getExtras().get("city");
        	district = (Area) data.getExtras().get("district");
            
            mRegionEdit.setText(province.getName()+city.getName()+district.getName());
            
        }
    }
}
