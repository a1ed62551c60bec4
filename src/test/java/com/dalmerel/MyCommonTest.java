/*
 * Robolectric tests of MyCommon's helpers: JSON parsing into maps and row lists, the phone, e-mail
 * and positive-number validators, digit extraction, and the null result each request method
 * returns when a request fails.
 */
package com.dalmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalmerel.common.MyCommon;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCommonTest extends ShopTestBase {

    @Test
    public void jsonKeepsNestedArraysAndGivesHashMapRows() {
        // Nested arrays stay JSONArray values, and nested objects must be parsed again from
        // toString(), so callers go one level at a time.
        Map<String, Object> map = MyCommon.getMapForJson(
                "{\"data\":[{\"id\":\"7\",\"goods\":[{\"guid\":\"g1\"}]}],\"info\":{\"a\":\"b\"},\"str\":\"ok\"}");
        assertTrue(map.get("data") instanceof JSONArray);
        assertEquals("ok", map.get("str"));
        assertEquals("b", MyCommon.getMapForJson(map.get("info").toString()).get("a"));

        // Each element of the array becomes one HashMap row, keyed by the JSON field names.
        List<Map<String, Object>> rows = MyCommon.getlistForJson(map.get("data").toString());
        assertEquals(1, rows.size());
        assertTrue(rows.get(0) instanceof HashMap);
        assertEquals("7", rows.get(0).get("id"));
        assertEquals("g1", MyCommon.getlistForJson(rows.get(0).get("goods").toString()).get(0).get("guid"));
    }

    @Test
    public void validatorsAcceptGoodAndRejectBadInput() {
        assertTrue(MyCommon.isMobile("13812345678"));
        // Ten digits, a leading 2, a letter and the empty string are all rejected.
        for (String bad : new String[] {"1381234567", "23812345678", "1381234567a", ""}) assertFalse(bad, MyCommon.isMobile(bad));
        assertTrue(MyCommon.isEmail("li.wei@shop.example"));
        for (String bad : new String[] {"li.wei", "li@", "@shop.example", "li wei@shop.example"}) assertFalse(bad, MyCommon.isEmail(bad));
        assertTrue(MyCommon.isNumberZheng("12"));
        // Only positive whole numbers pass; zero, negatives, decimals, letters and empty input
        // fail.
        for (String bad : new String[] {"0", "-1", "1.5", "a", ""}) assertFalse(bad, MyCommon.isNumberZheng(bad));
        // Takes the digits from a countdown label and gives 60.
        assertEquals(Integer.valueOf(60), new MyCommon().getIntFromStr("60秒后重新获取"));
    }

    @Test
    public void aFailedRequestGivesNull() {
        MyCommon com = MyCommon.sharedInstance();
        // A page that does not exist gives null from all three request methods.
        assertNull(com.requestData(MyCommon.getDjmHost + "app/no_such_page"));
        assertNull(com.sendGet_Str(MyCommon.getDjmHost + "app/no_such_page"));
        assertNull(com.SendPost(MyCommon.getDjmHost + "app/no_such_page", "<root/>", "utf-8"));
        // With the server stopped the connection itself fails, and sendGet_Str still returns null.
        server.stop();
        assertNull(com.sendGet_Str(MyCommon.getDjmHost + "app/get_version"));
    }
}
