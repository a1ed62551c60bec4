/*
 * Robolectric tests that drive the home, brand, help-buy, mall, store, product, spec, comment and
 * album activities through their real views. Each test builds its host with opened(), then waits
 * for loaded data through idleMainUntil and clicks on views. It checks three things: the intents
 * taken one at a time by next(), the latest toast, and records read back from the inherited
 * server. Login state lives only in the "FrontUser" shared preferences that loginNamed writes, so
 * a test must log in before the click whose outcome depends on it. The spec screen can only be
 * reached after its product screen has loaded.
 */
package com.dalmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.baidu.location.LocationClient;
import com.dalmerel.jdq.User.xj_LoginActivity;
import com.obvevex.jiadian.model.home.activities.HomeActivity;
import com.obvevex.jiadian.model.home.activities.RecommendBrandActivity;
import com.obvevex.jiadian.model.home.activities.SearchActivity;
import com.obvevex.jiadian.model.home.activities.SubmitHelpbuyActivity;
import com.obvevex.jiadian.model.mall.activities.AlbumActivity;
import com.obvevex.jiadian.model.mall.activities.ChooseCategoryActivity;
import com.obvevex.jiadian.model.mall.activities.CommentListActivity;
import com.obvevex.jiadian.model.mall.activities.MallHomeActivity;
import com.obvevex.jiadian.model.mall.activities.ProductInfoActivity;
import com.obvevex.jiadian.model.mall.activities.ProductSpecActivity;
import com.obvevex.jiadian.model.mall.activities.StoreDetailActivity;
import com.obvevex.jiadian.model.mall.bean.ProductDetail;
import com.obvevex.jiadian.model.shopcar.activities.SubmitMyOrderActivity;
import com.obvevex.jiadian.util.IntentBundleKey;
import com.obvevex.jiadian.util.PlainActivity;
import com.obvevex.jiadian.util.SharePreferenceUtils;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The obvevex home and mall screens (issue 9), one test a job, run from their hosts against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObvevexMallTest extends ShopTestBase {

    /**
     * Application context used to build every intent and to look up string resources, so expected
     * texts follow the app's resources rather than literals.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each screen sends SearchActivity a different FLAG: home search gives 0, a home category
     * gives 1, a mall category gives 2, a store category gives 3 and a store's full goods list
     * gives 4.
     */
    @Test
    public void homeShowsItsGridsSavesTheProvinceAndOpensSearchBrandsMallAndStores() throws Exception {
        // The property is set before the activity is created and cleared in finally, so a failed
        // open cannot leave a province behind for later tests; the test expects HomeActivity to
        // store that province in its preferences.
        System.setProperty(LocationClient.PROVINCE_PROPERTY, "浙江省");
        Activity home;
        try {
            home = open(new Intent(app, HomeActivity.class));
        } finally {
            System.clearProperty(LocationClient.PROVINCE_PROPERTY);
        }
        assertEquals("浙江省", SharePreferenceUtils.getInstance(app).getProvince());
        AdapterView<?> brands = home.findViewById(R.id.home_brand_grid), cats = home.findViewById(R.id.home_category_grid);
        // Both grids fill asynchronously, so the counts (4 brands, 6 categories) are the signal
        // that the data has been bound.
        idleMainUntil(() -> brands.getChildCount() == 4 && cats.getChildCount() == 6, 5000);
        assertEquals("电脑手机数码", text(cats.getChildAt(5), R.id.category_name));
        assertEquals("厨卫生活电器", text(cats.getChildAt(1), R.id.category_content));
        ObvevexHostsTest.screenshot(home, "mall_home_fragment");

        // next() takes each started intent off the queue, so every one of the three clicks is
        // matched to exactly one SearchActivity start.
        for (int id : new int[] {R.id.home_edit_brand, R.id.home_edit_model, R.id.home_search_btn}) {
            home.findViewById(id).performClick();
            assertEquals(0, next(home, SearchActivity.class).getIntExtra(IntentBundleKey.FLAG, -1));
        }
        // Category position 2 yields FLAG 1 with class id "1100", unlike the text-box entry
        // points, which send FLAG 0 and no class.
        click(cats, 2);
        Intent search = next(home, SearchActivity.class);
        assertEquals(1, search.getIntExtra(IntentBundleKey.FLAG, -1));
        assertEquals("1100", search.getStringExtra(IntentBundleKey.CLASSID));
        ((View) home.findViewById(R.id.brand_module_header)).findViewById(R.id.home_module_more).performClick();
        next(home, RecommendBrandActivity.class);
        ((View) home.findViewById(R.id.category_module_header)).findViewById(R.id.home_module_more).performClick();
        next(home, MallHomeActivity.class);
        // Brand position 2 opens the store whose user id is 8953, passed under the plain "userId"
        // key rather than an IntentBundleKey constant.
        click(brands, 2);
        assertEquals(8953, next(home, StoreDetailActivity.class).getIntExtra("userId", 0));
    }

    @Test
    public void recommendedBrandOpensItsStoreOrSaysItHasNone() throws Exception {
        Activity a = open(new Intent(app, RecommendBrandActivity.class));
        AdapterView<?> grid = a.findViewById(R.id.recommend_brand_grid);
        idleMainUntil(() -> grid.getChildCount() == 4, 5000);
        ObvevexHostsTest.screenshot(a, "mall_recommend_brand");
        // Position 1 has a store and opens it with user id 8786.
        click(grid, 1);
        assertEquals(8786, next(a, StoreDetailActivity.class).getIntExtra("userId", 0));
        // Position 3 has no store, so it only shows the store_not_use toast.
        click(grid, 3);
        assertEquals(app.getString(R.string.store_not_use), ShadowToast.getTextOfLatestToast());
        // Nothing more is queued, which proves the toast case started no activity.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void helpBuyAsksForLoginThenAddsTheRequestToThePreOrderList() throws Exception {
        Activity a = open(new Intent(app, SubmitHelpbuyActivity.class));
        // No user is stored in preferences yet, so submitting asks to log in instead of sending.
        a.findViewById(R.id.header_right_text).performClick(); // logged out
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's handler runs through a message on the main looper, so the looper
        // must idle before the login start can be seen.
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the looper
        // Flag 1 is what the help-buy screen passes to the login screen.
        assertEquals(1, next(a, xj_LoginActivity.class).getIntExtra("flag", 0));

        // Logging in only writes preferences; the same activity must read them at click time for
        // the submit below to go through.
        loginNamed("1");
        // The third field is empty, so the submit is refused with the input_all_yuyue_info toast
        // and no request is made.
        fill(a, "海尔", "KFR-50", "", "大号");
        a.findViewById(R.id.header_right_text).performClick();
        assertEquals(app.getString(R.string.input_all_yuyue_info), ShadowToast.getTextOfLatestToast());
        // The values go in field order (pinpai, xinghao, ys, cm); the server record later shows
        // the third as the colour and the fourth as the spec.
        fill(a, "海尔", "KFR-50", "白色", "大号");
        // One tap on add raises the count to 2, which the stored "number" confirms below.
        a.findViewById(R.id.imgbtn_product_add).performClick(); // 2 of them
        ObvevexHostsTest.screenshot(a, "mall_helpbuy_submit");
        a.findViewById(R.id.header_right_text).performClick();
        // Success both toasts and finishes the screen; the wait needs both.
        idleMainUntil(() -> ShadowToast.showedToast("成功加入预约单") && a.isFinishing(), 10000);
        // settle gives a late duplicate request time to arrive, so the count of one below is
        // meaningful.
        settle(500);
        assertEquals(1, server.requests("/user/cart/add")); // sent once
        // After adding, the screen opens PlainActivity titled with shop_car.
        assertEquals(R.string.shop_car, next(a, PlainActivity.class).getIntExtra(PlainActivity.TITLE, 0));
        String yugou = PreOrderTest.get("app/get_yugou?userid=1");
        assertTrue(yugou, yugou.contains("\"number\":\"2\",\"title\":\"海尔 KFR-50\",\"other\":\"颜色：白色 规格：大号\""));
        assertTrue(yugou, yugou.contains("\"sellerName\":\"帮我买\""));

        // The controller is kept, not just the activity, because this case drives the lifecycle by
        // hand.
        ActivityController<? extends Activity> left = opened(new Intent(app, SubmitHelpbuyActivity.class));
        fill(left.get(), "美的", "KFR-35", "白色", "小号");
        left.get().findViewById(R.id.header_right_text).performClick();
        // The screen is destroyed while its request is still pending.
        left.pause().stop().destroy(); // the user leaves before the reply: it opens nothing
        // A request count of 2 shows the second submit reached the server, so the reply has had
        // its chance to arrive.
        idleMainUntil(() -> server.requests("/user/cart/add") == 2, 10000);
        settle(500);
        // Even after the reply, the destroyed screen started nothing.
        assertEquals(null, shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void helpBuyOfAnUnknownUserSaysItFailed() throws Exception {
        // Id 99 is logged in here but the server treats it as unknown.
        loginNamed("99");
        Activity a = open(new Intent(app, SubmitHelpbuyActivity.class));
        fill(a, "美的", "KFR-35", "白色", "小号");
        a.findViewById(R.id.header_right_text).performClick();
        idleMainUntil(() -> ShadowToast.showedToast("加入预约单失败"), 10000);
        assertFalse(ShadowToast.showedToast("成功加入预约单"));
        // No guid was written for user 99 in the server's "line" records, so the failed request
        // stored nothing.
        assertEquals(null, server.field("line", "user", "99", "guid"));
    }

    @Test
    public void mallHomeFillsBothCategoryListsAndSearchesTheChosenOne() throws Exception {
        Activity a = open(new Intent(app, MallHomeActivity.class));
        ListView left = a.findViewById(R.id.category_left_listview), right = a.findViewById(R.id.category_right_listview);
        // The right list first shows the second level of the default left entry: 4 entries on the
        // left, 3 on the right.
        idleMainUntil(() -> left.getChildCount() == 4 && right.getChildCount() == 3, 10000);
        assertEquals("汽车用品", text(left.getChildAt(2), R.id.category_name));
        assertEquals("洗衣机", text(right.getChildAt(2), R.id.category_name));
        // Choosing left entry 1 reloads the right list with its 2 children.
        click(left, 1);
        idleMainUntil(() -> right.getChildCount() == 2, 5000);
        ObvevexHostsTest.screenshot(a, "mall_mall_home");
        click(right, 1);
        Intent search = next(a, SearchActivity.class);
        // The mall sends FLAG 2 with the numeric class id "22" and the entry's name as the
        // keyword.
        assertEquals(2, search.getIntExtra(IntentBundleKey.FLAG, -1));
        assertEquals("22", search.getStringExtra(IntentBundleKey.CLASSID));
        assertEquals("平板电脑", search.getStringExtra(IntentBundleKey.KEYWORD));
    }

    @Test
    public void storeShowsItsGoodsCollectsAndOpensCategoriesSearchAndGoods() throws Exception {
        loginNamed("1"); // user 1 has collected shop 9084
        Activity a = open(new Intent(app, StoreDetailActivity.class).putExtra("userId", 9084));
        ListView hot = a.findViewById(R.id.store_hot_goods_listview);
        // The hot-goods adapter counts a header row, so 7 means 6 goods, matching the "商品数：6"
        // text.
        idleMainUntil(() -> text(a, R.id.store_name).equals("家电城旗舰店") && hot.getAdapter().getCount() == 7, 10000);
        assertEquals("商品数：6", text(a, R.id.store_pro_sum));
        TextView collect = ((View) a.findViewById(R.id.store_collect_layout)).findViewById(R.id.cell_name);
        assertEquals(app.getString(R.string.product_store_already), collect.getText().toString());
        ObvevexHostsTest.screenshot(a, "mall_store_detail");

        // Collecting toggles: the shop starts collected, so the first tap removes the record and
        // the second one restores it for user "1".
        a.findViewById(R.id.store_collect_layout).performClick();
        idleMainUntil(() -> collect.getText().toString().equals(app.getString(R.string.collect_store)), 10000);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.field("fav", "shop", "9084", "user"));
        a.findViewById(R.id.store_collect_layout).performClick();
        idleMainUntil(() -> collect.getText().toString().equals(app.getString(R.string.product_store_already)), 10000);
        assertEquals("1", server.field("fav", "shop", "9084", "user"));

        ((View) a.findViewById(R.id.store_hot_goods_header)).findViewById(R.id.home_module_more).performClick();
        // "More" on hot goods asks SearchActivity for all of the store's goods (FLAG 4) together
        // with the store's user id.
        Intent all = next(a, SearchActivity.class);
        assertEquals(4, all.getIntExtra(IntentBundleKey.FLAG, -1));
        assertEquals(9084, all.getIntExtra("userId", 0));
        // Adapter position 2 is data row 1 because the header takes position 0; that row is goods
        // 3.
        click(hot, 2); // row 1 (the list has a header)
        assertEquals(3, next(a, ProductInfoActivity.class).getIntExtra(IntentBundleKey.ID, 0));

        a.findViewById(R.id.store_all_category).performClick();
        // Robolectric only records started intents, so the test opens the category screen itself
        // from the recorded intent.
        Activity cats = open(next(a, ChooseCategoryActivity.class));
        ListView left = cats.findViewById(R.id.category_left_listview), right = cats.findViewById(R.id.category_right_listview);
        idleMainUntil(() -> left.getChildCount() == 4, 5000);
        click(left, 0);
        idleMainUntil(() -> right.getChildCount() == 2, 5000);
        ObvevexHostsTest.screenshot(cats, "mall_choose_store_category");
        click(right, 1);
        Intent search = next(cats, SearchActivity.class);
        // A store category search sends FLAG 3 with the category name itself as CLASSID, not a
        // numeric id as the mall does.
        assertEquals(3, search.getIntExtra(IntentBundleKey.FLAG, -1));
        assertEquals("洗衣机", search.getStringExtra(IntentBundleKey.CLASSID));
        assertEquals(9084, search.getIntExtra("userId", 0));
        click(left, 2); // 汽车用品 has no second level: search at once, and the right list is emptied
        // A first-level entry without children searches immediately by its own name.
        assertEquals("汽车用品", next(cats, SearchActivity.class).getStringExtra(IntentBundleKey.CLASSID));
        idleMainUntil(() -> right.getChildCount() == 0, 5000);
    }

    @Test
    public void storeAndProductCollectAfterLoggingInOnTheWay() throws Exception {
        Activity store = open(new Intent(app, StoreDetailActivity.class).putExtra("userId", 8785));
        idleMainUntil(() -> text(store, R.id.store_name).equals("海尔官方旗舰店"), 10000);
        // Nobody is logged in, so collecting shows login_first and opens the login screen.
        store.findViewById(R.id.store_collect_layout).performClick();
        assertEquals(app.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        next(store, xj_LoginActivity.class);
        // The product screen is opened while the store screen is still alive; both are reused
        // after the login below.
        Activity product = open(new Intent(app, ProductInfoActivity.class).putExtra(IntentBundleKey.ID, 3));
        idleMainUntil(() -> text(product, R.id.product_name).length() > 0, 10000);
        product.findViewById(R.id.product_collect_layout).performClick();
        next(product, xj_LoginActivity.class);

        // Both screens are still open and now log in by preferences alone; their collect taps must
        // read the login at tap time.
        loginNamed("2"); // back from the login screen, the same screens collect
        store.findViewById(R.id.store_collect_layout).performClick();
        product.findViewById(R.id.product_collect_layout).performClick();
        idleMainUntil(() -> text(product, R.id.product_store_label).equals(app.getString(R.string.product_store_already)), 10000);
        // The store's collect has no label checked here, so the test waits on the server record
        // instead.
        idleMainUntil(() -> "2".equals(server.field("fav", "shop", "8785", "user")), 10000);
        assertEquals("2", server.field("fav", "goods", "3", "user"));
    }

    @Test
    public void productShowsItsDetailCollectsSharesAndOpensItsScreens() throws Exception {
        loginNamed("1"); // user 1 has collected goods 1
        // The server's first goods record is changed before the screen opens, because the detail,
        // and with it the picture list, is fetched on creation.
        server.all("goods").get(0).put("imgs", "goods1,goods1b,goods1c,goods1d"); // goods 1 with four pictures
        Activity a = open(new Intent(app, ProductInfoActivity.class).putExtra(IntentBundleKey.ID, 1));
        idleMainUntil(() -> text(a, R.id.product_name).equals("海尔三门冰箱 BCD-216"), 10000);
        assertEquals("专柜价：￥3199", text(a, R.id.product_price_zhuangui));
        assertEquals("预约价：￥2999", text(a, R.id.product_real_price));
        // These three prices are checked with contains because their labels are not under test.
        assertTrue(text(a, R.id.product_price_tianmao).contains("3099") && text(a, R.id.product_price_jingdong).contains("3049")
                && text(a, R.id.product_price_suning).contains("3069"));
        assertEquals(app.getString(R.string.deliver_fee_no), text(a, R.id.product_deliver_fee));
        assertEquals("已售35件", text(a, R.id.product_sale_num));
        assertEquals("山东青岛", text(a, R.id.product_store_address));
        assertEquals("评价(4)", text(a.findViewById(R.id.product_comment_layout), R.id.item_label_content));
        ViewPager pictures = a.findViewById(R.id.product_vpWrapper);
        assertEquals(4, pictures.getAdapter().getCount());
        assertEquals(app.getString(R.string.product_store_already), text(a, R.id.product_store_label));
        ObvevexHostsTest.screenshot(a, "mall_product_detail");

        // The pager creates its page views asynchronously, so child 0 exists only after this wait.
        idleMainUntil(() -> pictures.getChildCount() > 0, 5000);
        pictures.getChildAt(0).performClick(); // a picture opens the album of all four
        ArrayList<String> album = next(a, AlbumActivity.class).getStringArrayListExtra("pictrue");
        // Each stored image name becomes a full URL under the server's image path; the fourth name
        // gives the URL at index 3.
        assertEquals("http://app.shop.example:8080/img/goods1d.png", album.get(3));
        assertEquals(4, album.size());

        // Goods 1 starts collected for user 1, so this tap removes the collection and the label
        // switches to product_store_do.
        a.findViewById(R.id.product_collect_layout).performClick();
        idleMainUntil(() -> text(a, R.id.product_store_label).equals(app.getString(R.string.product_store_do)), 10000);
        assertEquals(null, server.field("fav", "goods", "1", "user"));

        // Sharing goes through the system chooser titled "分享" rather than a named app.
        a.findViewById(R.id.header_right_more).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("分享", share.getStringExtra(Intent.EXTRA_TITLE));
        a.findViewById(R.id.product_spec_layout).performClick();
        // The spec screen receives the whole ProductDetail as a serializable extra, carrying id 1.
        assertEquals(1, ((ProductDetail) next(a, ProductSpecActivity.class).getSerializableExtra("product")).getmId());
        a.findViewById(R.id.product_store_layout).performClick();
        assertEquals(9084, next(a, StoreDetailActivity.class).getIntExtra("userId", 0));
        a.findViewById(R.id.product_introduct_layout).performClick();
        assertEquals("1", next(a, PlainActivity.class).getStringExtra(IntentBundleKey.ID));
        a.findViewById(R.id.product_comment_layout).performClick();
        Intent comments = next(a, CommentListActivity.class);
        assertEquals(1, comments.getIntExtra("goodsId", 0));
        // The product passes its comment counts to the list as one comma-joined string.
        assertEquals("4,2,0,1,1", comments.getStringExtra("comments"));
        a.findViewById(R.id.product_order_shopcar_btn).performClick();
        assertEquals(R.string.shop_car, next(a, PlainActivity.class).getIntExtra(PlainActivity.TITLE, 0));

        // With the server stopped, the new product's detail request fails.
        server.stop(); // a product whose detail never came: its spec row opens nothing
        Activity failed = open(new Intent(app, ProductInfoActivity.class).putExtra(IntentBundleKey.ID, 2));
        awaitLoadFailure();
        // Without a loaded detail, the spec row has nothing to pass, so the tap starts nothing.
        failed.findViewById(R.id.product_spec_layout).performClick();
        assertEquals(null, shadowOf(failed).getNextStartedActivity());

        // Logging out affects the first product screen, which is still loaded; each of its three
        // buttons must now ask for login.
        SharePreferenceUtils.getInstance(app).clearUser();
        for (int id : new int[] {R.id.product_order_soon_btn, R.id.product_add_order_list_btn, R.id.product_order_shopcar_btn}) {
            a.findViewById(id).performClick();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // As in the help-buy test, the dialog click is delivered through the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, next(a, xj_LoginActivity.class).getIntExtra("flag", 0));
        }
    }

    @Test
    public void specMarksTheChoiceKeepsTheCountWithinStockAndOrdersOrAddsToThePreOrderList() throws Exception {
        loginNamed("1");
        Activity a = spec(1);
        AdapterView<?> colors = ((View) a.findViewById(R.id.spec_color_layot)).findViewById(R.id.spec_grid);
        AdapterView<?> specs = ((View) a.findViewById(R.id.spec_plan_layot)).findViewById(R.id.spec_grid);
        // Two colours and two specs; before any choice the stock shown is the goods' total of 32.
        idleMainUntil(() -> colors.getChildCount() == 2 && specs.getChildCount() == 2, 5000);
        assertEquals("库存32件", text(a, R.id.spec_stock_text));
        a.findViewById(R.id.product_order_soon_btn).performClick();
        // Ordering with no choice names both missing options; choosing only a colour then names
        // just the spec.
        assertEquals(app.getString(R.string.choose_yanse_and_guige), ShadowToast.getTextOfLatestToast());
        click(colors, 1);
        assertEquals(app.getString(R.string.choose_guige), ShadowToast.getTextOfLatestToast());
        click(specs, 1);
        assertTrue(colors.getChildAt(1).isSelected() && specs.getChildAt(1).isSelected() && !colors.getChildAt(0).isSelected());
        // The chosen colour and spec together have a stock of 8, which replaces the total.
        assertEquals("库存8件", text(a, R.id.spec_stock_text));
        TextView count = a.findViewById(R.id.txt_product_num);
        // Typing 9, above the stock of 8, triggers the 库存不足 toast and resets the field to 8.
        count.setText("9");
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals("8", count.getText().toString());
        ObvevexHostsTest.screenshot(a, "mall_product_spec");

        a.findViewById(R.id.product_order_soon_btn).performClick();
        // The order screen is started for a result, so it is in the for-result queue and not the
        // plain one next() reads.
        Intent order = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SubmitMyOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1, ((ProductDetail) order.getSerializableExtra("product")).getmId());
        assertEquals(8, order.getIntExtra("num", 0));
        // The ids of the two chosen options travel as strings under cmId and ysId.
        assertEquals("152", order.getStringExtra("cmId"));
        assertEquals("102", order.getStringExtra("ysId"));
        // Feeding RESULT_OK back shows that the result is routed to the spec fragment, which then
        // toasts "此商品已预约".
        shadowOf(a).receiveResult(order, Activity.RESULT_OK, new Intent()); // the order screen's result reaches the fragment
        assertEquals("此商品已预约", ShadowToast.getTextOfLatestToast());

        count.setText("2");
        a.findViewById(R.id.product_add_order_list_btn).performClick();
        // Adding finishes the screen; the wait also needs the request count to reach 2.
        idleMainUntil(() -> a.isFinishing() && server.requests("/user/cart/add") == 2, 10000);
        assertEquals(app.getString(R.string.confirm_success), ShadowToast.getTextOfLatestToast());
        String yugou = PreOrderTest.get("app/get_yugou?userid=1");
        // Splitting on the name yields one more part than there are matches: a single entry gives
        // two parts, so the result is 1.
        assertEquals(yugou, 1, yugou.split("海尔三门冰箱").length - 1); // added once
        assertTrue(yugou, yugou.contains("\"number\":\"2\",\"title\":\"海尔三门冰箱 BCD-216\",\"other\":\"颜色：银色 规格：258升\""));
    }

    @Test
    public void specOfGoodsOutOfStockOrWithoutLoginAddsNothing() throws Exception {
        // Goods 6 has no stock and no user is logged in.
        Activity a = spec(6); // 华为平板: no stock
        // The count starts at 1 but is capped at a stock of 0, which raises the shortage toast.
        assertEquals("0", text(a, R.id.txt_product_num)); // capped at the stock
        assertTrue(ShadowToast.showedToast("库存不足"));
        a.findViewById(R.id.product_add_order_list_btn).performClick();
        assertEquals(app.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        next(a, xj_LoginActivity.class);
        AdapterView<?> specs = ((View) a.findViewById(R.id.spec_plan_layot)).findViewById(R.id.spec_grid);
        idleMainUntil(() -> specs.getChildCount() == 2, 5000);
        // A spec picked before any colour asks for the colour with the choose_yanse toast.
        click(specs, 0);
        assertEquals(app.getString(R.string.choose_yanse), ShadowToast.getTextOfLatestToast());
        // None of the refused actions sent a cart request.
        assertEquals(0, server.requests("/user/cart/add"));
    }

    @Test
    public void commentTabsShowTheirCountsAndRows() throws Exception {
        Activity a = open(new Intent(app, CommentListActivity.class).putExtra("goodsId", 1).putExtra("comments", "4,2,1,1,1"));
        ListView list = a.findViewById(R.id.comment_listview);
        // The list's adapter wraps the rows with a header and a footer, so 2 comments give a count
        // of 4.
        idleMainUntil(() -> list.getAdapter().getCount() == 4, 10000); // header, 2 rows, footer
        assertEquals("好评(2)", text(a, R.id.comment_praise));
        assertEquals("中评(1)", text(a, R.id.comment_not_good_or_bad));
        assertEquals("追评(1)", text(a, R.id.comment_added_tab));
        // getView(1) builds the first data row directly, whether or not it is on screen.
        assertEquals("李丽", text(list.getAdapter().getView(1, null, list), R.id.comment_user_name));
        assertEquals("2015-06-02 10:20:30", text(list.getAdapter().getView(1, null, list), R.id.comment_time));
        ObvevexHostsTest.screenshot(a, "mall_comment_list");

        a.findViewById(R.id.comment_bad).performClick();
        idleMainUntil(() -> list.getAdapter().getCount() == 3, 10000);
        assertEquals("外包装有点破损", text(list.getAdapter().getView(1, null, list), R.id.comment_content));
        assertEquals("差评(1)", text(a, R.id.comment_bad));
        // A tab with no comments hides the list, shows the hint and updates its own count to 0.
        a.findViewById(R.id.comment_not_good_or_bad).performClick(); // no such comment of goods 1
        idleMainUntil(() -> a.findViewById(R.id.comment_hint_text).isShown(), 10000);
        assertEquals("中评(0)", text(a, R.id.comment_not_good_or_bad));
        assertFalse(list.isShown());
        a.findViewById(R.id.comment_added_tab).performClick();
        idleMainUntil(() -> list.isShown() && list.getAdapter().getCount() == 3, 10000);
        assertEquals("用了一个月，耗电不多", text(list.getAdapter().getView(1, null, list), R.id.comment_content));

        // Two quick taps send two requests, and the first reply must not replace the second.
        a.findViewById(R.id.comment_bad).performClick(); // another tab before the reply: only the last tab's rows
        a.findViewById(R.id.comment_added_tab).performClick();
        // Requests so far: the first load, bad, middle, added, bad, added, which makes 6.
        idleMainUntil(() -> server.requests("/goods/comment/list") == 6 && list.getAdapter().getCount() > 2, 10000);
        // settle lets any late bad-tab reply land before the rows are checked.
        settle(500);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("用了一个月，耗电不多", text(list.getAdapter().getView(1, null, list), R.id.comment_content));
        assertEquals("追评(1)", text(a, R.id.comment_added_tab));

        server.stop(); // a tab whose request fails shows no rows of the tab before
        a.findViewById(R.id.comment_bad).performClick();
        awaitLoadFailure();
        // After a failed load, only the header and footer remain as children; no rows from the
        // previous tab are left.
        assertEquals(2, list.getChildCount()); // header and footer
    }

    @Test
    public void albumPagesThePicturesWithDotsAndATapClosesIt() throws Exception {
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList("http://app.shop.example:8080/img/goods1.png",
                "http://app.shop.example:8080/img/goods1b.png", "http://app.shop.example:8080/img/goods1c.png"));
        Activity a = open(new Intent(app, AlbumActivity.class).putStringArrayListExtra("pictrue", pictures));
        ViewPager pager = a.findViewById(R.id.album_viewpager);
        android.view.ViewGroup dots = a.findViewById(R.id.album_dot_linear);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // The dots mirror the pages: one per picture, with the first marked selected at start.
        assertEquals(R.drawable.ic_dot_selected, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        // Moving to page 2 must move the selected drawable to dot 2 and clear dot 0.
        pager.setCurrentItem(2);
        assertEquals(R.drawable.ic_dot_selected, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_dot_unselected, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        idleMainUntil(() -> pager.getChildCount() >= 2, 5000);
        ObvevexHostsTest.screenshot(a, "mall_album");
        // Tapping the zoom image closes the album.
        pager.getChildAt(0).findViewById(R.id.album_item_zoomimage).performClick();
        assertTrue(a.isFinishing());
    }

    // ---- helpers ----

    /** Logs this user in with a nickname as well. */
    private void loginNamed(String id) {
        // commit writes synchronously, so the next read of FrontId already sees the user;
        // FrontName is written as well.
        app.getSharedPreferences("FrontUser", Context.MODE_PRIVATE).edit().putString("FrontId", id).putString("FrontName", "u").commit();
    }

    private Activity open(Intent intent) throws Exception {
        // Returns only the activity, for tests that never drive its lifecycle further.
        return opened(intent).get();
    }

    private ActivityController<? extends Activity> opened(Intent intent) throws Exception {
        // A null intent, as from an unmatched lookup, fails here with a clear assertion.
        assertNotNull(intent);
        // The host class is taken from the intent's component, so a recorded intent can be opened
        // as it stands; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> host = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs creation through resume, and visible attaches the window so views are laid
        // out and can take clicks.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(host, intent).setup().visible();
        // Waits until the host's fragment has inflated its header, after which the screen's own
        // views can be found.
        idleMainUntil(() -> c.get().findViewById(R.id.fragment_header) != null, 5000);
        return c;
    }

    /** Waits for the failure toast of a request to the stopped server. */
    private static void awaitLoadFailure() {
        // Used only after server.stop(), when the next request fails and the screen shows this
        // toast.
        idleMainUntil(() -> "加载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** The spec screen of a goods, opened from its product screen. */
    private Activity spec(int goods) throws Exception {
        // The product must have loaded first; a spec row tap without a detail starts nothing.
        Activity p = open(new Intent(app, ProductInfoActivity.class).putExtra(IntentBundleKey.ID, goods));
        idleMainUntil(() -> text(p, R.id.product_name).length() > 0, 10000);
        p.findViewById(R.id.product_spec_layout).performClick();
        return open(next(p, ProductSpecActivity.class));
    }

    private static void fill(Activity a, String... values) {
        // Values are matched to these ids by index, so fewer than four values throws, and an empty
        // string leaves that field blank.
        int[] ids = {R.id.submit_helpbuy_pinpai, R.id.submit_helpbuy_xinghao, R.id.submit_helpbuy_ys, R.id.submit_helpbuy_cm};
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
    }

    /** The next activity a started; it must be of class c. */
    private static Intent next(Activity a, Class<?> c) {
        // getNextStartedActivity removes the intent it returns, so calls in a row see the starts
        // in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void click(AdapterView<?> list, int position) {
        // getChildAt counts from the first visible row, while performItemClick takes the absolute
        // position; with the first visible row at 0, position 2 is child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    private static String text(Activity a, int id) {
        // Searching from the decor view finds ids anywhere in the window, including inside
        // fragments.
        return text(a.getWindow().getDecorView(), id);
    }
}
