/*
 * Checks each response parser of the app against the test server's replies. For each endpoint,
 * JiadianCall sends one GET or POST through RequestManager and idles the main looper until the
 * listener or the error listener has stored a result, and the test then asserts on the fields of
 * the parsed bean. Each test walks several endpoints in turn against the server set up by
 * ShopTestBase. Some steps depend on earlier calls in the same test, such as requesting a
 * verification code before checking it, so their order matters.
 */
package com.obvevex.jiadian.net;

import static com.obvevex.jiadian.net.JiadianCall.get;
import static com.obvevex.jiadian.net.JiadianCall.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalmerel.ShopTestBase;
import com.obvevex.jiadian.bean.ResultInfo;
import com.obvevex.jiadian.bizz.parser.CommonParser;
import com.obvevex.jiadian.model.home.bean.Comment;
import com.obvevex.jiadian.model.home.bean.SearchResult;
import com.obvevex.jiadian.model.home.parser.SearchResultParser;
import com.obvevex.jiadian.model.mall.bean.ProductCategory;
import com.obvevex.jiadian.model.mall.bean.ProductDetail;
import com.obvevex.jiadian.model.mall.bean.StoreDetail;
import com.obvevex.jiadian.model.mall.parser.CommentParser;
import com.obvevex.jiadian.model.mall.parser.ProductCategoryParser;
import com.obvevex.jiadian.model.mall.parser.ProductDetailParser;
import com.obvevex.jiadian.model.mall.parser.StoreDetailParser;
import com.obvevex.jiadian.model.pcenter.bean.Area;
import com.obvevex.jiadian.model.pcenter.bean.MyAddress;
import com.obvevex.jiadian.model.pcenter.bean.MyBalance;
import com.obvevex.jiadian.model.pcenter.bean.MyMessage;
import com.obvevex.jiadian.model.pcenter.bean.Order;
import com.obvevex.jiadian.model.pcenter.bean.PaymentInfo;
import com.obvevex.jiadian.model.pcenter.parser.AreaParser;
import com.obvevex.jiadian.model.pcenter.parser.MyAddressListParser;
import com.obvevex.jiadian.model.pcenter.parser.MyBalanceParser;
import com.obvevex.jiadian.model.pcenter.parser.MyFavorStoreListParser;
import com.obvevex.jiadian.model.pcenter.parser.MyMessageListParser;
import com.obvevex.jiadian.model.pcenter.parser.MyOrderBuyListParser;
import com.obvevex.jiadian.model.pcenter.parser.PaymentParser;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import shopstub.UserApi;

/** Each parser on a reply of the stand-in, checked on the fields its callers read (PostReqResultParser: RequestManagerTest). */
@RunWith(RobolectricTestRunner.class)
public class JiadianParsersTest extends ShopTestBase {
    /**
     * Some paths joined to these bases begin with a slash, which puts "//" after the host, and the
     * tests use both forms as they stand.
     */
    static final String API = "http://api.shop.example:8080/", APP = "http://app.shop.example:8080/";

    /**
     * The cast checks only that the result is a List, so a VolleyError from a failed call fails
     * the test here with a ClassCastException. The element type is not checked until an element is
     * read.
     */
    @SuppressWarnings("unchecked")
    static <T> List<T> list(Object o) {
        return (List<T>) o;
    }

