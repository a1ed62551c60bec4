/*
 * Loads the payment address passed as "href" in a WebView with JavaScript enabled and keeps
 * navigation inside it. Its back button calls popAllActivity on xj_AM's screen manager and then
 * finishes this activity.
 */
package com.dalmerel.jdq.JiLu.LeftPartGo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dalmerel.R;
import com.dalmerel.common.xj_AM;

public class xj_FuKuanGoToActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__fu_kuan_go_to);
        //后退
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				xj_AM.getScreenManager().popAllActivity();
				xj_FuKuanGoToActivity.this.finish();
			}});
        
        String href = getIntent().getStringExtra("href");
        
        Log.e("href", href);
        
      //webview
        WebView wv_main = (WebView) findViewById(R.id.wv_main);
        wv_main.getSettings().setJavaScriptEnabled(true);
        wv_main.setWebViewClient(new myWebViewClient());
        wv_main.loadUrl(href);
        
    }
    //我的客户端 
    private class  myWebViewClient  extends  WebViewClient  ///不希望webview 自动开浏览器
    { 
    	//重载webview 行为 
 		public boolean shouldOverrideUrlLoading(WebView view, String url)  
        {  ///先判断一下 url格式
        			// Links prefixed "newtab:" are not loaded. For "newtab:shezhi", substring(7)
        			// yields "shezhi", and every case only breaks.
        			if(url.startsWith("newtab:"))
        			{  ///只截取指定格式的url
        				String realurl = url.substring(7, url.length());
        				switch(realurl)
        				{
        				case "shezhi":
        					break;
        				default:
        					break;
        				}
        			}
        			else
        			{
        				// Other links load in this same WebView; returning true tells the WebView
        				// the URL has been handled.
        				view.loadUrl(url);
        			}
 			return  true;    
        }
	    ///页面开始加载
	    public void onPageStarted(WebView view, String url) {
	    }
	    //页面加载结束
	    public void onPageFinished(WebView view, String url) {
	    	
	    } 
    }
}
