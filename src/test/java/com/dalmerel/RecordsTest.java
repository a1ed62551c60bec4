/*
 * Exercises the records tab of the main screen: the priced list in one fragment, the waiting list
 * in another, and the new-bid screen opened from a rejected bid. start logs in and builds the main
 * screen into main, and page and list read fragments from it, so start must run first. Login
 * changes are announced by broadcastLogin, and each test then waits for the lists to reload.
 * Results are checked both on screen and on the server through PreOrderTest's shared helpers, with
 * server.find making the server refuse one step at a time.
 */
package com.dalmerel;

import static com.dalmerel.OrderTest.offline;
import static com.dalmerel.PreOrderTest.closes;
import static com.dalmerel.PreOrderTest.confirm;
import static com.dalmerel.PreOrderTest.get;
import static com.dalmerel.PreOrderTest.item;
import static com.dalmerel.PreOrderTest.row;
import static com.dalmerel.PreOrderTest.toasts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import com.dalmerel.jdq.JiLu.LeftPartGo.xj_InfoSubmitActivity;
import com.dalmerel.jdq.JiLu.xj_JiLuUpdatePriceActivity;
import com.dalmerel.jdq.Main_Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Records tab: priced list (xj_JiLuLeftFragment), waiting list (xj_JiLuRightFragment), new bid. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends ShopTestBase {

    /**
     * Set by start; page and list read fragments from it.
     */
    private Main_Activity main;

    private View page(int id) {
        return main.getSupportFragmentManager().findFragmentById(id).getView();
    }

    private ListView list(int id) {
        return (ListView) page(id).findViewById(R.id.lv_main);
    }

    /**
     * login runs before the screen is built, so the screen starts as that user, or logged out for
     * an empty one.
     */
    private Main_Activity start(String user) {
        login(user);
        main = Robolectric.buildActivity(Main_Activity.class).setup().visible().get();
        return main;
    }

    /** What login and logout broadcast to the records tab. */
    private void broadcastLogin() {
        // Both actions are sent together; the test's next wait lets the posted broadcasts run.
        main.sendBroadcast(new Intent("submit_ok"));
        main.sendBroadcast(new Intent("JiLuRight_XiuGai"));
    }

    private void pullDown(View v) {
        // Every event shares the down time t, and each move's event time is t plus its y, so the
        // gesture spans 500 ms.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves run from y 30 to 390 in steps of 20, which is 19 events. The finger then lifts at
        // 400, a drag of 390 px from the touch at 10.
        for (int y = 30; y <= 400; y += 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void bothPagesFollowLoginLogoutAndPullToRefresh() {
        // An empty user starts the screen logged out: the list has no adapter and the bottom bar
        // is gone.
        start("");
        ListView priced = list(R.id.fragment_jilu_left), waiting = list(R.id.fragment_jilu_right);
        assertEquals(null, priced.getAdapter());
        assertEquals(View.GONE, page(R.id.fragment_jilu_left).findViewById(R.id.rl_bottom).getVisibility());

        login("2");
        broadcastLogin();
        // User 2 has two priced sections and nothing waiting.
        idleMainUntil(() -> priced.getCount() == 2 && waiting.getCount() == 0, 10000);
        assertEquals(View.VISIBLE, page(R.id.fragment_jilu_left).findViewById(R.id.rl_bottom).getVisibility());
        item(priced, 0, 0).findViewById(R.id.cb_btn_item).performClick(); // sent for the user now logged in
        // checked() asks the server for user 2's submitted products.
        idleMainUntil(() -> checked().contains("海尔"), 10000);

        login("");
        broadcastLogin();
        // Logging out drops both adapters and their rows.
        idleMainUntil(() -> priced.getAdapter() == null && waiting.getAdapter() == null, 10000);
        assertEquals(0, priced.getChildCount() + waiting.getChildCount());

        // pull to refresh, logged in as user 1
        login("1");
        // User 1 is set without a broadcast, so only the pull refresh can load the new user's
        // list; the tab is opened first so the fragment is shown.
        main.findViewById(R.id.four_layout).performClick();
        shadowOf(main.getMainLooper()).idle();
        pullDown(page(R.id.fragment_jilu_left).findViewById(R.id.swipe_container));
        idleMainUntil(() -> priced.getCount() == 1, 15000);
    }

    @Test
    public void waitingListEditsDeletesAndRebidsARejectedBid() throws Exception {
        start("1");
        ListView waiting = list(R.id.fragment_jilu_right);
        // User 1 waits on two sections: one seller with a waiting bid and a rejected bid, and one
        // entry with no released price.
        idleMainUntil(() -> waiting.getCount() == 2, 10000);
        assertEquals("等待同意", text(item(waiting, 0, 0), R.id.tv_waitprice));
        View rejected = item(waiting, 0, 1);
        assertEquals("已被拒绝", text(rejected, R.id.tv_waitprice));
        // Only the rejected bid shows btn_xg, the button that leads to a new bid.
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.btn_xg).getVisibility());
        assertEquals("等待释放价格", text(item(waiting, 1, 0), R.id.tv_price));
        main.findViewById(R.id.four_layout).performClick();
        // Opening the tab and its right page lays the list out, so on-screen rows exist to check.
        page(R.id.fragement_four).findViewById(R.id.btn_right).performClick();
        shadowOf(main.getMainLooper()).idle();
        ViewGroup shown = (ViewGroup) waiting.getChildAt(0).findViewById(R.id.lv_item);
        assertEquals(View.GONE, shown.getChildAt(0).findViewById(R.id.btn_xg).getVisibility()); // rows are reused

        Button edit = (Button) row(waiting, 1).findViewById(R.id.btn_edit);
        server.find("line", "guid", "w2").put("state", ""); // refused: the edit says it failed
        edit.performClick();
        item(waiting, 1, 0).findViewById(R.id.btn_jia).performClick();
        // Ending the edit while the server refuses shows the failure toast.
        toasts("修改失败！", edit::performClick);
        server.find("line", "guid", "w2").put("state", "wait");
        edit.performClick();
        item(waiting, 1, 0).findViewById(R.id.btn_jia).performClick();
        // With the state back to wait, this edit saves w2 with a count of 2.
        edit.performClick();
        idleMainUntil(() -> get("app/get_jilu_price_wait?userid=1").contains("\"guid\":\"w2\",\"number\":\"2\""), 10000);

        // Deleting section 0's waiting bid reorders the list, so the rejected bid becomes item 0
        // of section 1.
        item(waiting, 0, 0).findViewById(R.id.btn_del).performClick();
        confirm();
        idleMainUntil(() -> text(item(waiting, 1, 0), R.id.tv_waitprice).equals("已被拒绝"), 10000); // y1 now after y2

        // 修改 opens the new-bid screen; its price goes to the seller and the list reloads on return
        item(waiting, 1, 0).findViewById(R.id.btn_xg).performClick();
        // The bid screen is started for a result; its intent is taken here and the screen is built
        // by hand.
        Intent bid = shadowOf(main).getNextStartedActivityForResult().intent;
        xj_JiLuUpdatePriceActivity up = Robolectric.buildActivity(xj_JiLuUpdatePriceActivity.class, bid).setup().get();
        // The screen shows a listed price of 6999 before the bar sets the bid to 5500.
        assertEquals("6999", text(up.getWindow().getDecorView(), R.id.tv_priceyuyue));
        ((SeekBar) up.findViewById(R.id.sb_bar)).setProgress(5500);
        Button ok = (Button) up.findViewById(R.id.btn_queding);
        offline(); // no network, then a refusal: each time the dialog closes and the screen says it failed
        toasts("修改失败！", ok::performClick);
        closes();
        // Points requests back at the server's port, undoing offline.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        server.find("line", "guid", "w3").put("state", "");
        toasts("修改失败！", ok::performClick);
        closes();
        server.find("line", "guid", "w3").put("state", "wait");
        ok.performClick();
        idleMainUntil(up::isFinishing, 10000);
        // Delivers result code 0 (Activity.RESULT_CANCELED) with no data. The reload that follows
        // shows the list does not need an OK result.
        shadowOf(main).receiveResult(bid, 0, null);
        idleMainUntil(() -> text(item(waiting, 1, 0), R.id.tv_waitprice).equals("等待同意"), 10000);
        // The new bid is waiting again, at 5500.
        assertEquals("您出价：5500", text(item(waiting, 1, 0), R.id.tv_price));
    }

    private String checked() {
        // Submitted products of user 2 with an empty areaid; the data array lists the checked
        // goods.
        return get("app/get_submit_product?userid=2&areaid=");
    }

    @Test
    public void pricedListKeepsTotalAndCheckedSetAndDeletes() {
        start("2");
        View left = page(R.id.fragment_jilu_left);
        ListView priced = list(R.id.fragment_jilu_left);
        idleMainUntil(() -> priced.getCount() == 2, 10000);
        CheckBox all = (CheckBox) left.findViewById(R.id.cb_btn_all);

        item(priced, 0, 0).findViewById(R.id.cb_btn_item).performClick(); // 海尔 2899 x1
        assertEquals("2899", text(left, R.id.tv_all_money));
        idleMainUntil(() -> checked().contains("海尔") && !checked().contains("华为"), 10000);
        row(priced, 1).findViewById(R.id.cb_btn_top).performClick(); // 华为 1899 x2
        // Checking section 1 adds 1899 × 2, so 2899 + 3798 = 6697, and with every item checked the
        // all box turns on.
        assertEquals("6697", text(left, R.id.tv_all_money));
        assertTrue(all.isChecked());
        all.performClick();
        // Unchecking all clears the total and the server's set, whose reply still carries jifen 50
        // at rate 0.1.
        assertEquals("0", text(left, R.id.tv_all_money));
        idleMainUntil(() -> checked().equals("{\"data\":[],\"jifen\":\"50\",\"jifen_rate\":\"0.1\"}"), 10000);
        all.performClick();
        idleMainUntil(() -> checked().contains("海尔") && checked().contains("华为"), 10000);

        // a refused delete closes its dialog; a deleted item leaves the list, the selection and the total
        server.find("line", "guid", "c3").put("state", "");
        item(priced, 0, 0).findViewById(R.id.btn_del).performClick();
        confirm();
        // The refused delete still closes its dialog.
        closes();
        server.find("line", "guid", "c3").put("state", "ok");
        item(priced, 0, 0).findViewById(R.id.btn_del).performClick();
        confirm();
        idleMainUntil(() -> priced.getCount() == 1, 10000);
        // 6697 − 2899 = 3798 once the deleted 海尔 item leaves the total.
        assertEquals("3798", text(left, R.id.tv_all_money));

        left.findViewById(R.id.btn_tijiao).performClick();
        // Submit on the priced page opens the order screen.
        assertEquals(xj_InfoSubmitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
