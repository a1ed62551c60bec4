/*
 * Robolectric tests that drive the obvevex personal-centre activities (account, addresses, area
 * picker, favourites, messages, bought products, payment, registration and settings) against the
 * local server, then check the outcome in the xj screens or in the server's tables. The helpers at
 * the top start activities from intents (host, open, follow), type and click with the main looper
 * idled, wait for toasts or exact list sizes, and unwrap XListView adapters so row indexes skip
 * the header. Tests change server tables directly to force refusals or empty pages. receiveResult
 * hands a finished child's result back to its parent by hand. Login is set per test with
 * login(id).
 */
package com.dalmerel;

import static com.dalmerel.OrderTest.offline;
import static com.dalmerel.PreOrderTest.closes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.dalmerel.jdq.SheZhi_Activity;
import com.dalmerel.jdq.User.DingDan.xj_DDAllActivity;
import com.dalmerel.jdq.User.GoSHDZ.xj_SHDZActivity;
import com.dalmerel.jdq.User.Register.xj_Register_EmailActivity;
import com.dalmerel.jdq.User.Register.xj_Register_PhoneActivity;
import com.dalmerel.jdq.User.ZiChan.xj_YuEActivity;
import com.dalmerel.jdq.User.ZiLiao.xj_ZiLiaoActivity;
import com.dalmerel.jdq.User.xj_LoginActivity;
import com.obvevex.jiadian.model.mall.activities.ProductInfoActivity;
import com.obvevex.jiadian.model.mall.activities.StoreDetailActivity;
import com.obvevex.jiadian.model.pcenter.activities.ApplyRefundActivity;
import com.obvevex.jiadian.model.pcenter.activities.BuyProductActivity;
import com.obvevex.jiadian.model.pcenter.activities.CityListActivity;
import com.obvevex.jiadian.model.pcenter.activities.CloseReasonActivity;
import com.obvevex.jiadian.model.pcenter.activities.MyAccountActivity;
import com.obvevex.jiadian.model.pcenter.activities.MyAddressAddOrEditActivity;
import com.obvevex.jiadian.model.pcenter.activities.MyAddressesActivity;
import com.obvevex.jiadian.model.pcenter.activities.MyFavouriteGoodsActivity;
import com.obvevex.jiadian.model.pcenter.activities.MyFavouriteStoreActivity;
import com.obvevex.jiadian.model.pcenter.activities.MyMessageActivity;
import com.obvevex.jiadian.model.pcenter.activities.PaymentActivity;
import com.obvevex.jiadian.model.pcenter.activities.RegisterActivity;
import com.obvevex.jiadian.model.pcenter.bean.Area;
import com.obvevex.jiadian.model.pcenter.bean.MyAddress;
import com.obvevex.jiadian.util.Constant;
import com.obvevex.jiadian.util.IntentBundleKey;
import com.obvevex.jiadian.util.PlainActivity;
import com.obvevex.jiadian.util.SharePreferenceUtils;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import shopstub.UserApi;

/** The obvevex personal-centre jobs (issue 10), each from its host against the stand-in, checked in the xj screens too. */
@RunWith(RobolectricTestRunner.class)
public class ObvevexCentreTest extends ShopTestBase {

    // ---- helpers ----

    private static String str(int id) {
        // Reads app string resources, so assertions follow the app's own texts.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static <T extends Activity> ActivityController<T> host(Class<T> c, Intent extras) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), c);
        // Any extras are merged into an explicit intent for the class.
        if (extras != null) it.putExtras(extras);
        // visible() attaches the window, so clicks and list layout behave as they would on screen.
        ActivityController<T> ctl = Robolectric.buildActivity(c, it).setup().visible();
        // Screens in the obvevex package are awaited for up to 5 s until their header view exists,
        // so header buttons such as header_right_text can be clicked at once.
        if (c.getName().startsWith("com.obvevex")) idleMainUntil(() -> ctl.get().findViewById(R.id.fragment_header) != null, 5000);
        return ctl;
    }

    private static <T extends Activity> T open(Class<T> c, Intent extras) {
        return host(c, extras).get();
    }

