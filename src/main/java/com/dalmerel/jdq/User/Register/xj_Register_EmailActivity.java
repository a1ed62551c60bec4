/*
 * Email registration screen. A valid address is posted as an XML body to the main host's
 * checkemail endpoint on a worker thread, and the JSON reply decides the next step. Data "ok" with
 * tag "have" shows an already-registered toast, while tag "nohave" opens
 * xj_Register_EmailSendActivity with the address in the "email" extra. The progress dialog field
 * is set on the UI thread before the worker starts, and the worker dismisses it when it ends.
 */
package com.dalmerel.jdq.User.Register;

import android.app.Activity;
import android.app.ProgressDialog;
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

import java.util.Map;

public class xj_Register_EmailActivity extends Activity {

    private MyCommon MyCom = new MyCommon();
    /**
     * Assigned on each valid tap just before the worker starts, so the worker's finally block
     * dismisses the dialog shown for its own request.
     */
    private ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__register__email);
        // Registered with the xj_AM screen manager, which xj_Register_EmailSendActivity clears
        // with popAllActivity before opening login.
        xj_AM.getScreenManager().pushActivity(this);
        ImageButton ib_back=(ImageButton)findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final EditText et_email=(EditText)findViewById(R.id.et_email);
        Button btn_next=(Button)findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String email=et_email.getText().toString();
                if(MyCom.isEmail(email)){
                    pd= ProgressDialog.show(xj_Register_EmailActivity.this, "", "邮箱验证中...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String sendStr="<root>";
                                sendStr+="<email><![CDATA["+email+"]]></email>";
                                sendStr+="<fromweb><![CDATA[http://www.shop.example/]]></fromweb>";
                                sendStr+="<rg_type><![CDATA[mobile]]></rg_type>";
                                sendStr+="<phone><![CDATA[]]></phone>";
                                sendStr+="</root>";

                                String rv=MyCom.SendPost(MyCommon.getMainHost + "ajax/checkemail_sendemail_app", sendStr, "utf-8");
                                // If "data" or "tag" is missing, toString throws. The catch only
                                // prints the exception, as it does for a failed request, so the
                                // user just sees the dialog close with no message.
                                Map<String, Object> map_rv = MyCommon.getMapForJson(rv);
                                Object data_rv=map_rv.get("data");
                                if (data_rv.toString().equals("ok")) {
                                    Object tag=map_rv.get("tag");
                                    if(tag.toString().equals("have")){
                                        // Toasts must be shown on the UI thread
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(xj_Register_EmailActivity.this,"当前邮箱已注册！",Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    // Any tag other than "have" or "nohave" leaves the user on
                                    // this screen with no message.
                                    if(tag.toString().equals("nohave")){
                                        Intent intent = new Intent(xj_Register_EmailActivity.this,xj_Register_EmailSendActivity.class);
                                        intent.putExtra("email", email);
                                        startActivity(intent);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Runs after every outcome, including exceptions, so the dialog is
                                // closed even when the request fails.
                                pd.dismiss();
                            }
                        }
                    }).start();
                }else{
                    Toast.makeText(xj_Register_EmailActivity.this,"电子邮箱格式错误！",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
