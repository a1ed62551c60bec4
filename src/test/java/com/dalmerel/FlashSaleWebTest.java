/*
 * Robolectric tests that drive Main_Activity's flash-sale tab, the web screens and the message
 * poller against ShopTestBase's server. They check the list's rows and row taps. They check the
 * bridge web view's get_apppush exchange through the myjavascript interface, whose have_msg calls
 * become notifications that open advert screens. They also cover link routing in
 * shouldOverrideUrlLoading and the notification from a polled message. Results arrive
 * asynchronously, so the tests wait with idleMainUntil before asserting.
 */
package com.dalmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.HaiQiang.xj_HaiQiangFragment;
import com.dalmerel.jdq.Home.GoClass.xj_ClassListActivity;
import com.dalmerel.jdq.Home.GoGoods.xj_GoodsActivity;
import com.dalmerel.jdq.Home.GoOther.xj_Adv2Activity;
import com.dalmerel.jdq.Home.GoOther.xj_AdvActivity;
import com.dalmerel.jdq.Home.GoOther.xj_NavActivity;
import com.dalmerel.jdq.Home.GoSearch.xj_SearchTrueActivity;
import com.dalmerel.jdq.Main_Activity;
import com.dalmerel.jdq.MessageService;
import com.dalmerel.jdq.User.ZiChan.xj_JiFenActivity;
import java.lang.reflect.Method;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Flash-sale tab and its bridge page, the web screens, message polling (issue 5, jobs 7, 8 and 9). */
@RunWith(RobolectricTestRunner.class)
public class FlashSaleWebTest extends ShopTestBase {

    /**
     * Notifications posted through the application's NotificationManager, as recorded by its
     * shadow.
     */
    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /**
     * The Intent inside the notification's content PendingIntent, read from its shadow.
     */
    private static Intent opened(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void flashSaleListOpensGoodsAndBridgeMessagesBecomeNotifications() throws Exception {
        // setup() takes the activity through create, start and resume, so the tab fragments and
        // their views exist.
        Main_Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
        xj_HaiQiangFragment flash = (xj_HaiQiangFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragement_three);
        ListView list = (ListView) flash.getView().findViewById(R.id.lv_main);
        // The adapter is set only after the list load ends, so waiting for it waits for the
        // request.
        idleMainUntil(() -> list.getAdapter() != null, 10000);
        assertEquals("美的变频空调 1.5匹", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText());
        // The Intent started by tapping row 1 carries that row's goods id.
        assertEquals("4", SearchClassTest.tapRow(main, list, 1).getStringExtra("id"));

        WebView bridge = (WebView) flash.getView().findViewById(R.id.wv_main);
        // The bridge page is loaded from the getDjmHost base when the tab is created.
        assertEquals(MyCommon.getDjmHost + "main/djm_jstx.htm", shadowOf(bridge).getLastLoadedUrl());
        String guid = flash.get_device_guid();
        // A finished page makes the fragment call get_apppush with the device guid and an empty
        // last-message id.
        shadowOf(bridge).getWebViewClient().onPageFinished(bridge, MyCommon.getDjmHost + "main/djm_jstx.htm");
        assertEquals("javascript:get_apppush(\"" + guid + "\",\"\")", shadowOf(bridge).getLastLoadedUrl());

        // the page answers get_apppush with have_msg (name and href URL-encoded)
        Object js = shadowOf(bridge).getJavascriptInterface("myjavascript");
        // The interface object is looked up by name, and have_msg(name, href, id) is invoked the
        // way the page's script would call it.
        Method haveMsg = js.getClass().getMethod("have_msg", String.class, String.class, String.class);
        haveMsg.invoke(js, "%E5%97%A8%E6%8A%A2%E5%BC%80%E5%A7%8B%E5%95%A6", "main%2Fzhuanti_jd_app.htm", "p1");
        // have_msg replies by calling get_apppush again with the received id as its second
        // argument, so the wait ends when the URL ends with it.
        idleMainUntil(() -> shadowOf(bridge).getLastLoadedUrl().endsWith("\"p1\")"), 5000);
        assertEquals("javascript:get_apppush(\"" + guid + "\",\"p1\")", shadowOf(bridge).getLastLoadedUrl());
        Notification n = notifications().get(0);
        // The notification title is the decoded name.
        assertEquals("嗨抢开始啦", n.extras.getString(Notification.EXTRA_TITLE));
        assertOpens(xj_AdvActivity.class, opened(n));
        // The relative href is resolved against getDjmMobileHost, and this page opens
        // xj_AdvActivity.
        assertEquals(MyCommon.getDjmMobileHost + "main/zhuanti_jd_app.htm", opened(n).getStringExtra("href"));

        // a link to another site opens in the browser, away from the bridge; the shop's own pages stay
        shadowOf(bridge).getWebViewClient().shouldOverrideUrlLoading(bridge, "http://www.example.org/");
        // A link to another site starts an ACTION_VIEW intent for its URL.
        Intent out = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.example.org/", out.getAction() + " " + out.getDataString());
        String own = MyCommon.getDjmHost + "main/djm_jstx.htm";
        shadowOf(bridge).getWebViewClient().shouldOverrideUrlLoading(bridge, own);
        assertEquals(own, shadowOf(bridge).getLastLoadedUrl());

        main.onBackPressed();
        main.onBackPressed(); // the main screen closes
        // Even after the main screen closes, have_msg still posts notifications; with this
        // unencoded href the notification opens xj_Adv2Activity instead.
        haveMsg.invoke(js, "p2", "main/cheku_app.htm", "p2");
        assertOpens(xj_Adv2Activity.class, opened(notifications().get(notifications().size() - 1)));
    }

    @Test
    public void flashSaleListIsEmptyWhenTheServerIsDown() {
        // With the server stopped the load fails, yet the adapter is still set, and empty, which
        // is what the wait below relies on.
        server.stop();
        Main_Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragement_three).getView().findViewById(R.id.lv_main);
        idleMainUntil(() -> list.getAdapter() != null, 10000);
        assertEquals(0, list.getCount());
    }

