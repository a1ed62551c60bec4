/*
 * Displays one fixed layout resource as a screen and adds no behaviour beyond inflating it when
 * created.
 */
package com.dalmerel.jdq.User.ZiChan;

import android.app.Activity;
import android.os.Bundle;

import com.dalmerel.R;

public class xj_ZiChanAllActivity extends Activity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views from this layout can be looked up only after this call inflates it.
        setContentView(R.layout.activity_xj__zi_chan_all);
        
    }
}
