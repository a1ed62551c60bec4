/*
 * Shows the account page of the personal center with two entries, personal info and balance. Each
 * entry opens its own screen only when a user is stored in shared preferences, and otherwise shows
 * a login notice. It fetches no data: requestData is empty, so the load-done message is posted on
 * a timer instead.
 */
package com.obvevex.jiadian.model.pcenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevex.jiadian.R;
import com.obvevex.jiadian.util.Constant;
import com.obvevex.jiadian.util.SharePreferenceUtils;
import com.obvevex.jiadian.util.UIHelper;
import com.obvevex.jiadian.util.fragment.CommonFragment;

/**
 * fragment:个人中心-账户信息
 */
public class MyAccountFragment extends CommonFragment implements View.OnClickListener {

    private TextView mPersonalInfoText;
    private TextView mAccountBalanceText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startReqTask(this);

        // requestData sends nothing, so no response listener will post MSG_LOAD_DONE as the
        // address fragments do. Posting it after 500 ms still ends the loading state of the base
        // class.
        mLoadHandler.sendEmptyMessageDelayed(MSG_LOAD_DONE, 500L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleView();

        // These views exist only after inflation, so both text fields stay null until
        // onViewCreated runs.
        mPersonalInfoText = (TextView) view.findViewById(R.id.my_account_personal_info);
        mPersonalInfoText.setOnClickListener(this);

        mAccountBalanceText = (TextView) view.findViewById(R.id.my_account_balance);
        mAccountBalanceText.setOnClickListener(this);
    }

    private void initTitleView() {
        setTitleText(com.dalmerel.R.string.person_center_account);
        setLeftHeadIcon(Constant.HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG);
    }

    @Override
    public void requestData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        // 基本信息
            case R.id.my_account_personal_info:
                // Both entries use the same guard: a null stored user means no one is logged in,
                // so a toast is shown and no screen opens.
                if(SharePreferenceUtils.getInstance(getActivity()).getUser() != null) {
                    UIHelper.toMyAccountPersonalInfoActivity(this);
                } else {
                    Toast.makeText(getActivity(), com.dalmerel.R.string.login_notice, Toast.LENGTH_SHORT).show();
                }
                break;
            // 账户余额
            case R.id.my_account_balance:
                if(SharePreferenceUtils.getInstance(getActivity()).getUser() != null) {
                    UIHelper.toMyAccountBalanceActivity(this);
                } else {
                    Toast.makeText(getActivity(), com.dalmerel.R.string.login_notice, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