    @Test
    public void goodsCategoriesCommentsAndShops() {
        // The server lists every first-level class (parent id 0) before the second-level ones, so
        // which entry sits at index 4 depends on how many first-level records the data holds.
        List<ProductCategory> classes = list(get(API + "goods/class", ProductCategoryParser.class));
        assertEquals("大家电", classes.get(0).getName());
        assertEquals(0, classes.get(0).getParentId());
        ProductCategory fridge = classes.get(4);
        assertEquals(11, fridge.getId());
        assertEquals(1, fridge.getParentId());
        assertEquals("冰箱", fridge.getName());

        // Of these parameters, the server's goods detail reads only userId, which decides isstore.
        // Province is sent only as the app sends it.
        ProductDetail d = (ProductDetail) get(APP + "/goods/1", ProductDetailParser.class, "userId", "1", "province", "广东省");
        assertEquals(1, d.getmId());
        assertEquals(9084, d.getmUserId());
        assertEquals("海尔三门冰箱 BCD-216", d.getmTitle());
        assertTrue(d.getmImage().endsWith("/img/goods1.png"));
        assertEquals(3, d.getmImagArray().size());
        assertEquals("2999", d.getmPriceYuYue());
        // The four comparison prices are joined into one string, so a single assertion checks all
        // four values and their order.
        assertEquals("3199,3099,3049,3069", d.getmPriceZhuanGui() + "," + d.getmPriceTMall() + "," + d.getmPriceJD() + "," + d.getmPriceSuNing());
        assertEquals(0, d.getmFee());
        assertEquals(35, d.getmCountSell());
        assertEquals("山东青岛", d.getmAreaFrom());
        // The counts are all, good, middle, bad and follow-up. The server adds each comment to the
        // first slot and to the slot of its type, so 4 comments split as 2 good, 0 middle, 1 bad
        // and 1 follow-up.
        assertEquals("4,2,0,1,1", d.getmPingLunCount());
        assertEquals(1, d.getmIsStore()); // user 1 keeps it among the favourites
        assertEquals(32, d.getmCount()); // 8 of each of 2 colours x 2 specs
        // A colour's number is the stock per combination times the spec count, so 8 x 2 gives 16.
        assertEquals("102 银色 2999 16", d.getmYanseList().get(1).getmId() + " " + d.getmYanseList().get(1).getmName() + " "
                + d.getmYanseList().get(1).getmPrice() + " " + d.getmYanseList().get(1).getmNumber());
        assertEquals("152 258升", d.getmGuige().get(1).getmId() + " " + d.getmGuige().get(1).getmName());
        assertEquals(4, d.getmYsGgList().size());
        // The server builds these entries with colours in the outer loop and specs in the inner
        // loop. Index 1 is therefore the first colour (101) paired with the second spec (152),
        // with stock 8.
        assertEquals("152 101 8", d.getmYsGgList().get(1).getmCmid() + " " + d.getmYsGgList().get(1).getmYsid() + " " + d.getmYsGgList().get(1).getmNumber());
        assertEquals(0, ((ProductDetail) get(APP + "/goods/1", ProductDetailParser.class)).getmIsStore()); // no user

        // The server keeps only comments whose type string equals the one asked for, so type 3
        // returns the bad reviews alone.
        List<Comment> bad = list(get(API + "/goods/comment/list", CommentParser.class, "goodsId", "1", "type", "3"));
        assertEquals(1, bad.size());
        assertEquals("王强", bad.get(0).getmUserName());
        assertEquals("2015-06-08 12:00:00", bad.get(0).getmAddTime());
        assertEquals("外包装有点破损", bad.get(0).getmContent());

        // This userId is the visitor, and it decides isstore. The shop itself is chosen by the id
        // in the path.
        StoreDetail shop = (StoreDetail) get(APP + "/shop/9084", StoreDetailParser.class, "userId", "1");
        assertEquals(9084, shop.getmId());
        assertEquals(9084, shop.getmUserId());
        assertEquals("家电城旗舰店", shop.getmName());
        assertTrue(shop.getmLogo().endsWith("/img/shop9084.png"));
        assertEquals(6, shop.getmGoodsCount());
        assertEquals(1, shop.getmIsStore());
        assertEquals("大家电", shop.getmFenLeiList().get(0).getmClass1());
        assertEquals("洗衣机", shop.getmFenLeiList().get(0).getmItemList().get(1).getmClass1());
        // First-level categories come in the order the shop's goods first name them. A
        // second-level name is added once, and only when the goods info points to an existing
        // second-level class.
        assertEquals(0, shop.getmFenLeiList().get(2).getmItemList().size()); // 汽车用品: no second level

        // The goods list filters on seller, so userId here carries the shop's id, not a buyer's.
        List<SearchResult> goods = list(get(APP + "/goods/list", SearchResultParser.class, "userId", "9084"));
        assertEquals(6, goods.size());
        SearchResult washer = goods.get(1);
        assertEquals(3, washer.getmId());
        assertEquals("小天鹅滚筒洗衣机 8公斤", washer.getmName());
        assertEquals("2599", washer.getmPrice());
        // The sold count comes from the goods info record. It is "0" when there is none.
        assertEquals(48, washer.getmSum());
        assertTrue(washer.getmImage().endsWith("/img/goods3.png"));

        // Here start is a page number and end the page size, so start 0 and end 10 give the first
        // ten favourites. The type dianpu selects shop favourites rather than goods.
        List<StoreDetail> shops = list(get(API + "/user/favour/list", MyFavorStoreListParser.class, "userId", "1", "type", "dianpu", "start", "0", "end", "10"));
        assertEquals(1, shops.size());
        assertEquals(9084, shops.get(0).getmUserId());
        assertEquals("家电城旗舰店", shops.get(0).getmName());
    }

