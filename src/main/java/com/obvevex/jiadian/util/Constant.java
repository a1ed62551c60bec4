package com.obvevex.jiadian.util;

import android.content.res.Resources;

/**
 * 常量
 */
public class Constant {
	/** setLeftHeadIcon 的标记: 显示返回图标, 点击关闭当前页面 */
	public static final int HEADER_TITLE_LEFT_ICON_DISPLAY_FLAG = 1;
	/** 屏幕宽度 (px) */
	public static int SCREEN_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
	/** 每页条数 */
	public static final int DEFAULT_SIZE = 10;
	/** 订单变化后刷新订单列表的广播 */
	public static final String ACTION_NAME_fresh = "com.obvevex.jiadian.action.fresh";
}
