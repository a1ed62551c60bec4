/*
 * Drives the order flow on Robolectric. The order screen loads the checked cart goods by seller,
 * takes an address and a courier from chooser screens, applies points and a message, then submits
 * and passes the order ids to the payment screen, whose page opens in a WebView. The helpers chain
 * screens by reading the intent an activity started and opening the expected class with that
 * intent, so extras travel as they do on a device. Totals are read back from text views and
 * checked against server state through the app's own client. offline and crashes let the failure
 * test break the network and collect exceptions from worker threads.
 */
package com.dalmerel;

import static com.dalmerel.PreOrderTest.closes;
import static com.dalmerel.PreOrderTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.JiLu.LeftPartGo.xj_ChangeKDActivity;
import com.dalmerel.jdq.JiLu.LeftPartGo.xj_ChangeSHDZActivity;
import com.dalmerel.jdq.JiLu.LeftPartGo.xj_FuKuanGoActivity;
import com.dalmerel.jdq.JiLu.LeftPartGo.xj_FuKuanGoToActivity;
import com.dalmerel.jdq.JiLu.LeftPartGo.xj_InfoSubmitActivity;
import com.dalmerel.jdq.User.GoSHDZ.xj_SHDZAddActivity;
import java.net.ServerSocket;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Order confirmation (xj_InfoSubmitActivity with its address and courier screens) and payment. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends ShopTestBase {

    /**
     * setup() runs create, start and resume, and visible() attaches the window, so on-screen
     * children such as list rows are laid out and reachable by getChildAt.
     */
    private static <T extends Activity> T open(Class<T> type, Intent it) {
        return Robolectric.buildActivity(type, it).setup().visible().get();
    }

    /** Starts the screen that the activity asked for, with the intent it gave. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Peeking first means the wait does not consume the intent.
        idleMainUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
        // This call takes the intent off the queue, so a later call sees the next start; the
        // class-name assert fails at once if some other screen was started.
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), it.getComponent().getClassName());
        return open(type, it);
    }

    /** Picks row i of a chooser's list once it has n rows. */
    private static void pick(Activity chooser, int n, int i) {
        ListView list = (ListView) chooser.findViewById(R.id.lv_main);
        // The helper waits for exactly n rows so the click never lands on a half-filled adapter.
        // getChildAt(i) needs row i to be on screen, which the visible() in open provides.
        idleMainUntil(() -> list.getAdapter() != null && list.getCount() == n, 10000);
        list.performItemClick(list.getChildAt(i), i, i);
        // Work posted by the click, such as what the chooser sends back to the order screen, runs
        // only when the looper is idled, so this happens before the test reads the caller.
        shadowOf(chooser.getMainLooper()).idle();
    }

    /** The last goods row of a seller section on screen (where its courier and message are). */
    private static View sectionEnd(ListView sections, int i) {
        // Uses the laid-out child of section i rather than an adapter-built copy, so clicks and
        // reads reach the very views the order screen uses.
        ViewGroup items = (ViewGroup) sections.getChildAt(i).findViewById(R.id.lv_item);
        return items.getChildAt(items.getChildCount() - 1);
    }

    private static double money(Activity a, int id) {
        // The text must be a plain number; a label or an empty view makes parseDouble throw
        // NumberFormatException.
        return Double.parseDouble(text(a.getWindow().getDecorView(), id));
    }

    /** Points the app's requests at a port where nothing listens: they fail as with no network. */
    static void offline() throws Exception {
        // Port 0 lets the system pick a free port. The socket closes at the end of the try, which
        // leaves that port with no listener, so connections to it are refused. The property stays
        // set after return; RecordsTest sets it back to server.port().
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
    }

    /** Runs the steps and waits for the worker threads they start; what those threw (on a device, the app dies). */
    private static List<Throwable> crashes(Runnable steps) throws InterruptedException {
        // Copy-on-write, because the handler adds from worker threads while the test thread reads
        // the list afterwards.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Threads alive before the steps are excluded, so only threads the steps start are joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            steps.run();
            // Only threads with the default Thread- name prefix are joined, each for at most 10000
            // ms; anything such a thread throws after the handler is restored is not collected.
            for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(10000);
        } finally {
            // Restored in finally, so a failing step cannot leave the collector installed for
            // later tests.
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        return thrown;
    }

    @Test
    public void orderScreenTakesAddressCourierPointsAndMessage() {
        login("2");
        // Marks cart items c3 and c4 as checked for user 2, so the order screen opens with just
        // these goods, in two seller sections.
        MyCommon.sharedInstance().SendPost(MyCommon.getDjmHost + "ajax/update_cart_checked_app?userid=2", "<root><guid_str>c3.c4</guid_str></root>", "utf-8");
        xj_InfoSubmitActivity a = open(xj_InfoSubmitActivity.class, new Intent());
        ListView sections = (ListView) a.findViewById(R.id.lv_main);
        idleMainUntil(() -> sections.getAdapter() != null && sections.getCount() == 2, 10000);
        // One unit of one item and two of the other: 2899 + 1899 × 2 = 6697.
        assertEquals(2899 + 1899 * 2, money(a, R.id.tv_all_money), 0.001); // no address: no freight
        a.findViewById(R.id.btn_tijiao).performClick();
        assertEquals("填写收货地址！", ShadowToast.getTextOfLatestToast());

        // choose the address (新增 leads to the add screen); the goods reload with its freight (express: 15 + 0)
        a.findViewById(R.id.rl_top_position).performClick();
        // Opens the address chooser with the intent the order screen gave it.
        xj_ChangeSHDZActivity dz = next(a, xj_ChangeSHDZActivity.class);
        dz.findViewById(R.id.btn_new).performClick();
        // The add screen is only checked by class and is never opened.
        assertEquals(xj_SHDZAddActivity.class.getName(), shadowOf(dz).getNextStartedActivity().getComponent().getClassName());
        // Picks the single saved address; the order screen then shows its name and phone and
        // reloads the goods.
        pick(dz, 1, 0);
        idleMainUntil(() -> text(a.getWindow().getDecorView(), R.id.tv_sjr).equals("李丽 13800000002"), 10000);
        // The reload adds freight of 15 for one section and 0 for the other: 6697 + 15 = 6712.
        idleMainUntil(() -> money(a, R.id.tv_all_money) == 6712, 10000);

        // EMS for the flash-sale seller: the total follows the courier
        shadowOf(a.getMainLooper()).idle();
        // Section 1's courier row sits on its last goods row, and tapping it opens the courier
        // chooser.
        sectionEnd(sections, 1).findViewById(R.id.rl_yunfei).performClick();
        xj_ChangeKDActivity kd = next(a, xj_ChangeKDActivity.class);
        // Row 1 of the two couriers is EMS. Its 15 replaces section 1's 0, so the total goes from
        // 6712 to 6727.
        pick(kd, 2, 1);
        assertEquals("EMS：15", text(sectionEnd(sections, 1), R.id.tv_kuaidi_fei));
        assertEquals(6727, money(a, R.id.tv_all_money), 0.001);

        a.findViewById(R.id.btn_jifen).performClick(); // 50 points pay 5
        // 6727 − 5 = 6722. The 5 matches the jifen of 50 at a jifen_rate of 0.1 that RecordsTest
        // reads for the same user.
        assertEquals(6722, money(a, R.id.tv_all_money), 0.001);
        ((EditText) sectionEnd(sections, 0).findViewById(R.id.et_liuyan)).setText("周末送货");

        a.findViewById(R.id.btn_tijiao).performClick();
        xj_FuKuanGoActivity pay = next(a, xj_FuKuanGoActivity.class);
        // Both orders go to payment as one comma-joined oidstr, in section order. That is why the
        // message of section 0 lands on the first id and the courier of section 1 on the second,
        // as the last two asserts check.
        assertEquals("20261201003,20261201004", pay.getIntent().getStringExtra("oidstr"));
        TextView amount = (TextView) pay.findViewById(R.id.tv_jine);
        idleMainUntil(() -> amount.getText().length() > 0, 10000);
        assertEquals(6722, Double.parseDouble(amount.getText().toString()), 0.001); // what the server charges = what was sent
        // After the submit, user 2's priced list comes back empty.
        assertTrue(get("app/get_jilu_price_ok?userid=2").equals("{\"data\":[]}"));
        // submit_ok is one of the broadcasts RecordsTest sends to refresh the records tab.
        assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "submit_ok".equals(i.getAction())));
        assertEquals("周末送货", server.field("order", "oid", "20261201003", "beizhu"));
        assertEquals("EMS", server.field("order", "oid", "20261201004", "kuaidi_type"));
    }

    /** Failed loads: the order screen stays usable, the address and courier screens live on; none keeps its receivers. */
    @Test
    public void orderScreensBearFailedLoadsAndLetGoOfTheirReceivers() throws Exception {
        login("1");
        server.all("app").clear(); // the goods list fails (500) after the default address came
        ActivityController<xj_InfoSubmitActivity> listFailed = Robolectric.buildActivity(xj_InfoSubmitActivity.class).setup().visible();
        // closes waits out the loading dialog, so the tap below is judged against the finished,
        // failed load.
        closes();
        listFailed.get().findViewById(R.id.btn_tijiao).performClick(); // nothing to order
        // No order request reached the server, because with an empty goods list the screen refuses
        // to submit.
        assertEquals(0, server.requests("/ajax/order_submit_app"));

        login("2");
        // With the network broken the screen loads nothing, yet the points button and submit still
        // answer, and the address check speaks first.
        offline();
        ActivityController<xj_InfoSubmitActivity> c = Robolectric.buildActivity(xj_InfoSubmitActivity.class).setup().visible();
        closes();
        c.get().findViewById(R.id.btn_jifen).performClick();
        c.get().findViewById(R.id.btn_tijiao).performClick();
        assertEquals("填写收货地址！", ShadowToast.getTextOfLatestToast());
        // Any exception the choosers' worker threads throw is collected; an empty list prints as
        // [].
        assertEquals("[]", crashes(() -> {
            // The address chooser is destroyed at once, so its failed load may finish after
            // destroy.
            Robolectric.buildActivity(xj_ChangeSHDZActivity.class).setup().pause().stop().destroy();
            Robolectric.buildActivity(xj_ChangeKDActivity.class).setup();
        }).toString());
        // Both order screens are destroyed first, so the check below needs no receiver left on the
        // application for any of the three actions.
        listFailed.pause().stop().destroy();
        c.pause().stop().destroy();
        for (String action : new String[] {"area_add_ok2", "dizhi_select_ok", "yunfei_select_ok"}) {
            assertFalse(action, shadowOf(c.get().getApplication()).hasReceiverForIntent(new Intent(action)));
        }
    }

    @Test
    public void paymentOpensTheUnpaidPaymentPageAndBackClosesTheOrderScreens() {
        login("1");
        // Opens payment straight from an intent carrying one order id, without the order screen.
        xj_FuKuanGoActivity pay = open(xj_FuKuanGoActivity.class, new Intent().putExtra("oidstr", "20261201001"));
        TextView amount = (TextView) pay.findViewById(R.id.tv_jine);
        idleMainUntil(() -> amount.getText().toString().equals("2899"), 10000);
        pay.findViewById(R.id.btn_fukuan).performClick();
        // The pay button starts the web screen with the pay page address as its href extra.
        xj_FuKuanGoToActivity web = next(pay, xj_FuKuanGoToActivity.class);
        String href = MyCommon.getMoneyHost + "pay/pay.htm?userid=1&oidstr=20261201001";
        assertEquals(href, web.getIntent().getStringExtra("href"));
        WebView wv = (WebView) web.findViewById(R.id.wv_main);
        // The WebView loads that href when the screen opens.
        assertEquals(href, shadowOf(wv).getLastLoadedUrl());
        // Fetched through the app's client, the same page reports the order as unpaid.
        assertTrue(MyCommon.sharedInstance().sendGet_Str(href).contains("支付状态：未支付"));

        // its own client: newtab: links stay in the app, others load in the view
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "newtab:shezhi"));
        assertEquals(href, shadowOf(wv).getLastLoadedUrl());
        // A plain link is loaded into the same view.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, href + "&again=1");
        assertEquals(href + "&again=1", shadowOf(wv).getLastLoadedUrl());

        web.findViewById(R.id.ib_back).performClick();
        // Back on the web screen also finishes the payment screen under it.
        assertTrue(pay.isFinishing());
        assertTrue(web.isFinishing());
        assertTrue(get("ajax/cart_fukuan_app?userid=1&oidstr=20261201001").contains("\"money\":\"2899\",\"error\":\"\"")); // still unpaid

        // an order that is paid already shows no amount
        xj_FuKuanGoActivity paid = open(xj_FuKuanGoActivity.class, new Intent().putExtra("oidstr", "20261201002"));
        // The three cart_fukuan_app requests are the first payment screen's load, the direct get
        // above, and this screen's load. Waiting for that count ensures this screen's request has
        // been made before the looper is idled.
        idleMainUntil(() -> server.requests("/ajax/cart_fukuan_app") == 3, 10000);
        shadowOf(paid.getMainLooper()).idle();
        // For a paid order, tv_jine does not start with a digit.
        assertFalse(((TextView) paid.findViewById(R.id.tv_jine)).getText().toString().matches("\\d+.*"));
    }
}
