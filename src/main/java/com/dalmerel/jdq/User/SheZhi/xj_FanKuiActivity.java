/*
 * Shows a static screen by inflating the activity_xj__fan_kui layout in onCreate; no views are
 * looked up and no input is read or sent here.
 */
package com.dalmerel.jdq.User.SheZhi;

import android.app.Activity;
import android.os.Bundle;

import com.dalmerel.R;

public class xj_FanKuiActivity extends Activity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__fan_kui);
        
    }
}
