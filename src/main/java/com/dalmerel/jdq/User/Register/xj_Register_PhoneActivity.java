/*
 * First step of phone registration. The number typed in et_phone is checked with
 * MyCommon.isMobile. If it passes, it goes to xj_Register_YZMActivity in the "phone" extra, which
 * that screen reads in onCreate; otherwise a format-error toast is shown and nothing is sent.
 */
package com.dalmerel.jdq.User.Register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dalmerel.R;
import com.dalmerel.common.MyCommon;
import com.dalmerel.common.xj_AM;

public class xj_Register_PhoneActivity extends Activity {

    /**
     * Kept as a field so the click listener reads the current text each time the button is tapped.
     */
    private EditText et_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__register__phone);
        xj_AM.getScreenManager().pushActivity(this);
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        et_phone=(EditText)findViewById(R.id.et_phone);
        Button btn_next=(Button)findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MyCommon.isMobile(et_phone.getText().toString())){
                    Intent it = new Intent(xj_Register_PhoneActivity.this,xj_Register_YZMActivity.class);
                    // The text is read a second time here and is not trimmed, so the value passed
                    // on is exactly what isMobile accepted.
                    it.putExtra("phone", et_phone.getText().toString());
                    startActivity(it);
                }else{
                    Toast.makeText(xj_Register_PhoneActivity.this,"手机号码格式错误！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
