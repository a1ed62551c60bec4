/*
 * Shows a web page from the "href" extra under the "title" extra and turns taps on its links into
 * app screens. After each page finishes, an injected script prefixes every anchor's href with
 * "newtab:", so the next tap reaches shouldOverrideUrlLoading. That method decodes the rest of the
 * link into a map and opens the goods, category-list or search activity according to its "type".
 * Links without a type, and any URL without the prefix, load in this same WebView. A translucent
 * backdrop and a loading indicator stay visible from page start to page finish.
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
import com.dalmerel.jdq.Main_Activity;

import java.util.Map;

public class xj_Adv2Activity extends Activity {

    /**
     * Translucent backdrop shown behind the loading indicator while a page loads.
     */
    private View v_bg_eee;
    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__adv2);

        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens Main_Activity first and then finishes, rather than only closing this
                // screen.
                Intent it = new Intent(xj_Adv2Activity.this, Main_Activity.class);
                startActivity(it);
                finish();
            }
        });

        mLoadingView = findViewById(R.id.baseweb_loading_indicator);
        v_bg_eee = findViewById(R.id.v_bg_eee);
        // Drawable alpha runs from 0 to 255, so 50 leaves the backdrop about one-fifth opaque.
        v_bg_eee.getBackground().setAlpha(50);

        String title = getIntent().getStringExtra("title");
        String href = getIntent().getStringExtra("href");

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);

        WebView wv_main = (WebView) findViewById(R.id.wv_main);
        // JavaScript must be on for the link-rewriting script injected in onPageFinished to run.
        wv_main.getSettings().setJavaScriptEnabled(true);
        wv_main.setWebViewClient(new myWebViewClient());
        wv_main.loadUrl(href);
    }

    private class myWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("newtab:")){
                // Drops the 7-character "newtab:" prefix, URL-decodes the rest and swaps every
                // square bracket for a curly one, so an href attribute written as
                // ["type":"list","id":"12"] reaches MyCommon.getMapForJson as
                // {"type":"list","id":"12"}.
                Map<String,Object> map = MyCommon.getMapForJson(android.net.Uri.decode(url.substring(7, url.length())).replace("[", "{").replace("]", "}"));
                if (map.get("type") == null) {
                    // An ordinary link that the script prefixed too: load its own address here.
                    view.loadUrl(url.substring(7));
                    return true;
                }
                String type = map.get("type").toString();
                String id;
                // A type other than these three opens nothing, yet the tap is still consumed by
                // the return below.
                switch (type){
                    case "detail":
                        id = map.get("id").toString();
                        Intent it_detail = new Intent(xj_Adv2Activity.this, xj_GoodsActivity.class);
                        it_detail.putExtra("id", id);
                        startActivity(it_detail);
                        break;

                    case "list":
                        id = map.get("id").toString();
                        Intent it_list = new Intent(xj_Adv2Activity.this, xj_ClassListActivity.class);
                        it_list.putExtra("id", id);
                        startActivity(it_list);
                        break;

                    case "search":
                        String key = map.get("key").toString();
                        Intent it_search = new Intent(xj_Adv2Activity.this, xj_SearchTrueActivity.class);
                        // The search screen reads its keyword from the "word" extra.
                        it_search.putExtra("word", key);
                        startActivity(it_search);
                        break;
                }
            }else{
                view.loadUrl(url);
            }
            // Returning true on every path means the WebView never follows a tapped URL by itself;
            // only the explicit loadUrl calls above navigate.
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
            // Loading a javascript: URL runs the script inside the current page, so links are
            // rewritten only once the document exists.
            view.loadUrl(jsUrl);

            v_bg_eee.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
        }
    }
}
