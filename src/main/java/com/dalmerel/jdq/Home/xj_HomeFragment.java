/*
 * Builds a home screen that fetches one JSON payload from the server and spreads it over a slide
 * show, a yugou block, two rows of pinpaizhida images, five zhuanti images and a two-column
 * product list. Loading runs on a background thread started in onCreate (run_one) or by
 * pull-to-refresh; that thread stores the parsed JSON arrays and the new adapter in fields, then
 * posts set_adapter_adv and set_adapter_list to the handler so that they touch views there. Those
 * two runnables read the views that onCreateView finds, and click listeners read the title and
 * path fields when tapped, so the latest load decides where a tap goes.
 */
package com.dalmerel.jdq.Home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmerel.R;
import com.dalmerel.common.ILCWhite;
import com.dalmerel.common.ImageLoaderConfig;
import com.dalmerel.common.MyCommon;
import com.dalmerel.common.SlideShowView;
import com.dalmerel.jdq.Home.GoClass.xj_ClassActivity;
import com.dalmerel.jdq.Home.GoGoods.xj_GoodsActivity;
import com.dalmerel.jdq.Home.GoOther.xj_NavActivity;
import com.dalmerel.jdq.Home.GoSearch.xj_SearchTopActivity;
import com.dalmerel.jdq.Home.GoSearch.xj_SearchTrueActivity;
import com.dalmerel.jdq.Home.GoXiaoXi.xj_XiaoXiTopActivity;
import com.dalmerel.jdq.User.xj_LoginActivity;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Fragment holding the home screen; its fields are written by the loading threads and read by the
 * posted runnables and click listeners.
 */
public class xj_HomeFragment extends Fragment {

    /**
     * List of recommended products; set_adapter_list resizes it to the summed height of all its
     * rows.
     */
    private ListView lv_main;
    /**
     * Adapter built on the loading thread and handed to lv_main only inside set_adapter_list.
     */
    private MyAdapter myAdapter;
    // 轮播图片
    private SlideShowView ssv;
    // 预购
    private RelativeLayout rl_yugou;
    /**
     * Views filled from arr_yugou in set_adapter_adv.
     */
    private ImageView iv_yugou_img, iv_yugou_yjnl, iv_yugou_myd;
    private TextView tv_yugou_h1, tv_yugou_h2;
    // 品牌推荐
    private ImageView iv_pinpaizhida_1, iv_pinpaizhida_2, iv_pinpaizhida_3,
            iv_pinpaizhida_4, iv_pinpaizhida_21, iv_pinpaizhida_22,
            iv_pinpaizhida_23, iv_pinpaizhida_24;
    // 专题
    private ImageView iv_zhuanti_1, iv_zhuanti_2, iv_zhuanti_3, iv_zhuanti_4,
            iv_zhuanti_5;

    /**
     * Goods id from arr_yugou index 5, read when rl_yugou is tapped rather than captured when the
     * listener is set, so a later load changes the target.
     */
    private String yugou_goodId;
    /**
     * Flat JSON arrays from the "data_adv", "data_yugou", "data_pinpaizhida" and "data_zhuanti"
     * keys; each is read by fixed index positions in set_adapter_adv.
     */
    private JSONArray arr_adv, arr_yugou, arr_pinpaizhida, arr_zhuanti;

    /**
     * Search words from the odd indices of arr_pinpaizhida; each is passed as the "word" extra
     * when the matching image is tapped.
     */
    private String title_pinpaizhida_1, title_pinpaizhida_2,
            title_pinpaizhida_3, title_pinpaizhida_4, title_pinpaizhida_21,
            title_pinpaizhida_22, title_pinpaizhida_23, title_pinpaizhida_24;

    /**
     * Page paths from the odd indices of arr_zhuanti; the host is prefixed only at click time to
     * form the "href" extra.
     */
    private String str_zhuanti_1, str_zhuanti_2, str_zhuanti_3, str_zhuanti_4,
            str_zhuanti_5;

    /**
     * Bound to the looper of the thread that constructs the fragment; every view update from the
     * loading threads goes through it.
     */
    private Handler handler = new Handler();
    /**
     * Shared MyCommon instance whose requestData and inputstreamToString do the network read.
     */
    MyCommon MyCom = MyCommon.sharedInstance();

    /**
     * True until the first pull-to-refresh sets it false; it picks initDataFromOut or
     * initDataFromOut2 on the slide show.
     */
    private Boolean tag = true;