    @Test
    public void userCentreAreasAddressesMessagesOrdersAndPayment() {
        List<Area> provinces = list(get("http://api.appliance.example:8080/province", AreaParser.class));
        // A province is an area whose upId is 0, at level 1.
        assertEquals("11 广东省 1", provinces.get(0).getId() + " " + provinces.get(0).getName() + " " + provinces.get(0).getLevel());
        List<Area> cities = list(get("http://api.appliance.example:8080/city", AreaParser.class, "upId", "11"));
        assertEquals("1101 11 广州市 2", cities.get(0).getId() + " " + cities.get(0).getUpId() + " " + cities.get(0).getName() + " " + cities.get(0).getLevel());

        // The server sends as areaid the second element of the area path. For "0,11,1101,110101"
        // that is the province id 11, not the district.
        List<MyAddress> addresses = list(get("http://app.shop-host.example:8080//user/address/list", MyAddressListParser.class, "userId", "1"));
        MyAddress a = addresses.get(0);
        assertEquals("a1 张小明 13800000001 11", a.getmGuide() + " " + a.getmName() + " " + a.getmPhone() + " " + a.getmAreaId());
        assertEquals("0,11,1101,110101", a.getmAreaClassPath());
        assertEquals("0,广东省,广州市,天河区", a.getmAreaClassPathTitle());
        assertEquals("天河路100号", a.getmMoreAddress());
        assertEquals("selected", a.getmSelected());
        // An address that is not the default carries the text "null", not a Java null.
        assertEquals("null", addresses.get(1).getmSelected());

        // The goods name and image are looked up from the message's goods id. They come back empty
        // when no such goods exists.
        MyMessage msg = (MyMessage) list(get(API + "user/msg", MyMessageListParser.class, "userId", "1")).get(0);
        assertEquals("订单已发货", msg.getmTitle());
        assertEquals("小天鹅滚筒洗衣机 8公斤", msg.getmGoodsName());
        assertEquals("2015-06-03 09:00:00", msg.getmTime());
        assertTrue(msg.getmGoodsImag().endsWith("/img/goods3.png"));

        // For the order list, start is an offset, unlike the favourites list, so start 1 skips the
        // user's first order.
        List<Order> orders = list(get(APP + "/order/list", MyOrderBuyListParser.class, "userId", "1", "start", "1", "end", "10"));
        assertEquals(1, orders.size()); // from the second on
        Order o = orders.get(0);
        assertEquals("20261201002 o2 家电城旗舰店 2 0", o.getmOrderID() + " " + o.getmGuide() + " " + o.getmSellName() + " " + o.getmOrderState() + " " + o.getmPingJiaBuyer());
        // The total is the sum of line price times number, formatted with two decimals.
        assertEquals("758.00", o.getmTotalPrice()); // 2 x 379
        // An order with no refund gives an empty refund status.
        assertEquals("", o.getmStatusTuiKuan());
        assertEquals("车载行车记录仪 379 2", o.getmGoodsList().get(0).getmProBuyName() + " " + o.getmGoodsList().get(0).getmProBuyPrice()
                + " " + o.getmGoodsList().get(0).getmProBuyCount());
        assertEquals("颜色：黑色 规格：双镜头", o.getmGoodsList().get(0).getmOther());
        assertTrue(o.getmGoodsList().get(0).getmProBuyImage().endsWith("/img/goods7.png"));

        // The server reads userId and falls back to userid, so this lowercase name is accepted.
        // The payment reply leaves the order's state unchanged.
        PaymentInfo pay = (PaymentInfo) post(API + "/order/pay", PaymentParser.class, "orderId", "20261201001", "userid", "1", "usertype", "0");
        assertEquals("o1 1 20261201001", pay.getmGuide() + " " + pay.getmUserIdBuy() + " " + pay.getmOidStr());
    }

    @Test
    public void registrationChecks() {
        // A code is stored for each phone. The second number already belongs to a user, which the
        // later check reports.
        for (String phone : new String[] {"13900000009", "13800000001"}) get(API + "cust/yzm", CommonParser.class, "phone", phone); // the code is kept for the phone
        // UserApi.sentCode reads back the code stored for the phone, so the check sees the right
        // code. Data "3" means the code matches and the number is free.
        ResultInfo free = (ResultInfo) get(API + "cust/checkYzm", CommonParser.class, "phone", "13900000009", "yzm", UserApi.sentCode(server, "13900000009"));
        assertEquals(0, free.getmCode());
        assertEquals("3", free.getmData());
        assertEquals("验证成功", free.getmMessage());
        // Data "2" means the code matches but a user already has this phone.
        assertEquals("2", ((ResultInfo) get(API + "cust/checkYzm", CommonParser.class, "phone", "13800000001", "yzm", UserApi.sentCode(server, "13800000001"))).getmData());
        // Data "1" means a wrong code. All three outcomes carry code 0, so only data tells them
        // apart.
        assertEquals("1", ((ResultInfo) get(API + "cust/checkYzm", CommonParser.class, "phone", "13900000009", "yzm", "9999")).getmData());

        // The email check is parsed with MyBalanceParser, which exposes code and data. "nohave"
        // means no user has this address.
        MyBalance email = (MyBalance) get(API + "/cust/checkEmail", MyBalanceParser.class, "email", "new@shop.example");
        assertEquals(0, email.getmCode());
        assertEquals("nohave", email.getmData());
        // An address that fails the server's format check returns code 1 with no data.
        assertTrue(((MyBalance) get(API + "/cust/checkEmail", MyBalanceParser.class, "email", "no-at-sign")).getmCode() != 0);
    }
}
