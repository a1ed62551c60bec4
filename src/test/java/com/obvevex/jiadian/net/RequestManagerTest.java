/*
 * Runs RequestManager end to end through JiadianCall against the test server. The first test
 * checks that GET and POST parameters arrive whole, including values that need URL encoding, and
 * that the parsed reply reaches the listener. The second test checks that an HTTP failure, or a
 * reply the parser cannot read, reaches the error listener as a VolleyError.
 */
package com.obvevex.jiadian.net;

import static com.obvevex.jiadian.net.JiadianCall.get;
import static com.obvevex.jiadian.net.JiadianCall.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.dalmerel.ShopTestBase;
import com.obvevex.jiadian.model.home.bean.SearchResult;
import com.obvevex.jiadian.model.home.parser.SearchResultParser;
import com.obvevex.jiadian.model.mall.bean.PostReqResult;
import com.obvevex.jiadian.model.mall.parser.PostReqResultParser;
import com.obvevex.jiadian.model.pcenter.bean.MyAddress;
import com.obvevex.jiadian.model.pcenter.parser.MyAddressListParser;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest extends ShopTestBase {
    static final String HOST = "http://api.shop.example:8080/";

    @SuppressWarnings("unchecked")
    @Test
    public void getAndPostCarryTheirParametersAndTheParsedReplyReachesTheListener() {
        // User 1 starts with two goods favourites.
        ArrayList<SearchResult> before = (ArrayList<SearchResult>) get(HOST + "/user/favour/list", SearchResultParser.class,
                "userId", "1", "type", "baobei", "start", "0", "end", "10");
        assertEquals(2, before.size());

        // Favouring removes any matching record before adding one, so the list grows from 2 to 3
        // and the new goods comes last.
        PostReqResult done = (PostReqResult) post(HOST + "/user/favour/do", PostReqResultParser.class, "userId", "1", "type", "baobei", "id", "3");
        assertEquals(0, done.getmCode());
        assertEquals("收藏成功", done.getmMessage());
        ArrayList<SearchResult> after = (ArrayList<SearchResult>) get(HOST + "/user/favour/list", SearchResultParser.class,
                "userId", "1", "type", "baobei", "start", "0", "end", "10");
        assertEquals(3, after.size());
        assertEquals(3, after.get(2).getmId());

        // a value with characters that must be encoded (JSON, Chinese, & and =) arrives whole
        String addr = "{\"guid\":\"a9\",\"lianxiren\":\"王&强=\",\"shouji\":\"13800000003\",\"moreaddress\":\"人民路 5号\",\"selected\":\"selected\"}";
        // The server reads the addr JSON as flat string fields. Its "selected" value makes this
        // address the new default.
        assertEquals(0, ((PostReqResult) post("http://app.shop-host.example:8080/user/address/add", PostReqResultParser.class,
                "userId", "1", "addr", addr)).getmCode());
        ArrayList<MyAddress> list = (ArrayList<MyAddress>) get("http://app.shop-host.example:8080//user/address/list",
                MyAddressListParser.class, "userId", "1");
        // Index 2 is the new address, placed after user 1's two existing ones.
        assertEquals("王&强=", list.get(2).getmName());
        assertEquals("人民路 5号", list.get(2).getmMoreAddress());
        assertEquals("null", list.get(0).getmSelected()); // the new default address replaces the old one
    }

    @Test
    public void aFailedOrUnparseableReplyGoesToTheErrorListener() {
        assertTrue(get(HOST + "no/such/call", PostReqResultParser.class) instanceof VolleyError); // 404
        // This request succeeds at the HTTP level, but the parser cannot read the HTML body, so
        // the error is a ParseError.
        assertTrue(get("http://pay.partner.example/record/receive_pay.htm", PostReqResultParser.class) instanceof ParseError); // HTML
    }
}
