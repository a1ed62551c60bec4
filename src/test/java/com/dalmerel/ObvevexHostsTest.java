/*
 * Robolectric tests that start each shop host activity with the intent extras it needs and wait
 * for its fragment's header. Each test then checks the header title and one view the fragment
 * looks up, and saves a PNG of the window. The shared app context is marked logged in before every
 * test. Every screen goes through open, which builds the activity, waits with the inherited
 * idleMainUntil and settle, asserts, and calls screenshot. Hosts whose extras only an earlier
 * screen supplies are reached by clicking that screen's view and opening the intent it started.
 */
package com.dalmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import com.baidu.location.LocationClient;
import com.dalmerel.jdq.SheZhi_Activity;
import com.dalmerel.jdq.User.xj_LoginActivity;
import com.obvevex.jiadian.model.home.activities.HomeActivity;
import com.obvevex.jiadian.model.home.activities.RecommendBrandActivity;
import com.obvevex.jiadian.model.home.activities.SubmitHelpbuyActivity;
import com.obvevex.jiadian.model.mall.activities.AlbumActivity;
import com.obvevex.jiadian.model.mall.activities.CommentListActivity;
import com.obvevex.jiadian.model.mall.activities.MallHomeActivity;
import com.obvevex.jiadian.model.mall.activities.ProductInfoActivity;
import com.obvevex.jiadian.model.mall.activities.StoreDetailActivity;
import com.obvevex.jiadian.model.pcenter.activities.BuyProductActivity;
import com.obvevex.jiadian.model.pcenter.activities.CityListActivity;
import com.obvevex.jiadian.model.pcenter.activities.CloseReasonActivity;
import com.obvevex.jiadian.model.pcenter.activities.MyAccountActivity;
import com.obvevex.jiadian.model.pcenter.activities.MyAddressAddOrEditActivity;
import com.obvevex.jiadian.model.pcenter.activities.MyAddressesActivity;
import com.obvevex.jiadian.model.pcenter.activities.MyFavouriteGoodsActivity;
import com.obvevex.jiadian.model.pcenter.activities.MyFavouriteStoreActivity;
import com.obvevex.jiadian.model.pcenter.activities.MyMessageActivity;
import com.obvevex.jiadian.model.pcenter.activities.RegisterActivity;
import com.obvevex.jiadian.util.IntentBundleKey;
import com.obvevex.jiadian.util.SharePreferenceUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each obvevex host opens its fragment (given the extras its starters give) with its header and
 * the views the fragment looks up; a screenshot of each goes to target/screenshots/obvevex_*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObvevexHostsTest extends ShopTestBase {

    /**
     * Application context, set in login and used for intents, strings and preferences by every
     * test and helper.
     */
    private Context app;

    @Before
    public void login() {
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so FrontId "1" is already stored when the first activity
        // reads it.
        app.getSharedPreferences("FrontUser", Context.MODE_PRIVATE).edit().putString("FrontId", "1").commit();
    }

    @Test
    public void eachHostOpensItsFragmentWithItsHeader() throws Exception {
        // Serves both as the album extra and as the value for any extra that is neither Integer
        // nor String.
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList("http://app.shop.example:8080/img/goods1.png",
                "http://app.shop.example:8080/img/goods2.png"));
        // Each row's extras alternate key and value; a title of 0 makes open skip the header
        // check.
        Object[][] hosts = {
            // host, extras (key, value, ...), title (0: none), a view the fragment looks up
            {HomeActivity.class, new Object[0], 0, R.id.home_brand_grid},
            {RecommendBrandActivity.class, new Object[0], R.string.recommended_brand, R.id.recommend_brand_grid},
            {SubmitHelpbuyActivity.class, new Object[0], R.string.apply_yuyue, R.id.submit_helpbuy_update_view},
            {AlbumActivity.class, new Object[] {"pictrue", pictures}, 0, R.id.album_viewpager},
            {CommentListActivity.class, new Object[] {"goodsId", 1, "comments", "3,1,1,1,0"}, R.string.comment, R.id.comment_listview},
            {MallHomeActivity.class, new Object[0], R.string.home_mall_tab, R.id.category_left_listview},
            {StoreDetailActivity.class, new Object[] {"userId", 9084}, R.string.store_detail, R.id.store_hot_goods_listview},
            {ProductInfoActivity.class, new Object[] {IntentBundleKey.ID, 1}, R.string.product_detail, R.id.product_spec_layout},
            {CityListActivity.class, new Object[0], R.string.my_address, R.id.listView3},
            {CloseReasonActivity.class, new Object[] {IntentBundleKey.ORDERID, "1"}, R.string.delete_order_reason, R.id.close_deal_btn},
            {MyAccountActivity.class, new Object[0], R.string.person_center_account, R.id.my_account_balance},
            {MyAddressAddOrEditActivity.class, new Object[0], R.string.new_address, R.id.address_save_btn},
            {MyAddressesActivity.class, new Object[0], R.string.my_address, R.id.my_address_list},
            {MyFavouriteGoodsActivity.class, new Object[0], 0, R.id.my_favourite_list},
            {MyFavouriteStoreActivity.class, new Object[0], 0, R.id.my_favourite_list},
            {MyMessageActivity.class, new Object[0], R.string.person_center_message, R.id.my_message_listview},
            {RegisterActivity.class, new Object[0], R.string.person_center_registerphone, R.id.id_yzm_btn},
        };
        // The property is set before the loop and cleared after it, so only the activities started
        // here see it; the final assertion checks that the province reached preferences.
        System.setProperty(LocationClient.PROVINCE_PROPERTY, "广东省"); // HomeFragment saves the fix's province
        for (Object[] h : hosts) {
            Intent intent = new Intent(app, (Class<?>) h[0]);
            Object[] extras = (Object[]) h[1];
            // Steps two at a time over key/value pairs; an odd-length array would throw
            // ArrayIndexOutOfBoundsException on extras[i + 1].
            for (int i = 0; i < extras.length; i += 2) {
                // Type decides the putExtra overload: 1 goes as an int, "1" as a String, and any
                // other value goes as the pictures list whatever it holds.
                if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
                else if (extras[i + 1] instanceof String) intent.putExtra((String) extras[i], (String) extras[i + 1]);
                else intent.putStringArrayListExtra((String) extras[i], pictures);
            }
            // Unboxes title and view ids; row {CityListActivity, [], my_address, listView3} opens
            // with no extras and checks the my_address title.
            open(intent, (Integer) h[2], (Integer) h[3]);
        }
        // Cleared before the assertion so a failing check still leaves the property unset only if
        // this line runs; an exception in the loop skips it.
        System.clearProperty(LocationClient.PROVINCE_PROPERTY);
        assertEquals("广东省", SharePreferenceUtils.getInstance(app).getProvince());
    }

    /** The hosts whose extras only a screen before them can give: reached by that screen's own click. */
    @Test
    public void storeCategoriesAndSpecOpenFromTheScreensBefore() throws Exception {
        Activity store = open(new Intent(app, StoreDetailActivity.class).putExtra("userId", 9084), R.string.store_detail,
                R.id.store_all_category);
        TextView name = (TextView) store.findViewById(R.id.store_name);
        // The click target's handler presumably needs loaded store data, so the test waits for the
        // name to fill before clicking.
        idleMainUntil(() -> name.getText().length() > 0, 10000);
        store.findViewById(R.id.store_all_category).performClick();
        // getNextStartedActivity returns the intent the click queued, or null, which open rejects
        // with "no intent started".
        open(shadowOf(store).getNextStartedActivity(), R.string.choose_category, R.id.category_right_listview);

        Activity product = open(new Intent(app, ProductInfoActivity.class).putExtra(IntentBundleKey.ID, 1),
                R.string.product_detail, R.id.product_spec_layout);
        TextView title = (TextView) product.findViewById(R.id.product_name);
        // Same pattern as the store: wait for the product name, then click the spec layout and
        // open the started intent.
        idleMainUntil(() -> title.getText().length() > 0, 10000);
        product.findViewById(R.id.product_spec_layout).performClick();
        open(shadowOf(product).getNextStartedActivity(), R.string.product_spec, R.id.spec_grid);
    }

    @Test
    public void paymentAndRefundOpenFromTheBoughtOrders() throws Exception {
        // Title 0 skips the header check for the bought-orders list.
        Activity orders = open(new Intent(app, BuyProductActivity.class), 0, R.id.pro_buy_listview);
        // Polls until a shown right-hand order button reads the pay text, meaning the order rows
        // have loaded.
        idleMainUntil(() -> button(orders, R.string.pay_order_soon) != null, 10000);
        button(orders, R.string.pay_order_soon).performClick();
        Intent pay = shadowOf(orders).getNextStartedActivity();
        // The pay intent must carry the order id of the loaded row before its host is opened.
        assertEquals("20261201001", pay.getStringExtra(IntentBundleKey.ORDERID));
        open(pay, R.string.payment, R.id.webView);

        // The refund button is looked up on the same orders activity after returning from the
        // payment screen check.
        button(orders, R.string.apply_refund).performClick();
        open(shadowOf(orders).getNextStartedActivity(), R.string.apply_refund, R.id.refund_goods_list);
    }

    /** The order row's right-hand button that reads text, or null. */
    private View button(Activity a, int text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText fills found with every view whose text matches the string, including
        // hidden ones and other ids.
        a.getWindow().getDecorView().findViewsWithText(found, app.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Returns the first match that has the row button id and is shown; null lets callers poll
        // with idleMainUntil.
        for (View v : found) if (v.getId() == R.id.pro_buy_right_btn && v.isShown()) return v;
        return null;
    }

    @Test
    public void settingsLogsOutToTheLoginScreen() throws Exception {
        // Settings is started directly without open, so its header is checked by its own title
        // view id.
        SheZhi_Activity shezhi = Robolectric.buildActivity(SheZhi_Activity.class).setup().visible().get();
        assertEquals("设置", ((TextView) shezhi.findViewById(R.id.tv_title_head)).getText().toString());
        screenshot(shezhi, "obvevex_SheZhi_Activity");

        shezhi.findViewById(R.id.tv_tuichu).performClick();
        // Clicking the exit view must clear the stored user before the login screen is started.
        assertNull(SharePreferenceUtils.getInstance(app).getUser());
        assertEquals(xj_LoginActivity.class.getName(), shadowOf(shezhi).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the intent's host, waits for its fragment's view and header, checks viewId is shown, writes a screenshot. */
    private FragmentActivity open(Intent intent, int titleId, int viewId) throws Exception {
        // A null intent here means the preceding click started nothing.
        assertNotNull("no intent started", intent);
        // The host class comes from the intent's component, so intents captured from clicks open
        // without knowing the class.
        Class<?> host = Class.forName(intent.getComponent().getClassName());
        FragmentActivity a = (FragmentActivity) Robolectric.buildActivity(host.asSubclass(Activity.class), intent)
                .setup().visible().get();
        // Waits up to 5000 for the fragment's header to be inflated, since the host adds the
        // fragment after setup.
        idleMainUntil(() -> a.findViewById(R.id.fragment_header) != null, 5000);
        // The extra second lets queued request callbacks fill the views before assertions and the
        // screenshot.
        settle(1000); // let the requests answer
        String name = host.getSimpleName();
        if (titleId != 0) {
            // The simple class name is the assertion message, so a wrong title names its host.
            assertEquals(name, app.getString(titleId), ((TextView) a.findViewById(R.id.header_title)).getText().toString());
        }
        View v = a.findViewById(viewId);
        // Requires the view to exist and be shown, not just inflated.
        assertTrue(name + " lacks its view", v != null && v.isShown());
        screenshot(a, "obvevex_" + name);
        return a;
    }

    static void screenshot(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        // Sized to the decor view, which must have been laid out; a zero width or height makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bm = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bm));
        File png = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots on first use; later calls find it existing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 is ignored; try-with-resources closes the file
            // even if compress throws.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
