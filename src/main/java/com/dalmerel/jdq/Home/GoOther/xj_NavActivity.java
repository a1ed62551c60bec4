/*
 * Displays the page from the "href" extra with the "title" extra as its heading, turning link taps
 * into in-app navigation. Each finished page gets a script that rewrites every anchor's href to
 * start with "newtab:". shouldOverrideUrlLoading strips that prefix, reads the remainder as a map,
 * and opens the goods, category-list or search screen named by "type". Links with no type, and
 * URLs lacking the prefix, are loaded back into the same WebView. A see-through backdrop and
 * loading indicator are visible while each page loads.
 */
package com.dalmerel.jdq.Home.GoOther;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalmerel.R;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.Home.GoClass.xj_ClassListActivity;
import com.dalmerel.jdq.Home.GoGoods.xj_GoodsActivity;
import com.dalmerel.jdq.Home.GoSearch.xj_SearchTrueActivity;

import java.util.Map;

public class xj_NavActivity extends Activity {

    /**
     * Semi-transparent layer shown beneath the loading indicator until a page finishes.
     */
    private View v_bg_eee;
    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__nav);

        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here simply returns to the previous activity on the stack.
                finish();
            }
        });

        mLoadingView = findViewById(R.id.baseweb_loading_indicator);
        v_bg_eee = findViewById(R.id.v_bg_eee);
        // On the drawable's 0 to 255 alpha scale, 50 gives a faint backdrop.
        v_bg_eee.getBackground().setAlpha(50);

        String title = getIntent().getStringExtra("title");
        String href = getIntent().getStringExtra("href");

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);

        WebView wv_main = (WebView) findViewById(R.id.wv_main);
        // Enabled so the script run from onPageFinished can rewrite the page's links.
        wv_main.getSettings().setJavaScriptEnabled(true);
        wv_main.setWebViewClient(new myWebViewClient());
        wv_main.loadUrl(href);
    }

    private class myWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("newtab:")){
                // The first 7 characters are the "newtab:" prefix; the remainder is URL-decoded
                // and its brackets turned curly, so ["type":"search","key":"tea"] arrives at
                // MyCommon.getMapForJson as {"type":"search","key":"tea"}.
                Map<String,Object> map = MyCommon.getMapForJson(android.net.Uri.decode(url.substring(7, url.length())).replace("[", "{").replace("]", "}"));
                if (map.get("type") == null) {
                    // An ordinary link that the script prefixed too: load its own address here.
                    view.loadUrl(url.substring(7));
                    return true;
                }
                String type = map.get("type").toString();
                String id;
                // Any other type falls through without opening a screen, and the tap is consumed
                // anyway.
                switch (type){
                    case "detail":
                        id = map.get("id").toString();
                        Intent it_detail = new Intent(xj_NavActivity.this, xj_GoodsActivity.class);
                        it_detail.putExtra("id", id);
                        startActivity(it_detail);
                        break;

                    case "list":
                        id = map.get("id").toString();
                        Intent it_list = new Intent(xj_NavActivity.this, xj_ClassListActivity.class);
                        it_list.putExtra("id", id);
                        startActivity(it_list);
                        break;

                    case "search":
                        String key = map.get("key").toString();
                        Intent it_search = new Intent(xj_NavActivity.this, xj_SearchTrueActivity.class);
                        // Passed as "word", the extra the search screen reads its keyword from.
                        it_search.putExtra("word", key);
                        startActivity(it_search);
                        break;
                }
            }else{
                view.loadUrl(url);
            }
            // Returning true on every branch leaves navigation entirely to the loadUrl calls in
            // this method.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            v_bg_eee.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // html加载完成之后，把所有链接改为 newtab: 前缀，交给 shouldOverrideUrlLoading 处理
            String fun_init_a = "(function(){var allLinks = document.getElementsByTagName('a');if (allLinks) {for (var i=0; i<allLinks.length; i++) {var link = allLinks[i];link.href = 'newtab:'+link.getAttribute('href');}}})();";
            String jsUrl = "javascript:";
            jsUrl += fun_init_a;
            // The script runs inside the current document through a javascript: URL, so it must
            // wait until loading ends.
            view.loadUrl(jsUrl);

            v_bg_eee.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
        }
    }
}
