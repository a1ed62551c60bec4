/*
 * Displays one goods item whose id comes from the launching Intent's "id" extra. run_one fetches
 * the item on a worker thread and passes the joined image list, owner userid, title and price to
 * myHandler in a Bundle tagged "ok". On the UI thread, myHandler makes the slideshow a square as
 * wide as the screen, loads the images into it and fills in the texts. A pull-to-refresh repeats
 * the same fetch after a five-second pause and sets tagL to false, so the slideshow is loaded
 * through initDataFromOut2 instead. When a FrontId is stored in the "FrontUser" preferences,
 * run_liulan reports the view and the collect button sends a save request whose "ok" reply is
 * answered with a toast.
 */
package com.dalmerel.jdq.Home.GoGoods;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmerel.R;
import com.dalmerel.common.MyCommon;
import com.dalmerel.common.SlideShowView_Goods;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;

public class xj_GoodsActivity extends Activity {
	/**
	 * Set to null in onDestroy; myHandler checks for null before touching it.
	 */
	private SlideShowView_Goods ssv;
	private Handler handler       = new Handler();
	private String  goodsId = "";
    MyCommon        MyCom   = MyCommon.sharedInstance(); 
    /**
     * Image array of the latest fetch; written by both run_one and the refresh worker.
     */
    private JSONArray     arr;
    private Button  btn_ljyg;
    private Button  btn_ysgg;
    private Button  btn_canshu;
    private Button  btn_xiangqing;
    private TextView tv_yugou;
    /**
     * True until the first pull-to-refresh; it decides which slideshow init method myHandler
     * calls.
     */
    private Boolean  tagL = true;
    private TextView tv_priceyuyue;
    private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_xj__goods);
    
		final ImageButton ib_back = (ImageButton)findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				xj_GoodsActivity.this.finish();
			}
        });
        
        // Requires the Intent to carry an "id" extra; if it is absent, the toString() call throws.
        goodsId = getIntent().getExtras().get("id").toString();
		
		ssv = (SlideShowView_Goods)findViewById(R.id.slideshowView);
		tv_yugou = (TextView)findViewById(R.id.tv_yugou);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_priceyuyue = (TextView)findViewById(R.id.tv_priceyuyue);
		
		btn_ysgg     = (Button) findViewById(R.id.btn_ysgg);
		btn_ysgg.setOnClickListener(l);
		btn_canshu   = (Button) findViewById(R.id.btn_canshu);
		btn_canshu.setOnClickListener(l);
		btn_xiangqing = (Button) findViewById(R.id.btn_xiangqing);
		btn_xiangqing.setOnClickListener(l);
		btn_ljyg     = (Button) findViewById(R.id.btn_ljyg);
		btn_ljyg.setOnClickListener(l);
		Button btn_sc     = (Button) findViewById(R.id.btn_shoucang);
		btn_sc.setOnClickListener(l);
		Button btn_kf     = (Button) findViewById(R.id.btn_kefu);
		btn_kf.setOnClickListener(l);
		
		new Thread(run_one).start();
		
		// The view is reported only when a non-empty FrontId is stored.
		SharedPreferences sp = getSharedPreferences("FrontUser", MODE_PRIVATE);
		String fd = sp.getString("FrontId", "");
		if(!(sp.equals(null) || fd.equals(""))){
			new Thread(run_liulan).start();
		}
		
		final SwipeRefreshLayout  swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_light,
									      android.R.color.holo_red_light,
									      android.R.color.holo_orange_light,
									      android.R.color.holo_green_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							//等待5秒
							Thread.sleep(5000);
							//重设变量值
							tagL = false;
				            String url = MyCommon.getDjmHost + "app/get_goods_info?id="+goodsId;
							InputStream ins = MyCom.requestData(url);
						    String rv = MyCom.inputstreamToString(ins);
						    Map<String, Object> map_rv  = MyCommon.getMapForJson(rv);
						    Object data   = map_rv.get("data");
						    //数据转换
						    Map<String, Object> data_mp  = MyCommon.getMapForJson(data.toString());
				            arr         = (JSONArray) (data_mp.get("imgAttr"));
				            String str = "";
				            try{
					            // Joins the image names with commas: ["a.jpg","b.jpg"] becomes
					            // "a.jpg,b.jpg". If imgAttr is missing, arr is null, the exception
					            // is swallowed, and str stays empty, which later splits into one
					            // empty element.
					            for(int i=0;i<arr.length();i++){
					        		str += arr.getString(i);
					        		if(i<arr.length()-1){
					        			str += ",";
					        		}
					        	}
				            }catch(Exception e){
				            }
				            String userid       = data_mp.get("userid").toString();
				            String title        = data_mp.get("title").toString();
				            String priceyuyue   = data_mp.get("priceYuYue").toString();
				            
				            Message message     =  Message.obtain();   
				   	        Bundle  bundle      =  new Bundle();   
				   	        bundle.putString("rv", str);
				   	        bundle.putString("userid", userid);
				   	        bundle.putString("title", title);
				   	        bundle.putString("priceyuyue", priceyuyue);
				   	        bundle.putString("tag", "ok");
				   	        message.setData(bundle);           
				   	        myHandler.sendMessage(message);  
				         }catch(Exception e){
				        	 e.printStackTrace();
				         }
						//结束加载数据的动画
						handler.post(new Runnable(){
							@Override
							public void run() {
								swipeRefreshLayout.setRefreshing(false);
							}
						});
					}}).start();
			}
		});
		
	 }

	private View.OnClickListener l = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// This case and btn_ljyg both open xj_GoodsDetailBuyActivity with the same goodsId.
			case R.id.btn_ysgg:
				Intent it3 = new Intent(xj_GoodsActivity.this,xj_GoodsDetailBuyActivity.class);
				it3.putExtra("goodsId", goodsId);
				startActivity(it3);
				break;
			case R.id.btn_canshu:
				Intent it = new Intent(xj_GoodsActivity.this,xj_GoodsCanShuActivity.class);
				it.putExtra("goodsId", goodsId);
				startActivity(it);
				break;
			case R.id.btn_xiangqing:
				Intent it2 = new Intent(xj_GoodsActivity.this,xj_GoodsXiangQingActivity.class);
				it2.putExtra("goodsId", goodsId);
				startActivity(it2);
				break;
			case R.id.btn_ljyg:
				Intent it4 = new Intent(xj_GoodsActivity.this,xj_GoodsDetailBuyActivity.class);
				it4.putExtra("goodsId", goodsId);
				startActivity(it4);
				break;
			case R.id.btn_shoucang:
				// Without a stored FrontId, the user gets a login toast and no request is sent.
				SharedPreferences sp = getSharedPreferences("FrontUser", MODE_PRIVATE);
				String fd = sp.getString("FrontId", "");
				if(sp.equals(null) || fd.equals("")){
					Toast.makeText(xj_GoodsActivity.this, "请先登陆！", Toast.LENGTH_SHORT).show();
				}
				else{
					new Thread(new Runnable(){
						@Override
						public void run() {
							try{
								SharedPreferences sp = getSharedPreferences("FrontUser", MODE_PRIVATE);
								String fd = sp.getString("FrontId", "");
					            // The save request carries the goods id, the stored user id and
					            // the type "baobei".
					            String url = MyCommon.getDjmHost + "home/shoucangsave_app?id="+goodsId + "&userid="+ fd + "&type=baobei";
								InputStream ins = MyCom.requestData(url);    
							    String rv = MyCom.inputstreamToString(ins);
							    
							    Map<String, Object> map_rv  = MyCommon.getMapForJson(rv);
							    Object data   = map_rv.get("data");

						    	// Only an "ok" reply produces the success toast; any other reply,
						    	// or a failure, shows nothing.
						    	if(data.toString().equals("ok")){
						    		Message message     =  Message.obtain();   
						   	        Bundle  bundle      =  new Bundle();   
						   	        bundle.putString("tag", "shoucang_ok");
						   	        message.setData(bundle);           
						   	        myHandler.sendMessage(message);
						    	}
				            }catch(Exception e){
				            	e.printStackTrace();
				            }
						}}).start();
				}
				break;
			case R.id.btn_kefu:
				Intent it0 = new Intent(xj_GoodsActivity.this,xj_KeFuActivity.class);
				startActivity(it0);
				break;
			}
		}};
	
    @Override 
	protected void onDestroy() {
		super.onDestroy();
		// Tears the slideshow down, then drops the reference so that a late "ok" message is
		// ignored in myHandler.
		ssv.des();
		ssv = null;
	}
    
    /**
     * Created during field setup on the main thread, so it handles messages from the worker
     * threads on the UI thread.
     */
    private Handler myHandler =  new Handler() { 
		@Override 
        public void handleMessage(Message msg) {
            Bundle b             = msg.getData(); 
            String tag           = b.getString("tag");
            
            // Every message sent in this class sets "tag"; a message without it would make the
            // switch throw.
            switch(tag){ 
            case "ok":
            	// The screen was closed while loading: its slideshow is gone.
            	if(ssv == null){
            		break;
            	}
            	String rv           = b.getString("rv");
                String userid       = b.getString("userid");
                String title        = b.getString("title");
                String priceyuyue   = b.getString("priceyuyue");
                
                WindowManager wm = xj_GoodsActivity.this.getWindowManager();
                int screen_width = wm.getDefaultDisplay().getWidth();
                
                // Makes the slideshow a square as wide as the screen, for example 1080 × 1080.
                ViewGroup.LayoutParams imageParam = ssv.getLayoutParams();
     	        imageParam.width  = screen_width;  
     	        imageParam.height = imageParam.width;
     	        ssv.setLayoutParams(imageParam);  
                
   	            // Splits the comma-joined image list back into one entry per image.
   	            String[] myStrArr =  rv.split(",");
   	            if(tagL == true){
				    ssv.initDataFromOut(myStrArr);
   	            }
   	            else{
				    ssv.initDataFromOut2(myStrArr);
   	            }
   	            
   	            // Items whose userid is "89" get the red banner with its own text; all others get
   	            // the default wording.
   	            if(userid.equals("89")){
   	            	tv_yugou.setBackgroundColor(getResources().getColor(R.color.red));
   	            	tv_yugou.setTextColor(getResources().getColor(R.color.write));
   	            	tv_yugou.setText("此商品在做嗨抢活动，请给出您理想的价格来购买");
   	            }
   	            else{
   	            	tv_yugou.setText("预购后2日返回可购买价格");
   	            }
   	            
   	            tv_title.setText(title);
   	            tv_priceyuyue.setText(priceyuyue.replace("|", ""));
				// Adds strike-through to the flags the paint already has, keeping them.
				tv_priceyuyue.getPaint().setFlags(tv_priceyuyue.getPaint().getFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
				break;
			case "shoucang_ok":
				Toast.makeText(xj_GoodsActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
				break;
            }
		 }
    };
    
    /**
     * Initial load; it builds the same "ok" message as the refresh worker, but tagL is still true
     * at that point unless a refresh has already cleared it.
     */
    private Runnable run_one = new Runnable(){
	   @Override 
	   public void run() {
		   try{
            String url = MyCommon.getDjmHost + "app/get_goods_info?id="+goodsId;
			InputStream ins = MyCom.requestData(url);    
		    String rv = MyCom.inputstreamToString(ins);
		    
		    Map<String, Object> map_rv  = MyCommon.getMapForJson(rv);
		    Object data   = map_rv.get("data");
		    //数据转换
		    Map<String, Object> data_mp  = MyCommon.getMapForJson(data.toString());
            arr         = (JSONArray) (data_mp.get("imgAttr"));
            String str = "";
            try{
	            for(int i=0;i<arr.length();i++){
	        		str += arr.getString(i);
	        		if(i<arr.length()-1){
	        			str += ",";
	        		}
	        	}
            }catch(Exception e){
            	
            }
            String userid = data_mp.get("userid").toString();
            String title = data_mp.get("title").toString();
            String priceyuyue = data_mp.get("priceYuYue").toString();
            
            Message message     =  Message.obtain();   
   	        Bundle  bundle      =  new Bundle();   
   	        bundle.putString("rv", str);
   	        bundle.putString("userid", userid);
   	        bundle.putString("title", title);
   	        bundle.putString("priceyuyue", priceyuyue);
   	        bundle.putString("tag", "ok");
   	        message.setData(bundle);           
   	        myHandler.sendMessage(message);  }catch(Exception e){
        	 e.printStackTrace();
         }  
	   }
    };
    
    /**
     * Reports this goods view for the stored user id; the reply is parsed but leads to no change
     * on screen.
     */
    private Runnable run_liulan = new Runnable() {
		@Override
		public void run() {
			try{
				SharedPreferences sp = getSharedPreferences("FrontUser", MODE_PRIVATE);
				String fd = sp.getString("FrontId", "");
	            String url = MyCommon.getDjmHost + "home/liulanadd_app?id="+goodsId + "&userid="+fd; 
				InputStream ins = MyCom.requestData(url);    
			    String rv = MyCom.inputstreamToString(ins);
			    Map<String, Object> map_rv  = MyCommon.getMapForJson(rv);
			    Object data   = map_rv.get("data");

		    	if(data.toString().equals("ok")){
		    		
		    	}
            } catch (Exception e) {
            	e.printStackTrace();
            }
		}
	};
}
