/*
 * Shows a two-pane category browser: a left list of top categories loaded from the server, and a
 * right list of groups, each with a grid of image cells. onCreate opens a progress dialog and
 * starts runa on a worker thread, which parses the top-level XML and posts setadapter to the main
 * thread through handler. setadapter fills the left list and starts runa22, which loads the groups
 * for the id in idc and posts setadapter22. A click on a left row stores its id in idc and its row
 * in cur, then repeats the runa22 load. A click on a grid cell opens xj_ClassListActivity with
 * that cell's id, and idc, pd and the adapters are shared between the worker threads and the main
 * thread.
 */
package com.dalmerel.jdq.Home.GoClass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalmerel.R;
import com.dalmerel.common.AsyncImageTask;
import com.dalmerel.common.MyCommon;
import com.dalmerel.common.MyCommonXml;
import com.dalmerel.jdq.Home.GoSearch.xj_SearchTopActivity;
import com.dalmerel.jdq.NoScrollGridView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class xj_ClassActivity  extends Activity {
    private ListView lv;
    private ListView lv2;
    private MyAdapter myAdapter;
    private MyAdapter22 myAdapter22;
    private MyListAdapter mylAdapter;
    /**
     * Created in onCreate on the main thread before the first worker starts, so setadapter and
     * setadapter22, posted from the workers, run on the main thread, where views may be touched.
     */
    private Handler handler;
    /**
     * Holds the current progress dialog. A left-row click replaces it, and runa22 dismisses
     * whichever dialog the field holds when it finishes.
     */
    private ProgressDialog pd;
    /**
     * Id sent as the id parameter of the sub-category request. setadapter's first load, a left-row
     * click and a grid-cell click all write it, so it holds the last id set by any of them.
     */
    private String idc = "";
    // row of the chosen top category
    private int cur = 0;

    MyCommon MyCom = MyCommon.sharedInstance();
    MyCommonXml MyComxml = new MyCommonXml();

    private View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            switch (v.getId()) {
                case R.id.imgbtn_back:
                    xj_ClassActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__class);
        findViewById(R.id.imgbtn_back).setOnClickListener(l);

        lv = (ListView) findViewById(R.id.listview_xml);
        lv2 = (ListView) findViewById(R.id.listview_xml2);

        EditText et_word = (EditText)findViewById(R.id.et_word);
        // A click on the search field starts xj_SearchTopActivity.
        et_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(xj_ClassActivity.this,xj_SearchTopActivity.class);
                startActivity(it);
            }
        });

        handler = new Handler();
        pd = ProgressDialog.show(this, "", "加载中...");
        new Thread(runa).start();
    }

    private Runnable runa = new Runnable(){
        @Override
        public void run(){
            try{
                String url = MyCommon.getDjmHost + "app/fenlei_get_main";
                InputStream ins = MyCom.requestData(url);
                if(ins!=null){
                    List<fenlei> fenleis = parseXML(ins);
                    final List<HashMap<String, Object>> data = objToData(fenleis);

                    // The adapter is built here on the worker thread, but it is only attached to
                    // lv inside setadapter, after handler.post.
                    myAdapter = new MyAdapter(xj_ClassActivity.this, data);
                    handler.post(setadapter);
                } else {
                    // the sub-category load that normally closes the dialog never starts
                    pd.dismiss();
                }
            } catch (Exception e) {
                // A non-numeric id attribute rejected by new Integer, or a missing attribute
                // giving a null node, lands here and closes the dialog.
                e.printStackTrace();
                pd.dismiss();
            }
        }
    };

    private Runnable setadapter = new Runnable(){
        @Override
        public void run(){
            // Runs on the main thread. It attaches the left adapter, installs the row click
            // handler and then starts the first sub-category load, whose runa22 closes the dialog
            // opened in onCreate.
            lv.setAdapter(myAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListView myListView = (ListView) parent;
                    // Only rows now on screen are children, so this resets only their style. Rows
                    // scrolled in later get their style from MyAdapter.getView through cur.
                    for (int i = 0; i < myListView.getChildCount(); i++) {
                        View view2 = myListView.getChildAt(i);
                        TextView tv2 = (TextView) view2.findViewById(R.id.name);
                        tv2.setBackgroundResource(R.drawable.xj_listview_border_def);
                        tv2.setPadding(0, 0, 15, 0);
                        tv2.setTextColor(Color.parseColor("#444444"));
                    }

                    TextView tv = (TextView) view.findViewById(R.id.name);
                    tv.setBackgroundResource(R.drawable.xj_listview_border_cur);
                    tv.setPadding(0, 0, 15, 0);
                    tv.setTextColor(Color.parseColor("#e57919"));

                    // The item is a map built by objToData, and its id is an Integer, so toString
                    // gives the decimal text used in the request URL.
                    HashMap<String, Object> item = (HashMap<String, Object>) myListView.getItemAtPosition(position);
                    idc = item.get("id").toString();
                    cur = position;
                    // A fresh dialog replaces the field, and runa22 dismisses it when the load
                    // finishes or fails.
                    pd = ProgressDialog.show(xj_ClassActivity.this, "", "加载中...");
                    new Thread(runa22).start();
                }
            });
            // The first load uses this fixed id rather than one read from a row. cur stays 0, so
            // the first row is the one highlighted.
            idc = "1098";
            new Thread(runa22).start();
        }
    };

    private Runnable runa22 = new Runnable(){
        @Override
        public void run(){
            try{
                // idc is read here on the worker thread. For example, a row whose id is 12 gives a
                // query ending in id=12.
                String url = MyCommon.getDjmHost + "/app/fenlei_get_sub?id="+idc;
                InputStream ins = MyCom.requestData(url);
                if(ins!=null){
                    List<fenlei_sub_out> fenleis = parseXML22(ins);
                    final List<HashMap<String, Object>> data = objToData22(fenleis);
                    myAdapter22 = new MyAdapter22(xj_ClassActivity.this, data);
                    handler.post(setadapter22);
                }
                // The dialog is dismissed whether or not a stream came back. With a null stream,
                // lv2 keeps its previous adapter.
                pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                pd.dismiss();
            }

        }
    };

    private Runnable setadapter22 = new Runnable(){
        @Override
        public void run(){
            // Replacing the adapter makes lv2 rebuild its rows, and MyAdapter22.getView creates a
            // new grid adapter for each visible group.
            lv2.setAdapter(myAdapter22);
        }
    };

    /**
     * Reads each /root/item element into a fenlei from its id and name attributes. An empty node
     * list gives an empty left pane, and setadapter still goes on to the first sub-category load.
     */
    private List<fenlei> parseXML(InputStream ins){
        List<fenlei> fenleis = new ArrayList<fenlei>();
        org.w3c.dom.Document dom = MyComxml._requestDom(ins);
        org.w3c.dom.NodeList items = MyComxml._get_nodes(dom, "/root/item");
        for(int i=0;i<items.getLength();i++){
            fenlei fl = new fenlei();
            org.w3c.dom.Node nd = items.item(i);
            fl.setId(new Integer(nd.getAttributes().getNamedItem("id").getNodeValue()));
            fl.setName(nd.getAttributes().getNamedItem("name").getNodeValue());
            fenleis.add(fl);
        }

        return fenleis;
    }

    /**
     * Turns each fenlei into a map keyed id and name, the keys that MyAdapter and the row click
     * handler read back.
     */
    private List<HashMap<String, Object>> objToData(List<fenlei> fenleis){
        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        for(fenlei fl : fenleis){
            HashMap<String, Object> item = new HashMap<String,Object>();

            item.put("id", fl.getId());
            item.put("name", fl.getName());

            data.add(item);
        }
        return data;
    }

    /**
     * Each /root/item/item_sub element, under any item parent, becomes one group. Its sub_item
     * children, looked up from that node, become the group's cells, read from their id, name and
     * imgsrc attributes.
     */
    private List<fenlei_sub_out> parseXML22(InputStream ins){
        List<fenlei_sub_out> fenleis = new ArrayList<fenlei_sub_out>();
        org.w3c.dom.Document dom = MyComxml._requestDom(ins);
        org.w3c.dom.NodeList item_subs = MyComxml._get_nodes(dom, "/root/item/item_sub");
        for(int k=0;k<item_subs.getLength();k++){
            fenlei_sub_out fl_out = new fenlei_sub_out();
            org.w3c.dom.Node nd_out = item_subs.item(k);
            fl_out.setId(new Integer(nd_out.getAttributes().getNamedItem("id").getNodeValue()));
            fl_out.setName(nd_out.getAttributes().getNamedItem("name").getNodeValue());

            List<fenlei_sub> lfenlei = new ArrayList<fenlei_sub>();
            org.w3c.dom.NodeList items = MyComxml._node_get_nodes(nd_out, "sub_item");
            for(int i=0;i<items.getLength();i++){
                fenlei_sub fl = new fenlei_sub();
                org.w3c.dom.Node nd = items.item(i);
                fl.setId(new Integer(nd.getAttributes().getNamedItem("id").getNodeValue()));
                fl.setName(nd.getAttributes().getNamedItem("name").getNodeValue());
                fl.setImgsrc(nd.getAttributes().getNamedItem("imgsrc").getNodeValue());
                lfenlei.add(fl);
            }

            fl_out.setFenlei_sub_items(lfenlei);
            fenleis.add(fl_out);
        }

        return fenleis;
    }

    /**
     * Stores the cell list as a plain object under fenlei_sub_items, and MyAdapter22.getView casts
     * it back to List<fenlei_sub>.
     */
    private List<HashMap<String, Object>> objToData22(List<fenlei_sub_out> fenlei_sub_outs){
        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        for(fenlei_sub_out fl_out : fenlei_sub_outs){
            HashMap<String, Object> item = new HashMap<String,Object>();

            item.put("id", fl_out.getId());
            item.put("name", fl_out.getName());
            item.put("fenlei_sub_items", fl_out.getFenlei_sub_items());

            data.add(item);
        }
        return data;
    }

    private List<fenlei_sub> parseXML2(InputStream ins){
        List<fenlei_sub> fenlei_subs = new ArrayList<fenlei_sub>();
        org.w3c.dom.Document dom = MyComxml._requestDom(ins);
        org.w3c.dom.NodeList sub_items = MyComxml._get_nodes(dom, "/root/item/sub_item");
        for(int i=0;i<sub_items.getLength();i++){
            fenlei_sub fl = new fenlei_sub();
            org.w3c.dom.Node nd = sub_items.item(i);
            fl.setId(new Integer(nd.getAttributes().getNamedItem("id").getNodeValue()));
            fl.setName(nd.getAttributes().getNamedItem("name").getNodeValue());
            fl.setImgsrc(nd.getAttributes().getNamedItem("imgsrc").getNodeValue());
            fenlei_subs.add(fl);
        }

        return fenlei_subs;
    }

    private List<HashMap<String, Object>> objToData2(List<fenlei_sub> fenlei_subs){
        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        for(fenlei_sub fl : fenlei_subs){
            HashMap<String, Object> item = new HashMap<String,Object>();

            item.put("id", fl.getId());
            item.put("name", fl.getName());
            item.put("imgsrc", fl.getImgsrc());

            data.add(item);
        }
        return data;
    }

    /**
     * Turns one group's cells into maps keyed id, name and imgsrc, the keys that
     * MyListAdapter.getView and the grid click handler read.
     */
    private List<HashMap<String, Object>> objToData33(List<fenlei_sub> fenlei_subs){
        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        for(fenlei_sub fl : fenlei_subs){
            HashMap<String, Object> item = new HashMap<String,Object>();

            item.put("id", fl.getId());
            item.put("name", fl.getName());
            item.put("imgsrc", fl.getImgsrc());

            data.add(item);
        }
        return data;
    }

    /**
     * One top category: the numeric id and display name parsed from its item element.
     */
    public class fenlei{
        private int id;
        private String name;

        public void setId(int id){
            this.id = id;
        }

        public int getId(){
            return this.id;
        }

        public void setName(String name){
            this.name = name;
        }

        public String getName(){
            return this.name;
        }
    }

    /**
     * One group of the right pane: its id and name, plus the cells parsed from its sub_item
     * children.
     */
    public class fenlei_sub_out{
        private int id;
        private String name;
        private List<fenlei_sub> fenlei_sub_items;

        public void setId(int id){
            this.id = id;
        }

        public int getId(){
            return this.id;
        }

        public void setName(String name){
            this.name = name;
        }

        public String getName(){
            return this.name;
        }

        public void setFenlei_sub_items(List<fenlei_sub> fenlei_sub_items){
            this.fenlei_sub_items = fenlei_sub_items;
        }

        public List<fenlei_sub> getFenlei_sub_items(){
            return this.fenlei_sub_items;
        }

    }

    /**
     * One grid cell: its id, its name and the image address from the imgsrc attribute.
     */
    public class fenlei_sub{
        private int id;
        private String name;
        private String imgsrc;

        public void setId(int id){
            this.id = id;
        }

        public int getId(){
            return this.id;
        }

        public void setName(String name){
            this.name = name;
        }

        public String getName(){
            return this.name;
        }

        public void setImgsrc(String imgsrc){
            this.imgsrc = imgsrc;
        }

        public String getImgsrc(){
            return this.imgsrc;
        }

    }

    /**
     * Left-pane adapter over the maps from objToData. Row styling depends on the activity's cur
     * field and must match the styling the row click handler applies.
     */
    public class MyAdapter extends BaseAdapter implements View.OnClickListener {

        private LayoutInflater mInflater;
        private List<HashMap<String, Object>> mData;

        public MyAdapter(Context context, List<HashMap<String, Object>> data) {
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            class ViewHolder {
                public ImageView ItemImage;
                public TextView ItemText;
            }
            ViewHolder holder = null;
            // A recycled row already carries its holder in its tag, so the findViewById lookup is
            // skipped.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_xj__classleft_list_item, null);
                holder.ItemText = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.ItemText.setText( (String)mData.get(position).get("name"));

            // the chosen category is highlighted, the first one until another is chosen
            if(position==cur){
                holder.ItemText.setBackgroundResource(R.drawable.xj_listview_border_cur);
                holder.ItemText.setPadding(0, 0, 15, 0);
                holder.ItemText.setTextColor(Color.parseColor("#e57919"));
            }else{
                holder.ItemText.setBackgroundResource(R.drawable.xj_listview_border_def);
                holder.ItemText.setPadding(0, 0, 15, 0);
                holder.ItemText.setTextColor(Color.parseColor("#444444"));
            }

            return convertView;
        }

        private void showInfo() {
        }

        @Override
        public void onClick(View view) {
            view.getId();
        }
    }

    /**
     * Right-pane adapter: each row shows a group's name above a grid of its cells.
     */
    public class MyAdapter22 extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<HashMap<String, Object>> mData;

        public MyAdapter22(Context context, List<HashMap<String, Object>> data) {
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            class ViewHolder {
                public TextView ItemText;
                public NoScrollGridView ItemGrid;
            }
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_xj__classright_list_item, null);
                holder.ItemGrid = (NoScrollGridView) convertView.findViewById(R.id.gridview_item);
                holder.ItemText = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.ItemText.setText( (String)mData.get(position).get("name"));
            // Reads the list that objToData22 stored under fenlei_sub_items.
            List<fenlei_sub> fls = (List<fenlei_sub>)mData.get(position).get("fenlei_sub_items");

            // A new grid adapter is built on every bind, recycled rows included, so a grid never
            // keeps the cells of the group it showed before. mylAdapter keeps only the last one
            // made.
            mylAdapter = new MyListAdapter(holder.ItemGrid, xj_ClassActivity.this, objToData33(fls));
            holder.ItemGrid.setAdapter(mylAdapter);
            holder.ItemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                    NoScrollGridView myGridView = (NoScrollGridView)parent;
                    HashMap<String, Object> item = (HashMap<String, Object>)myGridView.getItemAtPosition(position);
                    // Writes the cell's id into idc, the same field the left list uses for its
                    // sub-category request, before passing it on.
                    idc = item.get("id").toString();

                    Intent intent = new Intent(xj_ClassActivity.this,xj_ClassListActivity.class);
                    intent.putExtra("id",idc);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Grid adapter for one group's cells. It passes layout 0 and null mappings to SimpleAdapter,
     * and since getView below never calls super, SimpleAdapter's own view binding is not used.
     */
    public class MyListAdapter extends SimpleAdapter {
        private LayoutInflater inflater;
        private AsyncImageTask imageTask;
        /**
         * The grid this adapter serves; the image callback searches it for the cell tagged with a
         * position.
         */
        private NoScrollGridView listView;

        public List< ? extends HashMap<String, ?>> data;

        /**
         * Reassigned on every getView call, so it holds only the holder of the cell being bound at
         * that moment.
         */
        ViewHold hold = null;

        public MyListAdapter(NoScrollGridView listView, Context context, List<HashMap<String, Object>> data){
            super(context,data,0,null,null);
            this.data = data;
            this.listView = listView;
            this.inflater = LayoutInflater.from(context);
            this.imageTask = new AsyncImageTask();
        }

        public View getView(final int position, View convertView, ViewGroup parent){

            if (convertView == null) {
                hold = new ViewHold();
                convertView = inflater.inflate(R.layout.activity_xj__classright_list_item_grid_item, null);
                hold.ItemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
                hold.ItemText = (TextView) convertView.findViewById(R.id.ItemText);
                convertView.setTag(hold);
            }else{
                hold= (ViewHold) convertView.getTag();
            }

            // Tagging the image with its position lets the image callback find this cell later. A
            // recycled cell takes the new position, so a late image for its old position no longer
            // matches it.
            hold.ItemImage.setTag(position);

            WindowManager wm = xj_ClassActivity.this.getWindowManager();
            int screen_width = wm.getDefaultDisplay().getWidth();

            // three images per row in the space right of the category list
            ViewGroup.LayoutParams imageParam3 = xj_ClassActivity.this.lv2.getLayoutParams();
            ViewGroup.LayoutParams imageParam2 = xj_ClassActivity.this.lv.getLayoutParams();
            ViewGroup.LayoutParams imageParam = hold.ItemImage.getLayoutParams();
            // For example, a 1080 pixel screen with a 300 pixel left list gives (1080-300-80)/3 =
            // 233 after integer division, so each square image is 233 by 233. This relies on lv's
            // layout width being a fixed size, since MATCH_PARENT and WRAP_CONTENT are stored as
            // -1 and -2.
            imageParam.width = (screen_width-imageParam2.width-80)/3;
            imageParam.height = imageParam.width;
            hold.ItemImage.setLayoutParams(imageParam);

            hold.ItemText.setText(data.get(position).get("name").toString());

            String imgsrc = data.get(position).get("imgsrc").toString();

            // A non-null return is shown at once. Otherwise the logo is shown until the callback
            // delivers an image.
            Drawable drawable = imageTask.loadImage(position,imgsrc ,new AsyncImageTask.ImageCallback() {
                @Override
                public void imageLoaded(Drawable image, int position) {
                    if (image != null) {
                        ImageView imageView = (ImageView) listView.findViewWithTag(position);
                        // The grid may show another group's adapter by now, whose cells carry the
                        // same position tags.
                        if (imageView != null && listView.getAdapter() == MyListAdapter.this) {
                            imageView.setImageDrawable(image);
                        }
                    }
                }
            });

            if(drawable != null){
                hold.ItemImage.setImageDrawable(drawable);
            }else{
                hold.ItemImage.setImageResource(R.drawable.logo);
            }

            return convertView;
        }

        @Override
        public int getCount(){
            return data.size();
        }

        @Override
        public Object getItem(int position){
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        class ViewHold{
            public ImageView ItemImage;
            public TextView ItemText;
        }
    }
}