    /**
     * First load, run once on a new thread from onCreate. It fetches the index data, stores all
     * four section arrays, posts the section binder, then builds the list adapter and posts the
     * list binder; any failure is printed and nothing further is posted.
     */
    private Runnable run_one = new Runnable() {
        public void run() {
            try {
                // Gives this worker thread a looper; the handler field is not tied to it, since
                // that was created earlier on the constructing thread.
                Looper.prepare();
                // init_count=40 is sent as a query parameter; the server decides how many items
                // come back.
                String url = MyCommon.getDjmHost
                        + "app/get_index_data_new?init_count=40";
                InputStream ins = MyCom.requestData(url);
                String rv = MyCom.inputstreamToString(ins);

                // The response is parsed into a map; each section is then cast straight to
                // JSONArray, so a missing or differently typed key throws and skips the rest of
                // this method.
                Map<String, Object> map_rv = MyCommon.getMapForJson(rv);

                arr_adv = (JSONArray) map_rv.get("data_adv");
                arr_yugou = (JSONArray) map_rv.get("data_yugou");
                arr_pinpaizhida = (JSONArray) map_rv.get("data_pinpaizhida");
                arr_zhuanti = (JSONArray) map_rv.get("data_zhuanti");

                // Posted before the list data is parsed, so the sections can appear even if
                // parsing data_list fails afterwards.
                handler.post(set_adapter_adv);

                Object data_list = map_rv.get("data_list");
                List<Map<String, Object>> tuijian_data = MyCommon
                        .getlistForJson(data_list.toString());
                // getActivity() is called on this worker thread, so the fragment must already be
                // attached when this line runs.
                myAdapter = new MyAdapter(getActivity(), tuijian_data);
                // The adapter is set on lv_main only in this posted runnable, never from the
                // worker thread.
                handler.post(set_adapter_list);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Binds the slide show, yugou, pinpaizhida and zhuanti sections from the stored arrays and
     * wires their taps. Each section reads its array in its own try block, so a short or missing
     * array leaves that section's strings empty without stopping the sections after it. It runs on
     * the handler's thread and needs the views from onCreateView.
     */
    private Runnable set_adapter_adv = new Runnable() {
        public void run() {
            // Comma-joined lists passed to the slide show; they stay empty if arr_adv is null or
            // short.
            String adv_images = "", adv_links = "", adv_titles = "";
            try {
                // arr_adv is read as triples of image path, link path and title. With 6 entries,
                // i=0 writes the first triple and adds commas because 0 < 3; i=3 writes the second
                // and adds none, giving two-item lists. A value that holds a comma itself would
                // split into extra items and shift the three arrays against each other.
                for (int i = 0; i < arr_adv.length(); i += 3) {
                    adv_images = adv_images + MyCommon.getDjmMobileHost
                            + arr_adv.getString(i);
                    adv_links = adv_links + MyCommon.getDjmMobileHost
                            + arr_adv.getString(i + 1);
                    adv_titles = adv_titles + arr_adv.getString(i + 2);

                    // 判断是否是最后一个
                    if (i < arr_adv.length() - 3) {
                        adv_images = adv_images + ",";
                        adv_links = adv_links + ",";
                        adv_titles = adv_titles + ",";
                    }
                }
            } catch (Exception e) {

            }

            // When the join failed, "".split(",") still yields one empty string, so the slide show
            // always gets arrays of length at least one.
            if (tag) {
                ssv.initDataFromOut(adv_images.split(","), adv_links.split(","),
                        adv_titles.split(","));
            } else {
                ssv.initDataFromOut2(adv_images.split(","), adv_links.split(","),
                        adv_titles.split(","));
            }

            // The layout of arr_yugou is 0 main image, 1 and 2 the two texts, 3 and 4 two more
            // images, 5 the goods id; all but the texts and the id get the host prefix.
            String yg_img_str = "", yg_h1 = "", yg_h2 = "", yg_yjnl = "", yg_myd = "";
            try {
                yg_img_str = MyCommon.getDjmMobileHost
                        + arr_yugou.getString(0);
                yg_yjnl = MyCommon.getDjmMobileHost + arr_yugou.getString(3);
                yg_myd = MyCommon.getDjmMobileHost + arr_yugou.getString(4);
                yg_h1 = arr_yugou.getString(1);
                yg_h2 = arr_yugou.getString(2);
                // If the array is shorter than 6, the values assigned before the failing index are
                // kept, the rest stay empty, and yugou_goodId keeps its previous value.
                yugou_goodId = arr_yugou.getString(5);
            } catch (Exception e) {

            }

            // Empty strings left by a failed read are still handed to the image loader.
            ImageLoader.getInstance().displayImage(yg_img_str, iv_yugou_img,
                    ILCWhite.mHallIconLoaderOptions);
            tv_yugou_h1.setText(yg_h1);
            tv_yugou_h2.setText(yg_h2);
            ImageLoader.getInstance().displayImage(yg_yjnl, iv_yugou_yjnl,
                    ILCWhite.mHallIconLoaderOptions);
            ImageLoader.getInstance().displayImage(yg_myd, iv_yugou_myd,
                    ILCWhite.mHallIconLoaderOptions);
            // The listener is replaced on every bind; it reads yugou_goodId at tap time.
            rl_yugou.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(getActivity(),
                            xj_GoodsActivity.class);
                    it.putExtra("id", yugou_goodId);
                    startActivity(it);
                }
            });

            // 品牌推荐
            String str_pinpaizhida_1 = "", str_pinpaizhida_2 = "", str_pinpaizhida_3 = "", str_pinpaizhida_4 = "";
            // arr_pinpaizhida holds 16 entries in image-path/title pairs: even indices 0 to 14 are
            // images, odd indices 1 to 15 are search words, in the order 1 to 4 then 21 to 24.
            String str_pinpaizhida_21 = "", str_pinpaizhida_22 = "", str_pinpaizhida_23 = "", str_pinpaizhida_24 = "";
            // Image URLs are local to this run, but titles go into fields because the listeners
            // below read them later.
            try {
                str_pinpaizhida_1 = MyCommon.getDjmMobileHost
                        + arr_pinpaizhida.getString(0);
                str_pinpaizhida_2 = MyCommon.getDjmMobileHost
                        + arr_pinpaizhida.getString(2);
                str_pinpaizhida_3 = MyCommon.getDjmMobileHost
                        + arr_pinpaizhida.getString(4);
                str_pinpaizhida_4 = MyCommon.getDjmMobileHost
                        + arr_pinpaizhida.getString(6);
                str_pinpaizhida_21 = MyCommon.getDjmMobileHost
                        + arr_pinpaizhida.getString(8);
                str_pinpaizhida_22 = MyCommon.getDjmMobileHost
                        + arr_pinpaizhida.getString(10);
                str_pinpaizhida_23 = MyCommon.getDjmMobileHost
                        + arr_pinpaizhida.getString(12);
                str_pinpaizhida_24 = MyCommon.getDjmMobileHost
                        + arr_pinpaizhida.getString(14);
                // If an image read throws first, none of these titles are reassigned and the
                // fields keep the values from the previous load.
                title_pinpaizhida_1 = arr_pinpaizhida.getString(1);
                title_pinpaizhida_2 = arr_pinpaizhida.getString(3);
                title_pinpaizhida_3 = arr_pinpaizhida.getString(5);
                title_pinpaizhida_4 = arr_pinpaizhida.getString(7);
                title_pinpaizhida_21 = arr_pinpaizhida.getString(9);
                title_pinpaizhida_22 = arr_pinpaizhida.getString(11);
                title_pinpaizhida_23 = arr_pinpaizhida.getString(13);
                title_pinpaizhida_24 = arr_pinpaizhida.getString(15);
            } catch (Exception e) {
            }

            // The eight images map one to one onto the eight views in the same order as the index
            // pairs.
            ImageLoader.getInstance().displayImage(str_pinpaizhida_1,
                    iv_pinpaizhida_1, ILCWhite.mHallIconLoaderOptions);
            ImageLoader.getInstance().displayImage(str_pinpaizhida_2,
                    iv_pinpaizhida_2, ILCWhite.mHallIconLoaderOptions);
            ImageLoader.getInstance().displayImage(str_pinpaizhida_3,
                    iv_pinpaizhida_3, ILCWhite.mHallIconLoaderOptions);
            ImageLoader.getInstance().displayImage(str_pinpaizhida_4,
                    iv_pinpaizhida_4, ILCWhite.mHallIconLoaderOptions);
            ImageLoader.getInstance().displayImage(str_pinpaizhida_21,
                    iv_pinpaizhida_21, ILCWhite.mHallIconLoaderOptions);
            ImageLoader.getInstance().displayImage(str_pinpaizhida_22,
                    iv_pinpaizhida_22, ILCWhite.mHallIconLoaderOptions);
            ImageLoader.getInstance().displayImage(str_pinpaizhida_23,
                    iv_pinpaizhida_23, ILCWhite.mHallIconLoaderOptions);
            ImageLoader.getInstance().displayImage(str_pinpaizhida_24,
                    iv_pinpaizhida_24, ILCWhite.mHallIconLoaderOptions);

            // Each of these eight listeners opens xj_SearchTrueActivity with its own title field
            // as "word", read at tap time.
            iv_pinpaizhida_1.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent it = new Intent(getActivity(),
                            xj_SearchTrueActivity.class);
                    it.putExtra("word", title_pinpaizhida_1);
                    startActivity(it);
                }
            });

            iv_pinpaizhida_2.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent it = new Intent(getActivity(),
                            xj_SearchTrueActivity.class);
                    it.putExtra("word", title_pinpaizhida_2);
                    startActivity(it);
                }
            });

            iv_pinpaizhida_3.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent it = new Intent(getActivity(),
                            xj_SearchTrueActivity.class);
                    it.putExtra("word", title_pinpaizhida_3);
                    startActivity(it);
                }
            });

            iv_pinpaizhida_4.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent it = new Intent(getActivity(),
                            xj_SearchTrueActivity.class);
                    it.putExtra("word", title_pinpaizhida_4);
                    startActivity(it);
                }
            });

            iv_pinpaizhida_21.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent it = new Intent(getActivity(),
                            xj_SearchTrueActivity.class);
                    it.putExtra("word", title_pinpaizhida_21);
                    startActivity(it);
                }
            });

            iv_pinpaizhida_22.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent it = new Intent(getActivity(),
                            xj_SearchTrueActivity.class);
                    it.putExtra("word", title_pinpaizhida_22);
                    startActivity(it);
                }
            });

            iv_pinpaizhida_23.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent it = new Intent(getActivity(),
                            xj_SearchTrueActivity.class);
                    it.putExtra("word", title_pinpaizhida_23);
                    startActivity(it);
                }
            });

            iv_pinpaizhida_24.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent it = new Intent(getActivity(),
                            xj_SearchTrueActivity.class);
                    it.putExtra("word", title_pinpaizhida_24);
                    startActivity(it);
                }
            });

            // 专题
            String str_zhuanti_src_1 = "", str_zhuanti_src_2 = "", str_zhuanti_src_3 = "", str_zhuanti_src_4 = "", str_zhuanti_src_5 = "";
            // arr_zhuanti holds 10 entries as image-path/page-path pairs: even indices 0 to 8 are
            // images, odd 1 to 9 the paths stored in str_zhuanti_1 to 5.
            try {
                str_zhuanti_src_1 = MyCommon.getDjmMobileHost
                        + arr_zhuanti.getString(0);
                str_zhuanti_src_2 = MyCommon.getDjmMobileHost
                        + arr_zhuanti.getString(2);
                str_zhuanti_src_3 = MyCommon.getDjmMobileHost
                        + arr_zhuanti.getString(4);
                str_zhuanti_src_4 = MyCommon.getDjmMobileHost
                        + arr_zhuanti.getString(6);
                str_zhuanti_src_5 = MyCommon.getDjmMobileHost
                        + arr_zhuanti.getString(8);

                // Paths are kept without the host; the click handlers add getDjmMobileHost when
                // building "href".
                str_zhuanti_1 = arr_zhuanti.getString(1);
                str_zhuanti_2 = arr_zhuanti.getString(3);
                str_zhuanti_3 = arr_zhuanti.getString(5);
                str_zhuanti_4 = arr_zhuanti.getString(7);
                str_zhuanti_5 = arr_zhuanti.getString(9);

            } catch (Exception e) {

            }

            ImageLoader.getInstance().displayImage(str_zhuanti_src_1,
                    iv_zhuanti_1, ILCWhite.mHallIconLoaderOptions);
            ImageLoader.getInstance().displayImage(str_zhuanti_src_2,
                    iv_zhuanti_2, ILCWhite.mHallIconLoaderOptions);
            ImageLoader.getInstance().displayImage(str_zhuanti_src_3,
                    iv_zhuanti_3, ILCWhite.mHallIconLoaderOptions);
            ImageLoader.getInstance().displayImage(str_zhuanti_src_4,
                    iv_zhuanti_4, ILCWhite.mHallIconLoaderOptions);
            ImageLoader.getInstance().displayImage(str_zhuanti_src_5,
                    iv_zhuanti_5, ILCWhite.mHallIconLoaderOptions);

            // The first four zhuanti taps open xj_NavActivity with a fixed title and a URL built
            // from the stored path; the title does not come from the data.
            iv_zhuanti_1.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    Intent it = new Intent(getActivity(), xj_NavActivity.class);
                    it.putExtra("title", "家电馆");
                    it.putExtra("href", MyCommon.getDjmMobileHost
                            + str_zhuanti_1);
                    getActivity().startActivity(it);
                }
            });
            iv_zhuanti_2.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    Intent it = new Intent(getActivity(), xj_NavActivity.class);
                    it.putExtra("title", "数码馆");
                    it.putExtra("href", MyCommon.getDjmMobileHost
                            + str_zhuanti_2);
                    getActivity().startActivity(it);
                }
            });
            iv_zhuanti_3.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    Intent it = new Intent(getActivity(), xj_NavActivity.class);
                    it.putExtra("title", "建材馆");
                    it.putExtra("href", MyCommon.getDjmMobileHost
                            + str_zhuanti_3);
                    getActivity().startActivity(it);
                }
            });
            iv_zhuanti_4.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    Intent it = new Intent(getActivity(), xj_NavActivity.class);
                    it.putExtra("title", "汽车馆");
                    it.putExtra("href", MyCommon.getDjmMobileHost
                            + str_zhuanti_4);
                    getActivity().startActivity(it);
                }
            });
            iv_zhuanti_5.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {

                }
            });
        }

    };

    /**
     * Attaches the adapter and then fixes the ListView height so that every row is laid out at
     * once.
     */
    private Runnable set_adapter_list = new Runnable() {
        public void run() {

            lv_main.setAdapter(myAdapter);

            // 计算listview显示高度

            ListAdapter listAdapter = lv_main.getAdapter();
            int totalHeight = 0;
            // getView is called with a null convertView for each row, so a fresh row view is
            // inflated and bound just to be measured.
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, lv_main);
                // measure(0, 0) passes UNSPECIFIED for width and height, so each row reports its
                // natural size.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = lv_main.getLayoutParams();
            // One divider sits between each pair of rows. Example: 3 rows of 200 px with a 1 px
            // divider give 600 + 1 * 2 = 602 px; with one row the divider term is 0.
            params.height = totalHeight
                    + (lv_main.getDividerHeight() * (listAdapter.getCount() - 1));
            lv_main.setLayoutParams(params);

        }

    };

    /**
     * Inflates the layout, wires the fixed navigation taps, stores every section view in a field
     * for set_adapter_adv, and sets up pull-to-refresh. It starts no load itself; the first one
     * comes from onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_xj__home, container,
                false);

        Log.e("home", "home");

        // Opens xj_ClassActivity; this tap needs no loaded data.
        View lm = view.findViewById(R.id.ll_lanmu);
        lm.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        xj_ClassActivity.class);
                startActivity(intent);
            }
        });


        View xx = view.findViewById(R.id.ll_xiaoxi);
        xx.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Login state is read from the "FrontUser" preferences at each tap, so a login
                // made in between is seen at once.
                SharedPreferences sp = getActivity().getSharedPreferences(
                        "FrontUser", getActivity().MODE_PRIVATE);
                // A missing or empty "FrontId" sends the user to xj_LoginActivity; otherwise the
                // messages screen opens.
                if (sp == null || sp.getString("FrontId", "").equals("")) {
                    Intent intent = new Intent(getActivity(),xj_LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            xj_XiaoXiTopActivity.class);
                    startActivity(intent);
                }

            }
        });

        // 轮播图
        ssv = (SlideShowView) view.findViewById(R.id.slideshowView);

        // These lookups must finish before a posted set_adapter_adv or set_adapter_list runs,
        // since those use the fields without a null check.
        lv_main = (ListView) view.findViewById(R.id.lv_main);
        // 预购
        rl_yugou = (RelativeLayout) view.findViewById(R.id.rl_yugou);
        iv_yugou_img = (ImageView) view.findViewById(R.id.iv_yugou_img);
        tv_yugou_h1 = (TextView) view.findViewById(R.id.tv_yugou_h1);
        tv_yugou_h2 = (TextView) view.findViewById(R.id.tv_yugou_h2);
        iv_yugou_yjnl = (ImageView) view.findViewById(R.id.iv_yjnl);
        iv_yugou_myd = (ImageView) view.findViewById(R.id.iv_myd);

        // 品牌推荐
        iv_pinpaizhida_1 = (ImageView) view
                .findViewById(R.id.iv_pinpaizhida_1);
        iv_pinpaizhida_2 = (ImageView) view
                .findViewById(R.id.iv_pinpaizhida_2);
        iv_pinpaizhida_3 = (ImageView) view
                .findViewById(R.id.iv_pinpaizhida_3);
        iv_pinpaizhida_4 = (ImageView) view
                .findViewById(R.id.iv_pinpaizhida_4);
        iv_pinpaizhida_21 = (ImageView) view
                .findViewById(R.id.iv_pinpaizhida_21);
        iv_pinpaizhida_22 = (ImageView) view
                .findViewById(R.id.iv_pinpaizhida_22);
        iv_pinpaizhida_23 = (ImageView) view
                .findViewById(R.id.iv_pinpaizhida_23);
        iv_pinpaizhida_24 = (ImageView) view
                .findViewById(R.id.iv_pinpaizhida_24);

        // 专题
        iv_zhuanti_1 = (ImageView) view.findViewById(R.id.iv_zhuanti_1);
        iv_zhuanti_2 = (ImageView) view.findViewById(R.id.iv_zhuanti_2);
        iv_zhuanti_3 = (ImageView) view.findViewById(R.id.iv_zhuanti_3);
        iv_zhuanti_4 = (ImageView) view.findViewById(R.id.iv_zhuanti_4);
        iv_zhuanti_5 = (ImageView) view.findViewById(R.id.iv_zhuanti_5);

        // Tapping the search box opens xj_SearchTopActivity; the text field here is only a tap
        // target.
        EditText et_word = (EditText) view.findViewById(R.id.et_word);
        et_word.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(getActivity(),
                        xj_SearchTopActivity.class);
                startActivity(it);
            }
        });

        LinearLayout ll_nav_1 = (LinearLayout) view
                .findViewById(R.id.ll_nav_1);
        LinearLayout ll_nav_2 = (LinearLayout) view
                .findViewById(R.id.ll_nav_2);
        LinearLayout ll_nav_3 = (LinearLayout) view
                .findViewById(R.id.ll_nav_3);
        LinearLayout ll_nav_4 = (LinearLayout) view
                .findViewById(R.id.ll_nav_4);
        LinearLayout ll_nav_5 = (LinearLayout) view
                .findViewById(R.id.ll_nav_5);

        // The first four nav items open xj_NavActivity with a fixed title and a fixed page path
        // under getDjmMobileHost.
        ll_nav_1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), xj_NavActivity.class);
                it.putExtra("title", "家用电器");
                it.putExtra("href", MyCommon.getDjmMobileHost
                        + "main/jiadian_app.htm");
                getActivity().startActivity(it);
            }
        });

        ll_nav_2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), xj_NavActivity.class);
                it.putExtra("title", "电脑数码");
                it.putExtra("href", MyCommon.getDjmMobileHost
                        + "main/computer_app.htm");
                getActivity().startActivity(it);
            }
        });

        ll_nav_3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), xj_NavActivity.class);
                it.putExtra("title", "汽车");
                it.putExtra("href", MyCommon.getDjmMobileHost
                        + "main/cheku_app.htm");
                getActivity().startActivity(it);
            }
        });
        ll_nav_4.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), xj_NavActivity.class);
                it.putExtra("title", "建材家居");
                it.putExtra("href", MyCommon.getDjmMobileHost
                        + "main/jiancai_app.htm");
                getActivity().startActivity(it);
            }
        });
        ll_nav_5.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

            }
        });

        // Final so the anonymous refresh thread can stop the spinner on it.
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);
        // Four colours for the refresh spinner.
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Each pull starts a new thread; pulls made in quick succession run in
                        // parallel and write the same fields.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Blocks this worker for 5000 ms before the request, so the
                                    // spinner shows for at least five seconds.
                                    Thread.sleep(5000);
                                    // Set before the fetch, so the slide show is rebound through
                                    // initDataFromOut2 from here on, even if this load fails.
                                    tag = false;
                                    String url = MyCommon.getDjmHost
                                            + "app/get_index_data_new?init_count=40";
                                    InputStream ins = MyCom.requestData(url);
                                    String rv = MyCom.inputstreamToString(ins);

                                    Map<String, Object> map_rv = MyCommon
                                            .getMapForJson(rv);

                                    // Only arr_adv and arr_yugou are replaced here; the
                                    // pinpaizhida and zhuanti sections are rebound from the arrays
                                    // kept from the first load.
                                    arr_adv = (JSONArray) map_rv
                                            .get("data_adv");
                                    arr_yugou = (JSONArray) map_rv
                                            .get("data_yugou");

                                    // Same ordering as run_one: sections first, then the list once
                                    // data_list has been parsed.
                                    handler.post(set_adapter_adv);

                                    Object data_list = map_rv.get("data_list");
                                    List<Map<String, Object>> tuijian_data = MyCommon
                                            .getlistForJson(data_list.toString());

                                    myAdapter = new MyAdapter(getActivity(),
                                            tuijian_data);
                                    handler.post(set_adapter_list);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Outside the try, so the spinner is stopped whether the load
                                // succeeded or threw.
                                handler.post(new Runnable() {
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        }).start();
                    }
                });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Starts the first load as soon as the fragment is created, before its view exists; the posted
     * runnables depend on onCreateView having run by the time they execute.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(run_one).start();
    }

    // 自定义适配器
    public class MyAdapter extends BaseAdapter {
        /**
         * Adapter for lv_main whose every row shows two products side by side, keys ending in 1
         * for the left and 2 for the right. The list passed in is kept by reference, not copied.
         */
        private LayoutInflater mInflater;
        private List<Map<String, Object>> mData;

        public MyAdapter(Context context, List<Map<String, Object>> data) {
            this.mInflater = LayoutInflater.from(context);
            this.mData = data;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so set_adapter_list measures no rows.
            return (mData == null) ? 0 : this.mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Unlike getCount, a position past the end of a non-null list is not guarded and
            // throws.
            return (mData == null) ? null : mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Rows are recycled: a new view is inflated and its children cached in a ViewHolder
            // only when convertView is null; otherwise the cached holder is reused.
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.fragment_xj__home_lv_item2, null);
                holder.rl_left = (RelativeLayout) convertView
                        .findViewById(R.id.rl_left);
                holder.rl_right = (RelativeLayout) convertView
                        .findViewById(R.id.rl_right);
                holder.iv_left = (ImageView) convertView
                        .findViewById(R.id.iv_left);
                holder.iv_right = (ImageView) convertView
                        .findViewById(R.id.iv_right);
                holder.tv_title_left = (TextView) convertView
                        .findViewById(R.id.tv_title_left);
                holder.tv_priceyuyue_left = (TextView) convertView
                        .findViewById(R.id.tv_priceyuyue_left);
                holder.tv_title_right = (TextView) convertView
                        .findViewById(R.id.tv_title_right);
                holder.tv_priceyuyue_right = (TextView) convertView
                        .findViewById(R.id.tv_priceyuyue_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Screen width is read on every bind; getActivity() must be non-null here, so the
            // fragment must still be attached.
            WindowManager wm = getActivity().getWindowManager();
            int screen_width = wm.getDefaultDisplay().getWidth();

            // Listeners are reassigned on each bind because position is captured; a recycled row
            // must not keep the id of the row it showed before.
            holder.rl_left.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(getActivity(),
                            xj_GoodsActivity.class);
                    // The id is looked up at tap time from mData, so "id1" must be present or
                    // toString throws.
                    it.putExtra("id", mData.get(position).get("id1").toString());
                    startActivity(it);
                }
            });

            holder.rl_right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(getActivity(),
                            xj_GoodsActivity.class);
                    it.putExtra("id", mData.get(position).get("id2").toString());
                    startActivity(it);
                }
            });

            ViewGroup.LayoutParams imageParam = holder.iv_left
                    .getLayoutParams();
            // Each image is half the screen width minus one pixel and square. Example: 1080 px
            // wide gives 1080 / 2 - 1 = 539 px each way.
            imageParam.width = screen_width / 2 - 1;
            imageParam.height = imageParam.width;
            holder.iv_left.setLayoutParams(imageParam);
            ImageLoader.getInstance().displayImage(
                    (String) mData.get(position).get("img1"), holder.iv_left,
                    ImageLoaderConfig.mHallIconLoaderOptions);

            // Titles arrive URL-encoded; decoding uses UTF-8 and any failure leaves the raw string
            // shown.
            String title = (String) mData.get(position).get("title1");
            try {
                title = java.net.URLDecoder.decode(title, "utf-8");
            } catch (Exception e) {

            }

            holder.tv_title_left.setText(title);

            String pyy1 = (String) mData.get(position).get("priceyuyue1");
            try {
                pyy1 = java.net.URLDecoder.decode(pyy1, "utf-8");
            } catch (Exception e) {

            }

            // Every "|" character is removed from the decoded price before display.
            pyy1 = pyy1.replace("|", "");

            holder.tv_priceyuyue_left.setText(pyy1);
            // setFlags replaces the paint's whole flag set with strike-through plus anti-aliasing,
            // so the price is drawn crossed out.
            holder.tv_priceyuyue_left.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            // right

            ViewGroup.LayoutParams imageParam2 = holder.iv_right
                    .getLayoutParams();
            // Same square sizing as the left image, so both halves match.
            imageParam2.width = screen_width / 2 - 1;
            imageParam2.height = imageParam2.width;
            holder.iv_right.setLayoutParams(imageParam2);
            ImageLoader.getInstance().displayImage(
                    (String) mData.get(position).get("img2"), holder.iv_right,
                    ImageLoaderConfig.mHallIconLoaderOptions);

            // The right-hand product follows the same decode-then-show steps as the left, using
            // the keys ending in 2.
            String title2 = (String) mData.get(position).get("title2");
            try {
                title2 = java.net.URLDecoder.decode(title2, "utf-8");
            } catch (Exception e) {

            }

            holder.tv_title_right.setText(title2);

            String pyy2 = (String) mData.get(position).get("priceyuyue2");
            try {
                pyy2 = java.net.URLDecoder.decode(pyy2, "utf-8");
            } catch (Exception e) {

            }

            // The "|" removal matches the left-hand price.
            pyy2 = pyy2.replace("|", "");

            holder.tv_priceyuyue_right.setText(pyy2);
            holder.tv_priceyuyue_right.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The same view is returned whether it was inflated or recycled; set_adapter_list also
            // measures these returned views.
            return convertView;
        }

        /**
         * Children of one row, found once and kept on the row's tag so recycled rows skip
         * findViewById.
         */
        class ViewHolder {
            public RelativeLayout rl_left;
            public RelativeLayout rl_right;

            public ImageView iv_left;
            public ImageView iv_right;

            public TextView tv_title_left;
            public TextView tv_priceyuyue_left;

            public TextView tv_title_right;
            public TextView tv_priceyuyue_right;
        }
    }

    // 自定义适配器
    public class Adapter_PinPai extends BaseAdapter {
        /**
         * Single-row adapter for six brand images. getCount is fixed at 1, and getView reads mData
         * indices 0 to 5, so the list must hold at least six maps, each with an "imgsrc" path.
         */
        private LayoutInflater mInflater;
        private List<Map<String, Object>> mData;

        public Adapter_PinPai(Context context, List<Map<String, Object>> data) {
            this.mInflater = LayoutInflater.from(context);
            this.mData = data;
        }

        @Override
        public int getCount() {
            // Always one row, whatever the size of mData.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            // Delegates straight to mData, so position 0 is the only one a list would ask for.
            return (mData == null) ? null : mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Same recycling pattern as MyAdapter: the holder is built once and reused from the
            // tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.fragment_xj__home_lv_item_pinpai, null);
                holder.iv_pinpai_1 = (ImageView) convertView
                        .findViewById(R.id.iv_pinpai_1);
                holder.iv_pinpai_2 = (ImageView) convertView
                        .findViewById(R.id.iv_pinpai_2);
                holder.iv_pinpai_3 = (ImageView) convertView
                        .findViewById(R.id.iv_pinpai_3);
                holder.iv_pinpai_4 = (ImageView) convertView
                        .findViewById(R.id.iv_pinpai_4);
                holder.iv_pinpai_5 = (ImageView) convertView
                        .findViewById(R.id.iv_pinpai_5);
                holder.iv_pinpai_6 = (ImageView) convertView
                        .findViewById(R.id.iv_pinpai_6);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Image URLs use getDjmHost rather than getDjmMobileHost, joined to each item's
            // "imgsrc".
            ImageLoader.getInstance().displayImage(
                    MyCommon.getDjmHost
                            + (String) mData.get(0).get("imgsrc"),
                    holder.iv_pinpai_1, ILCWhite.mHallIconLoaderOptions);

            ImageLoader.getInstance().displayImage(
                    MyCommon.getDjmHost
                            + (String) mData.get(1).get("imgsrc"),
                    holder.iv_pinpai_2, ILCWhite.mHallIconLoaderOptions);

            ImageLoader.getInstance().displayImage(
                    MyCommon.getDjmHost
                            + (String) mData.get(2).get("imgsrc"),
                    holder.iv_pinpai_3, ILCWhite.mHallIconLoaderOptions);

            ImageLoader.getInstance().displayImage(
                    MyCommon.getDjmHost
                            + (String) mData.get(3).get("imgsrc"),
                    holder.iv_pinpai_4, ILCWhite.mHallIconLoaderOptions);

            ImageLoader.getInstance().displayImage(
                    MyCommon.getDjmHost
                            + (String) mData.get(4).get("imgsrc"),
                    holder.iv_pinpai_5, ILCWhite.mHallIconLoaderOptions);

            ImageLoader.getInstance().displayImage(
                    MyCommon.getDjmHost
                            + (String) mData.get(5).get("imgsrc"),
                    holder.iv_pinpai_6, ILCWhite.mHallIconLoaderOptions);

            // All six taps open xj_NavActivity with fixed titles and paths; the data affects only
            // the images, not where a tap goes.
            holder.iv_pinpai_1.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    Intent it = new Intent(getActivity(), xj_NavActivity.class);
                    it.putExtra("title", "家用电器");
                    it.putExtra("href", MyCommon.getDjmMobileHost
                            + "main/zhuanti_jd_app.htm");
                    getActivity().startActivity(it);
                }
            });

            holder.iv_pinpai_2.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    Intent it = new Intent(getActivity(), xj_NavActivity.class);
                    it.putExtra("title", "电脑数码");
                    it.putExtra("href", MyCommon.getDjmMobileHost
                            + "main/zhuanti_pc_app.htm");
                    getActivity().startActivity(it);
                }
            });

            holder.iv_pinpai_3.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    Intent it = new Intent(getActivity(), xj_NavActivity.class);
                    it.putExtra("title", "建材家居");
                    it.putExtra("href", MyCommon.getDjmMobileHost
                            + "main/zhuanti_jc_app.htm");
                    getActivity().startActivity(it);
                }
            });

            // The fourth and fifth images reuse the same titles and paths as the first and second.
            holder.iv_pinpai_4.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    Intent it = new Intent(getActivity(), xj_NavActivity.class);
                    it.putExtra("title", "家用电器");
                    it.putExtra("href", MyCommon.getDjmMobileHost
                            + "main/zhuanti_jd_app.htm");
                    getActivity().startActivity(it);
                }
            });

            holder.iv_pinpai_5.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    Intent it = new Intent(getActivity(), xj_NavActivity.class);
                    it.putExtra("title", "电脑数码");
                    it.putExtra("href", MyCommon.getDjmMobileHost
                            + "main/zhuanti_pc_app.htm");
                    getActivity().startActivity(it);
                }
            });

            holder.iv_pinpai_6.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    Intent it = new Intent(getActivity(), xj_NavActivity.class);
                    it.putExtra("title", "汽车");
                    it.putExtra("href", MyCommon.getDjmMobileHost
                            + "main/zhuanti_che_app.htm");
                    getActivity().startActivity(it);
                }
            });

            // The returned view carries all six listeners, reset on each bind.
            return convertView;
        }

        /**
         * Caches the six image views of the single row.
         */
        class ViewHolder {
            public ImageView iv_pinpai_1;
            public ImageView iv_pinpai_2;
            public ImageView iv_pinpai_3;
            public ImageView iv_pinpai_4;
            public ImageView iv_pinpai_5;
            public ImageView iv_pinpai_6;
        }
    }

}