    /** An ordinary link, which the page's script prefixed with newtab: too, loads in the screen's web view. */
    private static void plainLinkLoads(Activity a) {
        WebView wv = (WebView) a.findViewById(R.id.wv_main);
        String link = MyCommon.getDjmMobileHost + "main/cheku_app.htm";
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "newtab:" + link);
        assertEquals(link, shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void webScreenShowsItsPageAndNewtabLinksOpenGoodsListAndSearch() {
        String href = MyCommon.getDjmMobileHost + "main/jiadian_app.htm";
        // The web screens read their title and page from the title and href extras.
        Intent in = new Intent().putExtra("title", "家用电器").putExtra("href", href);
        xj_NavActivity nav = Robolectric.buildActivity(xj_NavActivity.class, in).setup().get();
        assertEquals("家用电器", ((TextView) nav.findViewById(R.id.tv_title)).getText());
        WebView wv = (WebView) nav.findViewById(R.id.wv_main);
        assertEquals(href, shadowOf(wv).getLastLoadedUrl());
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // onPageStarted shows the loading indicator; onPageFinished hides it and then runs a
        // script in the page.
        client.onPageStarted(wv, href, null);
        assertEquals(View.VISIBLE, nav.findViewById(R.id.baseweb_loading_indicator).getVisibility());
        client.onPageFinished(wv, href);
        assertEquals(View.GONE, nav.findViewById(R.id.baseweb_loading_indicator).getVisibility());
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("javascript:"));

        // A newtab: link holding a bracketed list of quoted key/value pairs is read as a route:
        // detail opens the goods screen with id, list opens the class list with id, and search
        // opens search.
        client.shouldOverrideUrlLoading(wv, "newtab:[\"type\":\"detail\",\"id\":\"3\"]");
        Intent goods = shadowOf(nav).getNextStartedActivity();
        assertOpens(xj_GoodsActivity.class, goods);
        assertEquals("3", goods.getStringExtra("id"));
        client.shouldOverrideUrlLoading(wv, "newtab:[\"type\":\"list\",\"id\":\"1\"]");
        Intent list = shadowOf(nav).getNextStartedActivity();
        assertOpens(xj_ClassListActivity.class, list);
        assertEquals("1", list.getStringExtra("id"));
        // a WebView hands the link over with its non-ASCII text percent-encoded
        client.shouldOverrideUrlLoading(wv, "newtab:[\"type\":\"search\",\"key\":\"%E6%B5%B7%E5%B0%94\"]");
        Intent search = shadowOf(nav).getNextStartedActivity();
        assertOpens(xj_SearchTrueActivity.class, search);
        // The percent-encoded key is decoded before it becomes the word extra.
        assertEquals("海尔", search.getStringExtra("word"));
        plainLinkLoads(nav);
    }

    @Test
    public void advertBackClosesAndAdvert2BackOpensTheMainScreen() {
        Intent in = new Intent().putExtra("title", "家电馆").putExtra("href", MyCommon.getDjmMobileHost + "main/zhuanti_jd_app.htm");
        Activity adv = Robolectric.buildActivity(xj_AdvActivity.class, in).setup().get();
        plainLinkLoads(adv);
        // On xj_AdvActivity, ib_back only finishes the screen; on xj_Adv2Activity it also starts
        // Main_Activity.
        adv.findViewById(R.id.ib_back).performClick();
        assertTrue(adv.isFinishing());
        Activity adv2 = Robolectric.buildActivity(xj_Adv2Activity.class, in).setup().get();
        assertEquals("家电馆", ((TextView) adv2.findViewById(R.id.tv_title)).getText());
        plainLinkLoads(adv2);
        adv2.findViewById(R.id.ib_back).performClick();
        assertOpens(Main_Activity.class, shadowOf(adv2).getNextStartedActivity());
        assertTrue(adv2.isFinishing());
    }

    @Test
    public void polledMessageBecomesANotificationThatOpensPoints() throws Exception {
        // the app polls from its start, once a process; Robolectric keeps that process across tests,
        // so the notifications go to the context the first test's application started it with
        java.lang.reflect.Field started = MessageService.class.getDeclaredField("context");
        // The instance returned by getScreenManager keeps its starting context in a private field,
        // read by reflection; that context's NotificationManager is the one watched below.
        started.setAccessible(true);
        NotificationManager nm = (NotificationManager) ((Context) started.get(MessageService.getScreenManager(null)))
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // a test class in another sandbox (screenshots) started a poll of its own: stop it, or it may take the message
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The poll thread class is matched by name but must come from a different class
            // loader, which tells another sandbox's poller apart from this one's.
            if (t.getClass().getName().equals(MessageService.class.getName() + "$MessageThread") && t.getClass().getClassLoader() != MessageService.class.getClassLoader()) {
                java.lang.reflect.Field running = t.getClass().getDeclaredField("isRunning");
                running.setAccessible(true);
                // Clearing isRunning lets that loop end; join waits up to 5 seconds for its last
                // pass.
                running.setBoolean(t, false);
                t.join(5000); // its last pass still asks once
            }
        }
        // The server queues one message; the poller turns it into a notification that opens
        // xj_JiFenActivity, and the server marks the message as sent.
        server.load("message str=积分到账");
        idleMainUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 10000);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("积分到账", n.extras.getString(Notification.EXTRA_TITLE));
        assertOpens(xj_JiFenActivity.class, opened(n));
        assertEquals("1", server.all("message").get(0).get("sent"));
    }
}
