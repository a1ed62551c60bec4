/*
 * Last form of phone registration. It shows the phone from the "phone" extra, takes a nickname and
 * password, and posts them with that phone as an XML body to the main host's useradd endpoint on a
 * worker thread. Name and password pass through cdata before going into their CDATA sections. A
 * JSON reply whose data is "ok" opens xj_Register_OKActivity with the same phone; any other data
 * shows a failure toast on the UI thread, and an exception is only printed.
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
import android.widget.TextView;
import android.widget.Toast;

import com.dalmerel.R;
import com.dalmerel.common.MyCommon;
import com.dalmerel.common.xj_AM;

import java.util.Map;

public class xj_Register_PwdActivity extends Activity {
    private MyCommon MyCom = MyCommon.sharedInstance();
    private EditText et_nicheng;
    private EditText et_pwd;
    private TextView tv_shouji;
    private ProgressDialog pd;

    // Splits any "]]>" so the value cannot close its CDATA section early
    private static String cdata(String value) {
        // Example: "a]]>b" becomes "a]]]]><![CDATA[>b". The first section ends after "a]]" and the
        // next one starts with ">b", so the parsed text is still "a]]>b".
        return value.replace("]]>", "]]]]><![CDATA[>");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__register__pwd);
        xj_AM.getScreenManager().pushActivity(this);
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_shouji=(TextView)findViewById(R.id.tv_shouji);
        Intent intent=getIntent();
        // The label also stores the phone: the worker later reads it back to submit it and to pass
        // it to the next screen.
        tv_shouji.setText(intent.getStringExtra("phone"));
        et_nicheng=(EditText)findViewById(R.id.et_nicheng);
        et_pwd=(EditText)findViewById(R.id.et_pwd);
        Button btn_dl=(Button)findViewById(R.id.btn_dl);
        btn_dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input made only of spaces counts as empty and is
                // rejected below; the trimmed password is what gets sent.
                final String name = et_nicheng.getText().toString().trim();
                final String pwd = et_pwd.getText().toString().trim();
                if(name.equals("")){
                    Toast.makeText(xj_Register_PwdActivity.this,"昵称不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(pwd.equals("")){
                    Toast.makeText(xj_Register_PwdActivity.this,"密码不能为空！",Toast.LENGTH_SHORT).show();
                    return;
                }

                // pd is assigned before the thread starts, so the worker's finally block has this
                // dialog to dismiss.
                pd= ProgressDialog.show(xj_Register_PwdActivity.this, "", "提交中...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String sendStr="<root>";
                            // For this phone-based signup, email is sent empty and usertype is
                            // fixed at 1.
                            sendStr+="<email><![CDATA[]]></email>";
                            sendStr+="<name><![CDATA["+cdata(name)+"]]></name>";
                            sendStr+="<pwd><![CDATA["+cdata(pwd)+"]]></pwd>";
                            sendStr+="<phone><![CDATA["+tv_shouji.getText().toString()+"]]></phone>";
                            sendStr+="<usertype><![CDATA[1]]></usertype>";
                            sendStr+="</root>";
                            String rv = MyCom.SendPost(MyCommon.getMainHost + "ajax/useradd_app", sendStr, "utf-8");
                            Map<String, Object> map_rv = MyCommon.getMapForJson(rv);
                            Object data_rv=map_rv.get("data");
                            if (data_rv.toString().equals("ok")) {
                                // Started directly from the worker thread; only the failure toast
                                // is routed through runOnUiThread.
                                Intent it = new Intent(xj_Register_PwdActivity.this,xj_Register_OKActivity.class);
                                it.putExtra("phone", tv_shouji.getText().toString());
                                startActivity(it);
                            } else {
                                // Toasts must be shown on the UI thread
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(xj_Register_PwdActivity.this,"注册失败！",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            pd.dismiss();
                        }
                    }
                }).start();

            }
        });
    }
}
