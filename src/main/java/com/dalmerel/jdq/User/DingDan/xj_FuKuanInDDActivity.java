/*
 * Shows a payment page by loading the "href" extra from the launching intent into a WebView with
 * JavaScript enabled. The custom client keeps every navigation inside the view. A link starting
 * with "newtab:" is intercepted and not loaded; the text after the prefix is switched on, and its
 * "shezhi" case does nothing.
 */
package com.dalmerel.jdq.User.DingDan;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dalmerel.R;

public class xj_FuKuanInDDActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__fu_kuan_in_dd);
        ImageButton ib_back= (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //付款页面
        String href=getIntent().getStringExtra("href");
        Log.e("href",href);
        WebView wv_main= (WebView) findViewById(R.id.wv_main);
        wv_main.getSettings().setJavaScriptEnabled(true);
        wv_main.setWebViewClient(new myWebViewClient());
        wv_main.loadUrl(href);

    }

    private class myWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("newtab:")) {
                // "newtab:" is seven characters long, so "newtab:shezhi" becomes "shezhi".
                String realurl=url.substring(7,url.length());
                switch (realurl){
                    case "shezhi"://设置
                        break;

                }
            }else{
                view.loadUrl(url);
            }
            // Returning true tells the WebView that the URL is handled here; ordinary URLs are
            // still shown because of the explicit loadUrl call above.
            return true;
        }

        public void onPageStarted(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }
}
