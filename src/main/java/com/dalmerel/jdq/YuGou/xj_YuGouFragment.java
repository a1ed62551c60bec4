/*
 * Collects a request form of six text fields, checks for a stored front-end user id, validates
 * three fields, wraps every value in an XML CDATA body and posts it on a background thread. The
 * click listener set in onCreateView drives the whole flow and relies on the EditText fields bound
 * just before it. A progress dialog is shown before the post and dismissed whether the request
 * succeeds or throws, and a data value of "ok" in the JSON reply opens xj_YuGouInfoActivity.
 */
package com.dalmerel.jdq.YuGou;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalmerel.R;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.User.xj_LoginActivity;

import java.util.Map;

public class xj_YuGouFragment extends Fragment {
    /**
     * Instance used for the SendPost call; the other MyCommon helpers here are called statically.
     */
    MyCommon MyCom = new MyCommon();

    /**
     * Assigned on each valid submit and dismissed by the worker thread it started.
     */
    private ProgressDialog pd;

    /**
     * Bound in onCreateView and read on each submit click.
     */
    private EditText et_pinpai;
    private EditText et_xinghao;
    private EditText et_shuliang;
    private EditText et_yanse;
    private EditText et_guige;
    private EditText et_beizhu;

    //防止输入中的 "]]>" 提前结束 CDATA 段
    private static String escapeCdata(String value) {
        // Splits the sequence across two CDATA sections, e.g. "a]]>b" becomes "a]]]]><![CDATA[>b",
        // which a parser reads back as "a]]>b" once the caller's closing "]]>" is added.
        return value.replace("]]>", "]]]]><![CDATA[>");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("yugou", "yugou");
        View view = inflater.inflate(R.layout.fragment_xj__yu_gou, container, false);

        et_pinpai = (EditText) view.findViewById(R.id.et_pinpai);
        et_xinghao = (EditText) view.findViewById(R.id.et_xinghao);
        et_shuliang = (EditText) view.findViewById(R.id.et_shuliang);
        et_yanse = (EditText) view.findViewById(R.id.et_yanse);
        et_guige = (EditText) view.findViewById(R.id.et_guige);
        et_beizhu = (EditText) view.findViewById(R.id.et_beizhu);

        //提交
        Button btn_tijiao = (Button) view.findViewById(R.id.btn_tijiao);
        btn_tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Defaults to empty, so a missing preferences file or a missing FrontId key both
                // count as not logged in.
                String fd = "";
                SharedPreferences sp = getActivity().getSharedPreferences("FrontUser", Context.MODE_PRIVATE);
                if (sp != null) {
                    fd = sp.getString("FrontId", "");
                }

                // With no user id the form is not read at all; the user is sent to the login
                // screen instead.
                if (fd.equals("")) {
                    Intent it = new Intent();
                    it.setClass(getActivity(), xj_LoginActivity.class);
                    startActivity(it);
                } else {
                    final String pinpai = et_pinpai.getText().toString();
                    final String xinghao = et_xinghao.getText().toString();
                    final String shuliang = et_shuliang.getText().toString();
                    final String yanse = et_yanse.getText().toString();
                    final String guige = et_guige.getText().toString();
                    final String beizhu = et_beizhu.getText().toString();

                    // Checks run in order and stop at the first failure, so only one toast shows
                    // per click; the last three fields may be empty.
                    if (pinpai.equals("")) {
                        Toast.makeText(getActivity(), "填写品牌！", Toast.LENGTH_SHORT).show();
                    } else if (xinghao.equals("")) {
                        Toast.makeText(getActivity(), "填写型号！", Toast.LENGTH_SHORT).show();
                    } else if (shuliang.equals("") || !MyCommon.isNumberZheng(shuliang)) {
                        Toast.makeText(getActivity(), "填写数量！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Every user value goes through escapeCdata so that text containing "]]>"
                        // cannot end its element early.
                        String sendStr = "<root>";
                        sendStr += "<pinpai><![CDATA[" + escapeCdata(pinpai) + "]]></pinpai>";
                        sendStr += "<xinghao><![CDATA[" + escapeCdata(xinghao) + "]]></xinghao>";
                        sendStr += "<num><![CDATA[" + escapeCdata(shuliang) + "]]></num>";
                        sendStr += "<ys_id><![CDATA[" + escapeCdata(yanse) + "]]></ys_id>";
                        sendStr += "<cm_id><![CDATA[" + escapeCdata(guige) + "]]></cm_id>";
                        sendStr += "<beizhu><![CDATA[" + escapeCdata(beizhu) + "]]></beizhu>";
                        // Fixed marker sent with every request; it never comes from user input.
                        sendStr += "<haveornot><![CDATA[nohave]]></haveornot>";//商品是否存在，默认不存在
                        sendStr += "<userid_buy><![CDATA[" + escapeCdata(fd) + "]]></userid_buy>";
                        sendStr += "</root>";

                        // Copied into a final local so the anonymous Runnable can capture it.
                        final String params = sendStr;
                        pd = ProgressDialog.show(getActivity(), "", "处理中...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The network call runs off the UI thread; the endpoint path
                                    // is appended to the host held in MyCommon.getDjmHost.
                                    String rv = MyCom.SendPost(MyCommon.getDjmHost + "user/yuyueaddapp", params, "utf-8");

                                    //将返回的json格式的字符串转化成map
                                    Map<String, Object> map = MyCommon.getMapForJson(rv);
                                    Object data_rv = map.get("data");
                                    // Only the exact string "ok" opens the result screen; any
                                    // other value leaves the form in place with no message.
                                    if (data_rv.toString().equals("ok")) {
                                        Intent it = new Intent();
                                        it.setClass(getActivity(), xj_YuGouInfoActivity.class);
                                        startActivity(it);
                                    }
                                    // Reached after a non-ok reply as well, so the dialog closes
                                    // in both outcomes.
                                    pd.dismiss();
                                } catch (Exception e) {
                                    // Any failure, including a reply with no data entry, ends here
                                    // and only closes the dialog.
                                    e.printStackTrace();
                                    pd.dismiss();
                                }
                            }
                        }).start();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
