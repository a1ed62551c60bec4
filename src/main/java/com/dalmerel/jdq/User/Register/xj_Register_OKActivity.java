/*
 * Confirmation page after registration: shows the phone number from the launching intent and, on
 * btn_dl, clears the activities pushed on xj_AM's stack and opens xj_LoginActivity. It pushes
 * itself onto that stack so the same clearing also closes it. Subclasses keep this flow with their
 * own layout, which must also contain tv_phone and btn_dl.
 */
package com.dalmerel.jdq.User.Register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalmerel.R;
import com.dalmerel.common.xj_AM;
import com.dalmerel.jdq.Plain_Activity;
import com.dalmerel.jdq.User.xj_LoginActivity;

/**
 * 注册成功: shows the registered phone and offers a way on to the login screen.
 */
public class xj_Register_OKActivity extends Plain_Activity {

    @Override
    protected int layoutId() {
        return R.layout.activity_xj__register__ok;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xj_AM.getScreenManager().pushActivity(this);
        // Expects the "phone" extra put by xj_Register_PwdActivity (or xj_Register_YZMActivity).
        String phone=getIntent().getExtras().getString("phone");
        // getExtras() is null for an intent without extras, so starting this page any other way
        // fails before the views are found.
        TextView tv_phone=(TextView)findViewById(R.id.tv_phone);
        tv_phone.setText(phone);
        Button btn_dl=(Button)findViewById(R.id.btn_dl);
        btn_dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 清空注册流程的页面, 再去登录
                xj_AM.getScreenManager().popAllActivity();
                Intent intent = new Intent(xj_Register_OKActivity.this,xj_LoginActivity.class);
                startActivity(intent);
            }
        });
    }
}
