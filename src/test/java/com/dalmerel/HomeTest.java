/*
 * Robolectric tests of the home fragment inside Main_Activity. home() starts the activity and
 * waits until the main list has an adapter, and each test then reads views by id or clicks them.
 * tap() clicks a view and returns the next intent the activity started, and assertOpens checks
 * that intent's target class and, when a key is given, one string extra. loaded() and pull() are
 * package-level helpers that other tests can reuse. The refresh test changes the index data
 * through server before pulling, then counts index requests to show that the pull fetched again.
 */
package com.dalmerel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.dalmerel.common.MyCommon;
import com.dalmerel.common.SlideShowView;
import com.dalmerel.jdq.Home.GoClass.xj_ClassActivity;
import com.dalmerel.jdq.Home.GoGoods.xj_GoodsActivity;
import com.dalmerel.jdq.Home.GoOther.xj_NavActivity;
import com.dalmerel.jdq.Home.GoSearch.xj_SearchTopActivity;
import com.dalmerel.jdq.Home.GoSearch.xj_SearchTrueActivity;
import com.dalmerel.jdq.Home.GoXiaoXi.xj_XiaoXiTopActivity;
import com.dalmerel.jdq.Main_Activity;
import com.dalmerel.jdq.User.xj_LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home tab (issue 5, jobs 1 and 2): what the index call fills, pull to refresh, and where each tap leads. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ShopTestBase {
    /**
     * Set by home(); tap() reads started intents from this activity, so home() must run first in
     * each test.
     */
    private Main_Activity main;

    private View home() {
        // setup() runs create, start and resume, so the home fragment and its view exist when they
        // are looked up below.
        main = Robolectric.buildActivity(Main_Activity.class).setup().get();
        View home = main.getSupportFragmentManager().findFragmentById(R.id.fragement_one).getView();
        ListView list = (ListView) home.findViewById(R.id.lv_main);
        // Waits up to 20 s on the main looper until the list has an adapter, the sign that the
        // index reply was applied; every later lookup in the tests assumes this.
        idleMainUntil(() -> list.getAdapter() != null, 20000);
        return home;
    }

    private static ViewPager slides(View home) {
        // The pager is taken as the first child of SlideShowView, so the cast depends on that
        // child order.
        return (ViewPager) ((SlideShowView) home.findViewById(R.id.slideshowView)).getChildAt(0);
    }

    /** The image view shows a loaded picture, no longer the placeholder (R.drawable.logo). */
    static boolean loaded(View parent, int id) {
        Drawable d = ((ImageView) parent.findViewById(id)).getDrawable();
        // A null drawable, or one built from R.drawable.logo, counts as not loaded; a drawable
        // with no resource origin counts as loaded.
        return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.logo;
    }

    /** Drags down across the whole view, as a finger pulling to refresh. */
    static void pull(View swipe) {
        // All synthetic events share the one time t for down time and event time.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        // Moves in 20-pixel steps from y=5 to twice the view's height; a height of 800 gives moves
        // at 5, 25, and so on up to 1585, far enough for the drag to pass the refresh distance.
        for (int y = 5; y < swipe.getHeight() * 2; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        // The up event ends the gesture, and only then does the refresh layout decide whether to
        // refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, swipe.getHeight() * 2, 0));
    }

    private Intent tap(View home, int id) {
        home.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the start
        // caused by its own click.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Class<? extends Activity> screen, String key, String value, Intent it) {
        assertEquals(screen.getName(), it.getComponent().getClassName());
        // A null key skips the extra check, for screens that are opened without arguments.
        if (key != null) assertEquals(value, it.getStringExtra(key));
    }

    @Test
    public void indexFillsSlidesPreOrderBrandsAndTopicsAndPullReloads() {
        View home = home();
        // The slides fill apart from the list adapter, so they need a wait of their own.
        idleMainUntil(() -> slides(home).getAdapter() != null, 10000);
        // The initial index data yields three slides.
        assertEquals(3, slides(home).getAdapter().getCount());
        assertEquals("空调预购", ((TextView) home.findViewById(R.id.tv_yugou_h1)).getText().toString());
        assertEquals("先订先得", ((TextView) home.findViewById(R.id.tv_yugou_h2)).getText().toString());
        idleMainUntil(() -> loaded(home, R.id.iv_pinpaizhida_24) && loaded(home, R.id.iv_zhuanti_5), 10000);

        // Gives the server one more adv row before the pull, so only a real refetch can bring the
        // slide count from three to four.
        server.load("adv img=adv4 link=main/cheku_app.htm title=汽车节");
        pull(home.findViewById(R.id.swipe_container));
        idleMainUntil(() -> slides(home).getAdapter().getCount() == 4, 15000);
        // One request at start plus one from the pull; any extra fetch would raise this count.
        assertEquals(2, server.requests("/app/get_index_data_new"));
    }

    @Test
    public void tapsOpenGoodsSearchWebCategoriesMessagesAndSearchBox() {
        View home = home();
        ListView list = (ListView) home.findViewById(R.id.lv_main);
        // Builds row 1 straight from the adapter, so the test does not depend on the list's layout
        // or scrolling.
        View row = list.getAdapter().getView(1, null, list);
        assertOpens(xj_GoodsActivity.class, "id", "4", tap(row, R.id.rl_right));
        // Waits until the pre-order header has text, which means that block was filled from the
        // index reply, before tapping it.
        idleMainUntil(() -> ((TextView) home.findViewById(R.id.tv_yugou_h1)).length() > 0, 10000);
        assertOpens(xj_GoodsActivity.class, "id", "2", tap(home, R.id.rl_yugou));
        // Brand tiles open the search result screen with the brand word as the word extra.
        assertOpens(xj_SearchTrueActivity.class, "word", "海尔", tap(home, R.id.iv_pinpaizhida_1));
        assertOpens(xj_SearchTrueActivity.class, "word", "西门子", tap(home, R.id.iv_pinpaizhida_24));
        Intent nav = tap(home, R.id.ll_nav_3);
        // Nav and topic links form href by putting MyCommon.getDjmMobileHost in front of the
        // relative link from the data, and pass the title as well.
        assertOpens(xj_NavActivity.class, "href", MyCommon.getDjmMobileHost + "main/cheku_app.htm", nav);
        assertEquals("汽车", nav.getStringExtra("title"));
        Intent topic = tap(home, R.id.iv_zhuanti_2);
        assertOpens(xj_NavActivity.class, "href", MyCommon.getDjmMobileHost + "main/zhuanti_pc_app.htm", topic);
        assertEquals("数码馆", topic.getStringExtra("title"));
        assertOpens(xj_ClassActivity.class, null, null, tap(home, R.id.ll_lanmu));
        assertOpens(xj_SearchTopActivity.class, null, null, tap(home, R.id.et_word));
        // With no FrontId in the FrontUser preferences the message entry leads to login; once
        // FrontId is saved the same view opens messages, so login is checked at click time.
        assertOpens(xj_LoginActivity.class, null, null, tap(home, R.id.ll_xiaoxi));
        main.getSharedPreferences("FrontUser", 0).edit().putString("FrontId", "1").commit();
        assertOpens(xj_XiaoXiTopActivity.class, null, null, tap(home, R.id.ll_xiaoxi));
    }
}
