package com.dalmerel.jdq.User.Register;

import com.dalmerel.R;

/**
 * 该手机号已注册: shows the phone that already has an account and offers a way on to the login screen.
 */
public class xj_Register_PhoneHadActivity extends xj_Register_OKActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_xj__register__phone_had;
    }
}
