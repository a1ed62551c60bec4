/*
 * Extra keys that sender and receiver must agree on. UIHelper uses ORDERID, ORDER and ID, but
 * writes some extras such as "flag" as literal strings.
 */
package com.obvevex.jiadian.util;

/**
 * Intent / Bundle 的键
 */
public class IntentBundleKey {
	public static final String FLAG = "flag";
	public static final String CLASSID = "classId";
	public static final String KEYWORD = "keyword";
	public static final String ORDERID = "orderId";
	public static final String ORDER = "order";
	public static final String ADRESS = "address";
	public static final String GOODSINFO = "goodsInfo";
	public static final String ID = "id";
}
