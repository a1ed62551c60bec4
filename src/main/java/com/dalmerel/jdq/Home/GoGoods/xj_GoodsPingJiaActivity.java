/*
 * Shows the activity_xj__goods_ping_jia layout; it has no state or handlers.
 */
package com.dalmerel.jdq.Home.GoGoods;

import android.app.Activity;
import android.os.Bundle;

import com.dalmerel.R;

public class xj_GoodsPingJiaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__goods_ping_jia);
    }
}
