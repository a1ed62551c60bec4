/*
 * Robolectric tests of Main_Activity's five-tab shell: which fragment shows, how a tab highlights
 * itself, the login-gated records tab, the version check dialog and the exit on a second back
 * press. The five parallel arrays are indexed by tab number 0 to 4, so their entries must stay in
 * the same order. Login is simulated by writing FrontId into the FrontUser shared preferences,
 * either before start() or on the live activity. Asynchronous loads are awaited with
 * idleMainUntil, and server request counts show when a check has run.
 */
package com.dalmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.Main_Activity;
import com.dalmerel.jdq.User.xj_LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ShopTestBase {
    /**
     * Tab order shared by the arrays below; index 0 is home, and the highlight test relies on
     * every array following this order.
     */
    private static final int[] LAYOUTS = {R.id.one_layout, R.id.two_layout, R.id.three_layout, R.id.four_layout, R.id.five_layout};
    private static final int[] IMAGES = {R.id.one_image, R.id.two_image, R.id.three_image, R.id.four_image, R.id.five_image};
    private static final int[] TEXTS = {R.id.one_text, R.id.two_text, R.id.three_text, R.id.four_text, R.id.five_text};
    private static final int[] FRAGMENTS = {R.id.fragement_one, R.id.fragement_two, R.id.fragement_three, R.id.fragement_four, R.id.fragement_five};
    /**
     * Focused icon expected for each tab; unfocused icons are not checked.
     */
    private static final int[] FOCUS = {R.drawable.ic_home_focus, R.drawable.yugou_cur, R.drawable.haiqiang_cur, R.drawable.jilu_cur, R.drawable.ic_pcenter_focus};

    private Main_Activity start() {
        // Each call builds a separate activity; tests that call it twice get two instances that
        // share the preferences and the server.
        return Robolectric.buildActivity(Main_Activity.class).setup().get();
    }

    private static void login(Main_Activity main, String id) {
        // commit() writes synchronously, so the next click already reads the new id.
        main.getSharedPreferences("FrontUser", 0).edit().putString("FrontId", id).commit();
    }

    @Test
    public void homeTabShowsTheStandInsGoods() {
        Main_Activity main = start();
        // The main tag in the MyCommon singleton is 1 while the main activity runs;
        // backTwiceLeaves sees it set to 0 on exit.
        assertEquals("1", MyCommon.sharedInstance().get_main_tag());
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragement_one);
        ListView list = (ListView) home.getView().findViewById(R.id.lv_main);
        // Requires at least one row, not only an adapter, before building row 0.
        idleMainUntil(() -> list.getAdapter() != null && list.getCount() > 0, 20000);
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title_left);
        assertEquals("海尔三门冰箱 BCD-216", title.getText().toString());
        // Tabs 1 to 4 start hidden, so only the home fragment is shown.
        for (int i = 1; i < 5; i++) {
            assertTrue(main.getSupportFragmentManager().findFragmentById(FRAGMENTS[i]).isHidden());
        }
        assertFalse(home.isHidden());
    }

    @Test
    public void theOtherTabsLoadTheLoggedInUsersLists() {
        // Saved on the application before start(), so each fragment already finds the user on its
        // first load.
        RuntimeEnvironment.getApplication().getSharedPreferences("FrontUser", 0).edit().putString("FrontId", "1").commit();
        Main_Activity main = start();
        ListView flash = (ListView) fragmentView(main, R.id.fragement_three).findViewById(R.id.lv_main);
        Button name = (Button) fragmentView(main, R.id.fragement_five).findViewById(R.id.btn_denglu);
        View jilu = fragmentView(main, R.id.fragement_four);
        ListView priced = (ListView) fragmentView(main, R.id.fragment_jilu_left).findViewById(R.id.lv_main);
        ListView waiting = (ListView) fragmentView(main, R.id.fragment_jilu_right).findViewById(R.id.lv_main);
        // The four loads finish in any order, so all are awaited together; the expected counts and
        // name come from the server's data for user 1.
        idleMainUntil(() -> flash.getCount() == 4 && name.getText().toString().equals("张小明")
                && priced.getCount() == 1 && waiting.getCount() == 2, 20000);
        // Once logged in, the login button shows the user's name and is disabled.
        assertFalse(name.isEnabled());

        // the records tab switches between its two pages
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_jilu_right).isHidden());
        // The records tab starts on its left page; the right button swaps which of its two inner
        // fragments is hidden.
        jilu.findViewById(R.id.btn_right).performClick();
        // Runs the posted fragment transaction before visibility is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.fragment_jilu_right).isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_jilu_left).isHidden());
    }

    @Test
    public void updateCheckOffersANewerVersionOnly() {
        start();
        // The first start's check must reach the server before idling, otherwise the missing
        // dialog would show nothing.
        idleMainUntil(() -> server.requests("/app/get_version") == 1, 10000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With the same version on the server, no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Raising the server's version makes the second start's check show a dialog whose message
        // names the new version.
        server.setVersion("1.1");
        start();
        idleMainUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.1"));
    }

    private static View fragmentView(Main_Activity main, int id) {
        return main.getSupportFragmentManager().findFragmentById(id).getView();
    }

    @Test
    public void eachTabShowsItsFragmentAndHighlightsItself() {
        Main_Activity main = start();
        login(main, "1");
        // Visits tabs 1 to 4 and ends on 0, so the switch back to home is checked too; login comes
        // first because the records tab opens login when no user is stored.
        for (int tab : new int[] {1, 2, 3, 4, 0}) {
            main.findViewById(LAYOUTS[tab]).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int i = 0; i < 5; i++) {
                Fragment f = main.getSupportFragmentManager().findFragmentById(FRAGMENTS[i]);
                // Only the clicked tab's fragment is visible; the message names the tab and the
                // fragment when it fails.
                assertEquals("tab " + tab + " fragment " + i, i != tab, f.isHidden());
                int color = ((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor();
                // The selected label is red and the others gray.
                assertEquals(i == tab ? Color.RED : Color.GRAY, color);
            }
            ImageView icon = (ImageView) main.findViewById(IMAGES[tab]);
            assertEquals(FOCUS[tab], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void recordsTabWhileLoggedOutOpensLoginAndSelectsUserTab() {
        Main_Activity main = start();
        // Index 3, the records tab, clicked with no FrontId stored.
        main.findViewById(R.id.four_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(xj_LoginActivity.class.getName(), next.getComponent().getClassName());
        // Records stay hidden: the activity starts login and selects the user tab, index 4,
        // marking its label red.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragement_four).isHidden());
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.fragement_five).isHidden());
        assertEquals(Color.RED, ((TextView) main.findViewById(R.id.five_text)).getCurrentTextColor());
    }

    @Test
    public void backTwiceLeaves() {
        Main_Activity main = start();
        // The first press only shows a toast and keeps the activity; the second press finishes it
        // and sets the main tag back to 0.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals("0", MyCommon.sharedInstance().get_main_tag());
    }
}
