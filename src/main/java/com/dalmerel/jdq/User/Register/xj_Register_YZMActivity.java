/*
 * Verification-code step of phone registration. The phone from the "phone" extra is shown in
 * tv_phone, and two buttons each post an XML body to the main host on a worker thread: one
 * requests a code, and the other checks the six-character code typed in et_yzm. Apart from
 * dismissing pd, the workers do no UI work. They hand the raw reply to myHandler in a Bundle with
 * an "rv" string and a "tag" naming the step, and the handler parses the JSON, then navigates or
 * updates the screen. After a code is sent, the handler runs the resend countdown by sending
 * itself "time60" messages once a second, keeping the remaining seconds only in the button label.
 */
package com.dalmerel.jdq.User.Register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class xj_Register_YZMActivity extends Activity {

    private Button btn_getyzm;
    /**
     * Package-visible, like getProgressDialog and getTimeCount, so YzmSendRunnable in this package
     * can reach it.
     */
    MyCommon MyCom = MyCommon.sharedInstance();
    /**
     * Handed out through getTimeCount so YzmSendRunnable can start it; its callbacks are empty, so
     * the visible countdown comes from the "time60" messages instead.
     */
    private TimeCount time;
    private ProgressDialog pd;
    TextView tv_phone;
    private EditText et_yzm;
    /**
     * Built with the no-argument Handler on the thread that creates the activity, so handleMessage
     * runs on the main thread and may change views and show toasts.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // A missing "rv" becomes "", but "tag" has no default. Every sender here sets it, and
            // a switch on a null String would throw.
            String rv = bundle.getString("rv", "");
            String tag = bundle.getString("tag");
            Log.e("WisdomResiden", rv);
            switch (tag) {
                case "send_yzm": {
                    Map<String, Object> map_rv = MyCommon.getMapForJson(rv);
                    Object data_rv=map_rv.get("data");
                    if(String.valueOf(data_rv).equals("ok")==true){
                        // Blocks further taps while the countdown runs; the "time60" case makes
                        // the button clickable again when the label reaches zero.
                        btn_getyzm.setClickable(false);

                        final Handler handler = new Handler();
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                btn_getyzm.setText("60秒后重新获取");
                                Message msg = Message.obtain();
                                Bundle data = new Bundle();
                                data.putString("rv", "");
                                data.putString("tag", "time60");
                                msg.setData(data);
                                myHandler.sendMessage(msg);
                            }
                        };
                        // After one second the label shows 60, and the first "time60" message
                        // starts the countdown.
                        handler.postDelayed(runnable, 1*1000);

                    }else{
                        Toast.makeText(xj_Register_YZMActivity.this,"获取验证码失败！",Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case "check_yzm": {
                    Map<String, Object> map_rv = MyCommon.getMapForJson(rv);
                    Object data_rv=map_rv.get("data");
                    if (String.valueOf(data_rv).equals("ok")) {
                        Object tag1=map_rv.get("tag");
                        // Both known outcomes pass the displayed phone on: "have" goes to
                        // xj_Register_PhoneHadActivity and "nohave" to the password screen. Any
                        // other tag does nothing.
                        if(tag1.toString().equals("have")){
                            Intent intent = new Intent(xj_Register_YZMActivity.this,xj_Register_PhoneHadActivity.class);
                            intent.putExtra("phone", tv_phone.getText().toString());
                            startActivity(intent);
                        }
                        if(tag1.toString().equals("nohave")){
                            Intent intent = new Intent(xj_Register_YZMActivity.this,xj_Register_PwdActivity.class);
                            intent.putExtra("phone", tv_phone.getText().toString());
                            startActivity(intent);
                        }
                    } else {
                        Log.e("WisdomResiden", rv);
                        Toast.makeText(xj_Register_YZMActivity.this,"验证码错误！",Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case "time60": {
                    String now_time=btn_getyzm.getText().toString();
                    // The label holds the only countdown state. If getIntFromStr returns 60 for
                    // "60秒后重新获取", then one second later 59 is written and another "time60" is
                    // sent. This repeats until the label shows 0; the next message restores
                    // "获取验证码" and clickability, about 61 seconds after the code was sent.
                    Integer ntt=MyCom.getIntFromStr(now_time);
                    if(ntt==0){
                        btn_getyzm.setText("获取验证码");
                        btn_getyzm.setClickable(true);
                    }else{
                        // Count down one second per step by re-posting the "time60" message
                        final Handler handler = new Handler();
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                String now_time=btn_getyzm.getText().toString();
                                // Reads the label again when the runnable fires, instead of
                                // reusing ntt, and writes a value one lower.
                                Integer nt=MyCom.getIntFromStr(now_time)-1;
                                btn_getyzm.setText(nt+"秒后重新获取");
                                Message msg = Message.obtain();
                                Bundle data = new Bundle();
                                data.putString("rv", "");
                                data.putString("tag", "time60");
                                msg.setData(data);
                                myHandler.sendMessage(msg);
                            }
                        };
                        handler.postDelayed(runnable, 1*1000);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Accessor for YzmSendRunnable. pd holds the dialog from the last tap and is null before any
     * tap.
     */
    ProgressDialog getProgressDialog() {
        return pd;
    }

    TimeCount getTimeCount() {
        return time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__register__yzm);
        xj_AM.getScreenManager().pushActivity(this);
        ImageButton ib_back=(ImageButton)findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent it=getIntent();
        // getExtras is null when no extras were sent, so this screen needs the "phone" extra that
        // xj_Register_PhoneActivity supplies.
        String phone=it.getExtras().getString("phone");
        tv_phone=(TextView)findViewById(R.id.tv_phone);
        tv_phone.setText(phone);
        et_yzm=(EditText)findViewById(R.id.et_yzm);
        // 60000 ms in total with a 1000 ms interval; building a CountDownTimer does not start it.
        time = new TimeCount(60000, 1000);
        btn_getyzm=(Button)findViewById(R.id.btn_getyzm);
        btn_getyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button btn=(Button)view;
                // Checks the enabled state. The countdown changes clickability instead, and that
                // is what blocks taps while it runs.
                if(btn.isEnabled()){
                    final String phone=tv_phone.getText().toString();
                    // The phone is read again from the label and validated before any request is
                    // made.
                    if(MyCommon.isMobile(phone)){
                        pd= ProgressDialog.show(xj_Register_YZMActivity.this, "", "获取验证码...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The reply is not parsed here; the handler does that on the
                                    // main thread.
                                    String rv=MyCom.SendPost(MyCommon.getMainHost + "ajax/send_yzm_register_app", "<root><phone>"+phone+"</phone></root>", "utf-8");
                                    // 要发送的消息
                                    Message msg = Message.obtain();
                                    Bundle data = new Bundle();
                                    data.putString("rv", rv);
                                    data.putString("tag", "send_yzm");
                                    msg.setData(data);
                                    // If SendPost throws, no message is sent, so the button stays
                                    // clickable and only the dialog closes.
                                    myHandler.sendMessage(msg);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Dismissed from the worker once the reply is queued or the
                                    // request has failed.
                                    pd.dismiss();
                                }
                            }
                        }).start();
                    }else{
                        Toast.makeText(xj_Register_YZMActivity.this,"手机号码错误！",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        Button btn_next=(Button)findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String yzm=et_yzm.getText().toString();
                final String phone=tv_phone.getText().toString();
                if(MyCommon.isMobile(phone)){
                    // Only the length is checked here; any six-character code is sent for the
                    // server to judge.
                    if(yzm.length()!=6){
                        Toast.makeText(xj_Register_YZMActivity.this,"验证码错误！",Toast.LENGTH_SHORT).show();
                    }else{
                        pd= ProgressDialog.show(xj_Register_YZMActivity.this, "", "提交中...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String sendStr="<root>";
                                    // Unlike the send request, these values are wrapped in CDATA,
                                    // and fromweb and rg_type are fixed.
                                    sendStr+="<phone><![CDATA["+phone+"]]></phone>";
                                    sendStr+="<fromweb><![CDATA[http://www.shop.example/]]></fromweb>";
                                    sendStr+="<rg_type><![CDATA[mobile]]></rg_type>";
                                    sendStr+="<yzm><![CDATA["+yzm+"]]></yzm>";
                                    sendStr+="</root>";

                                    String rv=MyCom.SendPost(MyCommon.getMainHost + "ajax/check_yzm_register_mobile_app", sendStr, "utf-8");
                                    // 要发送的消息
                                    Message msg = Message.obtain();
                                    Bundle data = new Bundle();
                                    data.putString("rv", rv);
                                    data.putString("tag", "check_yzm");
                                    msg.setData(data);
                                    myHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    pd.dismiss();
                                }
                            }
                        }).start();
                    }
                }else{
                    Toast.makeText(xj_Register_YZMActivity.this,"手机号码错误！",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * CountDownTimer subclass whose onTick and onFinish do nothing, so starting it through
     * getTimeCount runs for 60 seconds without changing the screen.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
        }

        @Override
        public void onTick(long millisUntilFinished){//计时过程中触发
        }
    }
}