    /** Starts the activity the intent names, as Android would. */
    private static Activity follow(Intent it) throws Exception {
        assertNotNull("nothing started", it);
        // Resolves the target class from the component name; asSubclass throws when the class is
        // not an Activity.
        Class<? extends Activity> c = Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class);
        // Launches with the very same intent, so extras such as the edit flag and the address
        // reach the new screen.
        return Robolectric.buildActivity(c, it).setup().visible().get();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idles the main looper, so work the click posted runs before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void toast(String s) {
        // Polls until the toast matches, because the toast comes from an asynchronous reply; it
        // fails after 10 s.
        idleMainUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    private static ListAdapter data(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // XListView wraps its data adapter with header and footer; the wrapped adapter holds only
        // data rows, so counts and indexes here leave those out.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The list (an XListView's rows without header and footer) once it holds n rows. */
    private static ListView rows(Activity a, int id, int n) {
        ListView lv = (ListView) a.findViewById(id);
        // Waits for an exact count, such as 10 for a first page, so a list that ends up longer
        // also times out.
        idleMainUntil(() -> data(lv) != null && data(lv).getCount() == n, 10000);
        return lv;
    }

    private static View row(ListView lv, int i) {
        // Builds the row view fresh from the data adapter, so it reflects the current data.
        return data(lv).getView(i, null, lv);
    }

    /** A tap on data row i of an XListView (position 0 is its header). */
    private static void tap(ListView lv, int i) {
        // With a header present, data row i sits at list position i + 1, so tap(lv, 1) clicks
        // position 2; a plain ListView uses i unchanged.
        int pos = lv.getAdapter() instanceof HeaderViewListAdapter ? i + 1 : i;
        // The position is passed as the id as well.
        lv.performItemClick(null, pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pull(ListView lv) {
        // A 300-pixel drag from y=10 to y=310, sent straight to onTouchEvent and then released,
        // which these tests use to start the list's pull-to-refresh.
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 310, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 310, 0));
    }

    private static View footer(ListView lv) {
        // The footer is the adapter's last position; its first child is the load-more view, whose
        // visibility tells whether a page is still loading.
        return ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
    }

    private static void more(ListView lv) {
        // A click on the footer asks for the next page.
        footer(lv).performClick();
    }

    private static void confirm(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The message must match exactly before the positive button is pressed to go ahead.
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The user leaves while the screen's request runs: its fragment is removed at once, and the reply comes after. */
    private void replyAfterLeaving(FragmentActivity a, String path, int n) {
        FragmentManager fm = a.getSupportFragmentManager();
        // Removing the fragment at android.R.id.content, and executing that at once, detaches the
        // screen before its reply comes; the test passes if the late reply throws nothing.
        fm.beginTransaction().remove(fm.findFragmentById(android.R.id.content)).commit();
        fm.executePendingTransactions();
        // n counts every request to that path so far in the test, earlier screens' requests
        // included.
        idleMainUntil(() -> server.requests(path) == n, 10000);
        settle(1000); // its reply delivered
    }

    private String status(String order) {
        // Reads the status field of the order row with that id from the server's table.
        return server.field("order", "id", order, "status");
    }

    /** The xj address list's rows ("name phone / address"), as xj_SHDZActivity shows them. */
    private static String xjAddresses(int n) {
        // Each call opens a new xj_SHDZActivity, so it shows the server's current addresses.
        ListView lv = rows(open(xj_SHDZActivity.class, null), R.id.lv_main, n);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            View r = row(lv, i);
            b.append(text(r, R.id.tv_sjr)).append(" / ").append(text(r, R.id.tv_xxdz))
                    .append(r.findViewById(R.id.tv_mrdz).getVisibility() == View.VISIBLE ? " *" : "").append("\n");
        }
        return b.toString();
    }

    // ---- 1. my account ----

    @Test
    public void accountOpensProfileAndBalanceOnlyWhenLoggedIn() {
        login("1");
        MyAccountActivity a = open(MyAccountActivity.class, null);
        click(a, R.id.my_account_personal_info);
        assertOpens(xj_ZiLiaoActivity.class, shadowOf(a).getNextStartedActivity());
        click(a, R.id.my_account_balance);
        assertOpens(xj_YuEActivity.class, shadowOf(a).getNextStartedActivity());

        // Clearing the stored user makes both entries refuse: each shows the login notice and
        // starts nothing.
        SharePreferenceUtils.getInstance(a).clearUser();
        for (int id : new int[] {R.id.my_account_personal_info, R.id.my_account_balance}) {
            // Reset first, so the assertion sees this click's toast rather than the last one.
            ShadowToast.reset();
            click(a, id);
            assertEquals(str(R.string.login_notice), ShadowToast.getTextOfLatestToast());
            // Null means nothing was started, since the earlier reads already took the previous
            // intents.
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    // ---- 2. addresses ----

    @Test
    public void addressesListMarksTheDefaultOpensAddEditAndPicks() {
        login("1");
        MyAddressesActivity a = open(MyAddressesActivity.class, null);
        // User 1 has two addresses, and the first is the default.
        ListView lv = rows(a, R.id.my_address_list, 2);
        View first = row(lv, 0);
        assertEquals("张小明", text(first, R.id.address_item_name));
        assertEquals("13800000001", text(first, R.id.address_item_phone));
        // The address label is a string resource followed by a tab, a colon and a tab, then the
        // address.
        assertEquals(str(R.string.my_address) + "\t:\t广东省广州市天河区天河路100号", text(first, R.id.address_item_address));
        assertEquals(View.VISIBLE, first.findViewById(R.id.address_default_ic).getVisibility());
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.address_default_ic).getVisibility());
        // Loading the list also stores the default address a1 in the preferences.
        assertEquals("a1", SharePreferenceUtils.getInstance(a).getAddress().getmGuide());

        click(a, R.id.header_right_text); // 新增
        Intent add = shadowOf(a).getNextStartedActivity();
        assertOpens(MyAddressAddOrEditActivity.class, add);
        // Flag 0 means add; an edit gets flag 1 and the tapped address as a serializable extra.
        assertEquals(0, add.getIntExtra(IntentBundleKey.FLAG, -1));
        tap(lv, 1);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(1, edit.getIntExtra(IntentBundleKey.FLAG, -1));
        assertEquals("a2", ((MyAddress) edit.getSerializableExtra(IntentBundleKey.ADRESS)).getmGuide());

        // pick mode: the argument flag is not 0, and a tap returns the address
        Intent pick = new Intent().putExtra("flag", 1);
        // Pick mode: with a non-zero flag a tap finishes the screen with RESULT_OK and the chosen
        // address under the key address.
        MyAddressesActivity picker = open(MyAddressesActivity.class, pick);
        tap(rows(picker, R.id.my_address_list, 2), 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("a2", ((MyAddress) shadowOf(picker).getResultIntent().getSerializableExtra("address")).getmGuide());
    }

    // ---- 3. add, edit and delete an address ----

    @Test
    public void addressAddedEditedAndDeletedHereShowsInTheXjList() throws Exception {
        // User 2 starts with a single address.
        login("2");
        MyAddressesActivity list = open(MyAddressesActivity.class, null);
        ListView lv = rows(list, R.id.my_address_list, 1);
        click(list, R.id.header_right_text);
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        Activity add = follow(addIntent);
        assertEquals(str(R.string.new_address), text(add.getWindow().getDecorView(), R.id.header_title));

        // Save checks the name, then the region, then the detail, and stops at the first missing
        // field with its toast.
        click(add, R.id.address_save_btn); // nothing filled in
        assertEquals(str(R.string.input_addressee_name), ShadowToast.getTextOfLatestToast());
        type(add, R.id.addressee_name, "李丽");
        type(add, R.id.contact_phone, "13800000002");
        click(add, R.id.address_save_btn);
        assertEquals(str(R.string.choose_address_region), ShadowToast.getTextOfLatestToast());

        // region: province, city, district in CityListActivity
        click(add, R.id.address_region);
        // The region opens CityListActivity, whose columns are province, city and district.
        Intent cityIntent = shadowOf(add).getNextStartedActivity();
        Activity city = follow(cityIntent);
        ListView provinces = rows(city, R.id.listView1, 2);
        rows(city, R.id.listView2, 2); // the first province's cities come at once
        tap(provinces, 1); // 浙江省
        // Each tap loads the next column; waiting for its exact size makes sure this reply
        // replaced the earlier province's cities.
        tap(rows(city, R.id.listView2, 1), 0); // 杭州市
        tap(rows(city, R.id.listView3, 1), 0); // 西湖区
        assertTrue(city.isFinishing());
        Intent picked = shadowOf(city).getResultIntent();
        assertEquals("浙江省 杭州市 西湖区", ((Area) picked.getSerializableExtra("province")).getName() + " "
                + ((Area) picked.getSerializableExtra("city")).getName() + " " + ((Area) picked.getSerializableExtra("district")).getName());
        // The picker's result is handed back by hand; the region field joins the three names
        // without spaces.
        shadowOf(add).receiveResult(cityIntent, Activity.RESULT_OK, picked);
        assertEquals("浙江省杭州市西湖区", text(add.getWindow().getDecorView(), R.id.address_region));

        click(add, R.id.address_save_btn);
        assertEquals(str(R.string.choose_address_detail), ShadowToast.getTextOfLatestToast());
        type(add, R.id.address_detail, "文一路1号");
        // set_default ticks the default box before saving.
        click(add, R.id.set_default);
        click(add, R.id.address_save_btn);
        idleMainUntil(add::isFinishing, 10000);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The add screen's result is forwarded to the list, which reloads on return.
        shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        rows(list, R.id.my_address_list, 2); // reloaded on return
        // The xj list shows the same server rows, with the star only on the newly added default
        // address.
        assertEquals("李丽 13800000002 / 浙江省 杭州市 西湖区 文二路8号\n李丽 13800000002 / 浙江省 杭州市 西湖区 文一路1号 *\n", xjAddresses(2));

        // edit the new one: its fields come filled in; change the detail, drop the default
        tap(lv, 1);
        // The edit screen opens with every field taken from the tapped row; clicking set_default
        // again unticks the default.
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        Activity edit = follow(editIntent);
        assertEquals("文一路1号", text(edit.getWindow().getDecorView(), R.id.address_detail));
        assertEquals("浙江省杭州市西湖区", text(edit.getWindow().getDecorView(), R.id.address_region));
        assertTrue(((android.widget.CheckBox) edit.findViewById(R.id.is_default)).isChecked());
        type(edit, R.id.address_detail, "文一路9号");
        click(edit, R.id.set_default);
        click(edit, R.id.address_save_btn);
        idleMainUntil(edit::isFinishing, 10000);
        // After the edit the detail has changed and no row carries the default star.
        assertEquals("李丽 13800000002 / 浙江省 杭州市 西湖区 文二路8号\n李丽 13800000002 / 浙江省 杭州市 西湖区 文一路9号\n", xjAddresses(2));

        // delete it from the edit screen's header
        Activity del = follow(editIntent);
        click(del, R.id.header_right_text);
        idleMainUntil(del::isFinishing, 10000);
        // The result is sent by hand so the list reloads to one row; the table check confirms user
        // 2 keeps a single address.
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, new Intent());
        rows(list, R.id.my_address_list, 1);
        assertEquals(1, server.all("addr").stream().filter(r -> "2".equals(r.get("user"))).count());
    }

    /** Save after a refused delete still saves; a reply that comes once the screen is gone is dropped. */
    @Test
    public void addressSavedAfterARefusedDeleteAndAReplyAfterLeaving() {
        login("1");
        MyAddressesActivity list = open(MyAddressesActivity.class, null);
        tap(rows(list, R.id.my_address_list, 2), 1);
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        Activity edit = open(MyAddressAddOrEditActivity.class, editIntent);
        // Taking a2 out of the table makes the delete fail with its toast; putting it back lets
        // the save on the same screen succeed.
        Map<String, String> a2 = server.find("addr", "guid", "a2");
        server.all("addr").remove(a2);
        click(edit, R.id.header_right_text);
        toast("没有这个地址");
        server.all("addr").add(a2);
        type(edit, R.id.address_detail, "文三路21号");
        click(edit, R.id.address_save_btn);
        toast("修改成功");
        // The server keeps the same row map, so a2 itself holds the new detail.
        assertEquals("文三路21号", a2.get("detail"));

        // A second edit screen whose save request is still running when its fragment is removed;
        // with the earlier save this is the second update request.
        MyAddressAddOrEditActivity gone = open(MyAddressAddOrEditActivity.class, editIntent);
        gone.findViewById(R.id.address_save_btn).performClick();
        replyAfterLeaving(gone, "/user/address/update", 2);
    }

    /** A tap on a province or city empties the columns below it till their reply: no area of an earlier tap stays to pick. */
    @Test
    public void areaPickerShowsOnlyTheTappedAreasOwn() {
        Activity city = open(CityListActivity.class, null);
        ListView provinces = rows(city, R.id.listView1, 2);
        ListView cities = rows(city, R.id.listView2, 2);
        ListView districts = (ListView) city.findViewById(R.id.listView3);
        // Districts are loaded for the second city first, so stale districts exist when the
        // province changes.
        tap(cities, 1); // 深圳市
        rows(city, R.id.listView3, 1);
        // With province 1's cities gone, its reply is empty, and both lower columns must end up
        // empty rather than keep the earlier rows.
        server.all("area").remove(server.find("area", "id", "1201")); // 浙江省 without cities
        tap(provinces, 1);
        closes(); // the area reply is in
        assertEquals(0, data(cities).getCount());
        assertEquals(0, data(districts).getCount());
        tap(provinces, 0);
        tap(rows(city, R.id.listView2, 2), 0); // 广州市
        rows(city, R.id.listView3, 2);
        // The same check one level down: a city with no districts leaves the district column
        // empty.
        server.all("area").remove(server.find("area", "id", "110201")); // 深圳市 without districts
        tap(cities, 1);
        closes(); // the area reply is in
        assertEquals(0, data(districts).getCount());

        // A new picker, created and started but not resumed, loses its fragment while its province
        // request runs; this makes the second province request.
        replyAfterLeaving(Robolectric.buildActivity(CityListActivity.class).create().start().get(), "/province", 2);
    }

    /** A request that fails (nothing listens at the proxy's port) ends the area screen's loading with the failure notice. */
    @Test
    public void areaPickerTellsOfAFailedRequest() throws Exception {
        offline();
        Activity city = open(CityListActivity.class, null);
        toast("加载失败，请稍后重试");
        // After the failure the header's progress view is gone.
        assertEquals(View.GONE, city.findViewById(R.id.header_progress).getVisibility());
    }

    // ---- 4. favourites ----

    @Test
    public void favouriteGoodsPageRefreshAndOpenTheProduct() {
        login("2");
        ActivityController<MyFavouriteGoodsActivity> ctl = host(MyFavouriteGoodsActivity.class, null);
        Activity a = ctl.get();
        TextView hint = (TextView) a.findViewById(R.id.my_favor_goods_hint);
        // User 2 has no favourites at first, so the empty-list hint shows with its text.
        idleMainUntil(() -> hint.getVisibility() == View.VISIBLE, 10000);
        assertEquals(str(R.string.my_favourite_goods_no_data), hint.getText().toString());
        idleMainUntil(() -> server.requests("/user/favour/list") == 2, 10000); // onCreate's and onResume's
        // Both initial replies are let through before rows are added, so no late empty reply can
        // clear the pulled list.
        settle(500); // both (empty) replies delivered

        // Twenty favourite rows cycle through goods 1 to 10; with ten per page the pull shows 10
        // and one load more 20.
        for (int i = 0; i < 20; i++) server.all("fav").add(new java.util.HashMap<>(Map.of("user", "2", "goods", String.valueOf(i % 10 + 1))));
        ListView lv = (ListView) a.findViewById(R.id.my_favourite_list);
        pull(lv);
        rows(a, R.id.my_favourite_list, 10);
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, hint.getVisibility());
        View r = row(lv, 0);
        assertEquals("海尔三门冰箱 BCD-216", text(r, R.id.search_result_name));
        more(lv);
        rows(a, R.id.my_favourite_list, 20);
        more(lv); // the third page is empty: the twenty stay
        // An empty third page keeps the twenty rows; the footer turns INVISIBLE once that reply
        // has been handled.
        idleMainUntil(() -> footer(lv).getVisibility() == View.INVISIBLE, 10000); // its reply is in
        assertEquals(20, data(lv).getCount());
        assertEquals(View.VISIBLE, lv.getVisibility());

        tap(lv, 5);
        Intent product = shadowOf(a).getNextStartedActivity();
        assertOpens(ProductInfoActivity.class, product);
        // Row 5 holds goods 6, from i % 10 + 1 with i = 5, passed as the ID extra.
        assertEquals(6, product.getIntExtra(IntentBundleKey.ID, 0));
        ctl.pause().stop().restart().start().resume(); // back from the product: the first page again, not a page twice
        // Six requests so far: onCreate, onResume, the pull, two load-mores, and this resume,
        // which resets the list to ten rows.
        idleMainUntil(() -> server.requests("/user/favour/list") == 6, 10000);
        rows(a, R.id.my_favourite_list, 10);
    }

    @Test
    public void favouriteStoresOpenTheStore() {
        login("1");
        Activity a = open(MyFavouriteStoreActivity.class, null);
        ListView lv = rows(a, R.id.my_favourite_list, 1);
        assertEquals("家电城旗舰店", text(row(lv, 0), R.id.search_result_name));
        tap(lv, 0);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertOpens(StoreDetailActivity.class, store);
        // The store id reaches the store screen as the userId extra.
        assertEquals(9084, store.getIntExtra("userId", 0));
        idleMainUntil(() -> server.requests("/user/favour/list") == 2, 10000); // onCreate's and onResume's
        settle(500); // both replies delivered, so neither comes after the pull's
        // Nine more rows for shop 9084 make ten, one full page, so the next page is empty.
        for (int i = 0; i < 9; i++) server.all("fav").add(new java.util.HashMap<>(Map.of("user", "1", "shop", "9084")));
        pull(lv);
        rows(a, R.id.my_favourite_list, 10);
        more(lv); // the second page is empty: the ten stay
        idleMainUntil(() -> footer(lv).getVisibility() == View.INVISIBLE, 10000);
        assertEquals(10, data(lv).getCount());
        assertEquals(View.VISIBLE, lv.getVisibility());

        // User 2 has no favourite stores, so the hint shows the store-specific text.
        login("2");
        Activity none = open(MyFavouriteStoreActivity.class, null);
        TextView hint = (TextView) none.findViewById(R.id.my_favor_goods_hint);
        idleMainUntil(() -> hint.getVisibility() == View.VISIBLE, 10000);
        assertEquals(str(R.string.my_favourite_store_no_data), hint.getText().toString());
    }

    // ---- 5. messages ----

    @Test
    public void messagesListAndOpenTheBoughtProducts() {
        login("1");
        Activity a = open(MyMessageActivity.class, null);
        ListView lv = rows(a, R.id.my_message_listview, 2);
        View r = row(lv, 1);
        assertEquals("降价提醒", text(r, R.id.search_result_name));
        // In message rows the price view holds the goods name and the count view the time.
        assertEquals("海尔三门冰箱 BCD-216", text(r, R.id.search_result_price));
        assertEquals("2015-06-10 15:30:00", text(r, R.id.search_result_count));
        tap(lv, 1);
        assertOpens(BuyProductActivity.class, shadowOf(a).getNextStartedActivity());

        // User 2 has no messages, so only the hint shows.
        login("2");
        Activity none = open(MyMessageActivity.class, null);
        idleMainUntil(() -> none.findViewById(R.id.my_message_hint).getVisibility() == View.VISIBLE, 10000);
    }

    // ---- 6. bought products ----

    private static View orderButton(ListView lv, int order, int id) {
        // Reads the button from a freshly built row view, so it reflects the current data.
        return row(lv, order).findViewById(id);
    }

    private static void confirmReceipt(ListView lv) {
        // Row 1's left button asks for confirmation, and confirm presses OK.
        orderButton(lv, 1, R.id.pro_buy_left_btn).performClick();
        confirm("是否确认收货");
    }

    private static void refused(ListView lv, Map<String, String> order, String status, Runnable tap) {
        // put returns the previous status, kept in was; the status is set to one where the server
        // refuses the action.
        String was = order.put("status", status);
        tap.run();
        toast(str(R.string.confirm_fail));
        // After the refusal the list still holds both orders; the status is then restored.
        assertEquals(2, data(lv).getCount());
        order.put("status", was);
    }

    @Test
    public void boughtProductsRefundCancelConfirmAndCloseShowInTheXjOrders() throws Exception {
        login("1");
        ActivityController<BuyProductActivity> ctl = host(BuyProductActivity.class, null);
        BuyProductActivity a = ctl.get();
        ListView lv = rows(a, R.id.pro_buy_listview, 2);
        View o1 = row(lv, 0);
        // Order 1 is unpaid with delete and pay buttons; order 2 awaits receipt with
        // confirm-receipt and refund buttons.
        assertEquals("卖家：家电城旗舰店", text(o1, R.id.pro_buy_order_no));
        assertEquals(str(R.string.order_paying), text(o1, R.id.pro_buy_order_state));
        assertEquals(str(R.string.delete_order) + "|" + str(R.string.pay_order_soon), text(o1, R.id.pro_buy_left_btn) + "|" + text(o1, R.id.pro_buy_right_btn));
        assertEquals("￥2899.00", text(o1, R.id.pro_buy_goods_price));
        View o2 = row(lv, 1);
        assertEquals(str(R.string.order_confirm), text(o2, R.id.pro_buy_order_state));
        assertEquals(str(R.string.confirm_get_goods) + "|" + str(R.string.apply_refund), text(o2, R.id.pro_buy_left_btn) + "|" + text(o2, R.id.pro_buy_right_btn));

        // a goods row and an order row open the order detail
        ListView goods = (ListView) o2.findViewById(R.id.pro_buy_goods_list);
        // A goods row inside an order opens the order detail with that order's number, as a tap on
        // the order row does.
        goods.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertOpens(PlainActivity.class, detail);
        assertEquals("20261201002", detail.getStringExtra(IntentBundleKey.ORDERID));
        tap(lv, 0);
        assertEquals("20261201001", shadowOf(a).getNextStartedActivity().getStringExtra(IntentBundleKey.ORDERID));

        // refund: choose the goods first (choosing and unchoosing is no choice)
        orderButton(lv, 1, R.id.pro_buy_right_btn).performClick();
        Activity refund = follow(shadowOf(a).getNextStartedActivity());
        assertOpens(ApplyRefundActivity.class, refund.getIntent());
        click(refund, R.id.refund_apply_btn);
        assertEquals(str(R.string.apply_refund_choose_first), ShadowToast.getTextOfLatestToast());
        ListView refundGoods = (ListView) refund.findViewById(R.id.refund_goods_list);
        // Tapping the goods once selects it and sets the refund sum to its price; tapping again
        // unselects it, so apply still asks for a choice and the status stays 2.
        refundGoods.performItemClick(refundGoods.getChildAt(0), 0, 0);
        assertEquals("758.0", text(refund.getWindow().getDecorView(), R.id.refund_sum));
        refundGoods.performItemClick(refundGoods.getChildAt(0), 0, 0);
        click(refund, R.id.refund_apply_btn);
        assertEquals(str(R.string.apply_refund_choose_first), ShadowToast.getTextOfLatestToast());
        assertEquals("2", status("o2"));
        refundGoods.performItemClick(refundGoods.getChildAt(0), 0, 0);
        type(refund, R.id.refund_reason_edit, "不想要了");
        click(refund, R.id.refund_apply_btn);
        idleMainUntil(refund::isFinishing, 10000);
        assertEquals(str(R.string.apply_refund_success), ShadowToast.getTextOfLatestToast());
        // A successful refund application moves the order from status 2 to 4, and the list reloads
        // showing refunding.
        assertEquals("4", status("o2"));
        idleMainUntil(() -> data(lv).getCount() == 2 && text(row(lv, 1), R.id.pro_buy_order_state).equals(str(R.string.refunding)), 10000);
        assertEquals(str(R.string.cancel_refund), text(row(lv, 1), R.id.pro_buy_right_btn));

        // cancel the refund, then confirm receipt; each refused first (o2 not in that state at the stand-in): the orders stay
        Map<String, String> rec = server.find("order", "id", "o2");
        // With status 2 the cancel is refused; with the real status it goes through and the row
        // goes back to awaiting receipt.
        refused(lv, rec, "2", () -> orderButton(lv, 1, R.id.pro_buy_right_btn).performClick());
        orderButton(lv, 1, R.id.pro_buy_right_btn).performClick();
        idleMainUntil(() -> "2".equals(status("o2")) && data(lv).getCount() == 2
                && text(row(lv, 1), R.id.pro_buy_order_state).equals(str(R.string.order_confirm)), 10000);
        // Confirm receipt is refused likewise at status 3, then succeeds, leaving the order
        // completed with a comment button.
        refused(lv, rec, "3", () -> confirmReceipt(lv));
        confirmReceipt(lv);
        idleMainUntil(() -> data(lv).getCount() == 2 && text(row(lv, 1), R.id.pro_buy_order_state).equals(str(R.string.jiaoyi_success)), 10000);
        assertEquals(str(R.string.confirm_success), ShadowToast.getTextOfLatestToast());
        assertEquals(str(R.string.comment_and_show), text(row(lv, 1), R.id.pro_buy_right_btn));

        // close the unpaid order with a reason; back on the list it shows closed
        orderButton(lv, 0, R.id.pro_buy_left_btn).performClick();
        Intent closeIntent = shadowOf(a).getNextStartedActivity();
        assertOpens(CloseReasonActivity.class, closeIntent);
        // The list is paused and stopped while the close screen is in front, then restarted, so
        // its reload on return is tested.
        ctl.pause().stop();
        Activity close = follow(closeIntent);
        type(close, R.id.close_reason_edit, "买错了");
        click(close, R.id.close_deal_btn);
        idleMainUntil(close::isFinishing, 10000);
        assertEquals("订单已关闭", ShadowToast.getTextOfLatestToast());
        shadowOf(a).receiveResult(closeIntent, shadowOf(close).getResultCode(), shadowOf(close).getResultIntent());
        ctl.restart().start().resume();
        idleMainUntil(() -> data(lv).getCount() == 2 && text(row(lv, 0), R.id.pro_buy_order_state).equals(str(R.string.close_order)), 10000);
        // A closed order hides its right button.
        assertEquals(View.GONE, orderButton(lv, 0, R.id.pro_buy_right_btn).getVisibility());

        // The xj order list reads the same server rows and shows both new states.
        ListView xj = rows(open(xj_DDAllActivity.class, null), R.id.lv_main, 2);
        assertEquals("交易成功", text(row(xj, 0), R.id.tv_top_info));
        assertEquals("交易关闭", text(row(xj, 1), R.id.tv_top_info));
    }

    /**
     * Load more goes on page by page (the third page was skipped), and a fresh broadcast or coming back to the
     * screen reloads from the first (coming back, load more skipped the second page).
     */
    @Test
    public void boughtProductsLoadPageAfterPage() {
        login("3");
        for (int i = 1; i <= 25; i++) {
            // 25 unpaid orders for user 3, order numbers 30001 to 300025 in insertion order.
            server.all("order").add(new java.util.HashMap<>(Map.of("id", "q" + i, "user", "3", "oid", "3000" + i, "seller", "9084", "status", "1")));
        }
        ActivityController<BuyProductActivity> ctl = host(BuyProductActivity.class, null);
        Activity a = ctl.get();
        ListView lv = rows(a, R.id.pro_buy_listview, 10);
        more(lv);
        rows(a, R.id.pro_buy_listview, 20);
        more(lv);
        rows(a, R.id.pro_buy_listview, 25);
        // The three pages, 10, 10 and 5, arrive in order with nothing skipped or repeated.
        for (int i = 0; i < 25; i++) assertEquals("3000" + (i + 1), ((com.obvevex.jiadian.model.pcenter.bean.Order) data(lv).getItem(i)).getmOrderID());
        // The refresh broadcast resets the list to the first page.
        a.sendBroadcast(new Intent(Constant.ACTION_NAME_fresh));
        rows(a, R.id.pro_buy_listview, 10);
        assertEquals("30001", ((com.obvevex.jiadian.model.pcenter.bean.Order) data(lv).getItem(0)).getmOrderID());
        more(lv);
        rows(a, R.id.pro_buy_listview, 20);
        // Coming back also resets to the first ten; the next load more then gives rows 11 to 20,
        // so item 10 is order 300011.
        ctl.pause().stop().restart().start().resume();
        rows(a, R.id.pro_buy_listview, 10);
        more(lv);
        rows(a, R.id.pro_buy_listview, 20);
        assertEquals("300011", ((com.obvevex.jiadian.model.pcenter.bean.Order) data(lv).getItem(10)).getmOrderID());
        // Destroying the activity unregisters its refresh receiver, so none is left for that
        // action.
        ctl.pause().stop().destroy(); // its refresh receiver goes with it
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Constant.ACTION_NAME_fresh)).isEmpty());
    }

    // ---- 7. payment ----

    @Test
    public void paymentLoadsThePartnerPageAndTheOrderStaysUnpaid() throws Exception {
        login("1");
        Activity pay = open(PaymentActivity.class, new Intent().putExtra(IntentBundleKey.ORDERID, "20261201001"));
        WebView web = (WebView) pay.findViewById(R.id.webView);
        idleMainUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
        String url = shadowOf(web).getLastLoadedUrl();
        // The payment URL carries the buyer id, the order number and that order's guid.
        assertEquals("http://pay.partner.example/record/receive_pay.htm?from=djm&userid_buy=1&oidstr=20261201001&guid=o1", url);
        // Opening payment also sends the refresh broadcast, so the bought-products list reloads.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Constant.ACTION_NAME_fresh.equals(i.getAction())));

        // The WebViewClient callbacks are driven by hand: page start shows a progress dialog and
        // page finish dismisses it.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The page is fetched through the local server used as an HTTP proxy, which answers for
        // the payment host and reports the order unpaid.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection(
                new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", server.port())));
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("订单未支付"));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Loading the payment page leaves the order's status unchanged at 0.
        assertEquals("0", status("o1"));

        login("2"); // not this user's order: no page
        Activity other = open(PaymentActivity.class, new Intent().putExtra(IntentBundleKey.ORDERID, "20261201001"));
        // Waits for the second pay request and idles so its reply is handled; for user 2 no page
        // is loaded.
        idleMainUntil(() -> server.requests("/order/pay") == 2, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf((WebView) other.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    // ---- 8. registration ----

    @Test
    public void registeringByPhoneChecksTheCodeAndTheNewUserLogsIn() throws Exception {
        Activity a = open(RegisterActivity.class, null);
        TextView yzm = (TextView) a.findViewById(R.id.id_yzm_btn);
        // A number that is already registered: the code is sent and the button becomes the
        // code-check button.
        type(a, R.id.register_phone_edit, "13800000001"); // registered already
        click(a, R.id.id_yzm_btn);
        toast("验证码已发送");
        assertEquals("检查验证码", yzm.getText().toString());
        // UserApi.sentCode gives the code the server issued for that number.
        type(a, R.id.id_input_yzm, UserApi.sentCode(server, "13800000001"));
        click(a, R.id.id_yzm_btn);
        toast("可通过邮箱注册"); // after the reply's 该手机号已注册
        // A taken number shows the e-mail registration link, which opens the e-mail screen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_register_change_tv1).getVisibility());
        click(a, R.id.id_register_change_tv1);
        assertOpens(xj_Register_EmailActivity.class, shadowOf(a).getNextStartedActivity());

        type(a, R.id.register_phone_edit, "13900000009");
        type(a, R.id.nick_name_edit, "赵六");
        type(a, R.id.register_password_edit, "abc123");
        click(a, R.id.register_btn);
        // Registering needs a verified code first.
        assertEquals(str(R.string.please_identify_yzm_first), ShadowToast.getTextOfLatestToast());
        click(a, R.id.id_yzm_btn);
        toast("验证码已发送");
        type(a, R.id.id_input_yzm, "9999");
        click(a, R.id.id_yzm_btn);
        toast("验证码不正确");
        // A wrong code keeps the verified message hidden.
        assertEquals(View.GONE, a.findViewById(R.id.id_input_msg).getVisibility());
        type(a, R.id.id_input_yzm, UserApi.sentCode(server, "13900000009"));
        click(a, R.id.id_yzm_btn);
        toast("验证成功");
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_input_msg).getVisibility());

        // Each pair is an input and the name of the string resource its toast should show, looked
        // up with getIdentifier.
        String[][] emails = {{"", "input_email"}, {"no-at-sign", "email_not_valid"}, {"lili@shop.example", "email_exsist"}, {"zhao@shop.example", "email_success"}};
        for (String[] e : emails) {
            ShadowToast.reset();
            type(a, R.id.register_email_edit, e[0]);
            click(a, R.id.check_email_btn);
            toast(str(a.getResources().getIdentifier(e[1], "string", a.getPackageName())));
        }
        // A confirm password that differs is refused before any request.
        type(a, R.id.ensure_pwd_edit, "abc12");
        click(a, R.id.register_btn);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(a, R.id.ensure_pwd_edit, "abc123");
        click(a, R.id.register_btn);
        toast(str(R.string.register_success));
        // Registering the same data again is refused on the phone number.
        click(a, R.id.register_btn);
        toast(str(R.string.register_fail_phone));
        // Changing the phone after verifying drops the verification: register asks for a code
        // again and the message hides.
        type(a, R.id.register_phone_edit, "13900000008"); // a number not checked
        click(a, R.id.register_btn);
        assertEquals(str(R.string.please_identify_yzm_first), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.id_input_msg).getVisibility());
        // The new user is stored with id 4.
        assertEquals("4", server.field("user", "email", "zhao@shop.example", "id"));

        // Both the phone and the e-mail log in to user 4 in the xj login screen, and the user is
        // cleared after each.
        for (String name : new String[] {"13900000009", "zhao@shop.example"}) {
            xj_LoginActivity login = open(xj_LoginActivity.class, null);
            type(login, R.id.et_name, name);
            type(login, R.id.et_pwd, "abc123");
            click(login, R.id.btn_denglu);
            idleMainUntil(login::isFinishing, 10000);
            assertEquals(4, SharePreferenceUtils.getInstance(login).getUser().getId());
            SharePreferenceUtils.getInstance(login).clearUser();
        }
    }

    @Test
    public void registeringWithATakenEmailFails() {
        Activity a = open(RegisterActivity.class, null);
        type(a, R.id.register_phone_edit, "13900000010");
        click(a, R.id.id_yzm_btn);
        toast("验证码已发送");
        type(a, R.id.id_input_yzm, UserApi.sentCode(server, "13900000010"));
        click(a, R.id.id_yzm_btn);
        toast("验证成功");
        type(a, R.id.nick_name_edit, "钱七");
        type(a, R.id.register_password_edit, "abc123");
        type(a, R.id.ensure_pwd_edit, "abc123");
        type(a, R.id.register_email_edit, "lili@shop.example");
        click(a, R.id.register_btn);
        toast(str(R.string.register_fail_email));
        // A failed registration creates no user for that phone.
        assertNull(server.field("user", "phone", "13900000010", "id"));
    }

    // ---- 9. settings ----

    @Test
    public void settingsChecksForUpdatesAndLogsOutClosingTheStackedScreens() {
        login("1");
        SheZhi_Activity s = open(SheZhi_Activity.class, null);
        // With the same version the check reports up to date; after raising the server's version
        // it shows the update dialog.
        click(s, R.id.tv_update_check);
        toast("当前已是最新版本");
        server.setVersion("1.1");
        click(s, R.id.tv_update_check);
        idleMainUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "发现新版本 1.1，是否更新？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000);

        // Logging out finishes stacked xj screens, clears the stored user and address, and opens
        // login.
        Activity stacked = open(xj_Register_PhoneActivity.class, null); // an xj screen that stacks itself
        // An address is saved first, so its clearing can be checked.
        SharePreferenceUtils.getInstance(s).saveAddress(new MyAddress());
        click(s, R.id.tv_tuichu);
        assertTrue(stacked.isFinishing());
        assertNull(SharePreferenceUtils.getInstance(s).getUser());
        assertNull(SharePreferenceUtils.getInstance(s).getAddress());
        assertOpens(xj_LoginActivity.class, shadowOf(s).getNextStartedActivity());

        // Now logged out, a second logout shows the failure toast and starts nothing.
        SheZhi_Activity out = open(SheZhi_Activity.class, null);
        click(out, R.id.tv_tuichu);
        assertEquals(str(R.string.log_off_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(out).getNextStartedActivity());
    }
}
