/*
 * Confirmation screen that shows the address received in the "email" extra. Its button clears the
 * activities registered with xj_AM and then opens xj_LoginActivity.
 */
package com.dalmerel.jdq.User.Register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalmerel.R;
import com.dalmerel.common.xj_AM;
import com.dalmerel.jdq.User.xj_LoginActivity;

public class xj_Register_EmailSendActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__register__email_send);
        xj_AM.getScreenManager().pushActivity(this);
        ImageButton ib_back=(ImageButton)findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Intent it=getIntent();
        // getExtras returns null when the intent carries no extras, so this screen must be started
        // with the "email" extra, as xj_Register_EmailActivity does.
        String email=it.getExtras().getString("email");
        TextView tv_email=(TextView)findViewById(R.id.tv_email);
        tv_email.setText(email);
        Button btn_dl=(Button)findViewById(R.id.btn_dl);
        btn_dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the xj_AM stack before the login screen starts; this screen registered
                // itself there in onCreate, so it is cleared too.
                xj_AM.getScreenManager().popAllActivity();
                Intent intent = new Intent(xj_Register_EmailSendActivity.this,xj_LoginActivity.class);
                startActivity(intent);
            }
        });
    }
}
