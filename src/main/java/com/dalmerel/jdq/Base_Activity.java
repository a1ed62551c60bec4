package com.dalmerel.jdq;

import android.support.v4.app.FragmentActivity;

/**
 * 基类: MainBase_Activity 与 SheZhi_Activity 继承它
 */
public class Base_Activity extends FragmentActivity {

}
