/*
 * Robolectric tests for the goods screen, the pre-order screen and the flash-sale bid screen, run
 * against ShopTestBase's server. The assertions read the server's stored rows (view, fav, line,
 * goods) and its request counts. The helpers tap a button and return the Intent it started, click
 * a chip by label in a colour or spec row, and open a buy screen once its price has loaded. Each
 * test logs in or stays logged out, drives the screen and waits with idleMainUntil for the
 * server's side effect. It then checks the stored rows and the next started activity.
 */
package com.dalmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dalmerel.common.SlideShowView_Goods;
import com.dalmerel.jdq.Home.GoGoods.xj_GoodsActivity;
import com.dalmerel.jdq.Home.GoGoods.xj_GoodsCanShuActivity;
import com.dalmerel.jdq.Home.GoGoods.xj_GoodsDetailBuyActivity;
import com.dalmerel.jdq.Home.GoGoods.xj_GoodsXiangQingActivity;
import com.dalmerel.jdq.Home.GoGoods.xj_KeFuActivity;
import com.dalmerel.jdq.Home.GoGoods.xj_QiangGouPriceActivity;
import com.dalmerel.jdq.User.xj_LoginActivity;
import com.dalmerel.jdq.YuGou.xj_YuGouInfoActivity;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Goods screen, pre-order and flash-sale bid (issue 5, jobs 5 and 6). */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest extends ShopTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the Intent the click started, or null if it started none; reading it also removes it
     * from the shadow's queue.
     */
    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** The chip with this label in a chip row (rl_ys2 / rl_gg2). */
    private static void chip(Activity a, int row, String label) {
        // The row's first child holds the chips; each chip whose label matches is clicked.
        ViewGroup chips = (ViewGroup) ((ViewGroup) a.findViewById(row)).getChildAt(0);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (((TextView) chips.getChildAt(i)).getText().toString().equals(label)) chips.getChildAt(i).performClick();
        }
    }

    private xj_GoodsDetailBuyActivity buy(String goodsId) {
        xj_GoodsDetailBuyActivity buy = Robolectric.buildActivity(xj_GoodsDetailBuyActivity.class,
                new Intent().putExtra("goodsId", goodsId)).setup().get();
        // tv_priceyuyue is filled only after the goods load returns, so a non-empty price means
        // the screen is ready.
        idleMainUntil(() -> text(buy, R.id.tv_priceyuyue).length() > 0, 10000);
        return buy;
    }

    private Map<String, String> lastLine() {
        // The most recent line row, which is the latest pre-order or bid the server stored.
        List<Map<String, String>> lines = server.all("line");
        return lines.get(lines.size() - 1);
    }

    @Test
    public void goodsShowsFlashSaleNoteRecordsViewStoresFavouriteAndRefreshes() {
        login("1");
        xj_GoodsActivity goods = Robolectric.buildActivity(xj_GoodsActivity.class, new Intent().putExtra("id", "2")).setup().get();
        idleMainUntil(() -> text(goods, R.id.tv_title).equals("美的变频空调 1.5匹"), 10000);
        assertEquals("¥3299", text(goods, R.id.tv_priceyuyue));
        assertEquals("此商品在做嗨抢活动，请给出您理想的价格来购买", text(goods, R.id.tv_yugou));
        // The flash-sale note is shown on a red background.
        assertEquals(Color.RED, ((ColorDrawable) goods.findViewById(R.id.tv_yugou).getBackground()).getColor());
        ViewPager images = (ViewPager) ((SlideShowView_Goods) goods.findViewById(R.id.slideshowView)).getChildAt(0);
        assertEquals(2, images.getAdapter().getCount());
        // The wait ends when the view table has four rows; the last one must name goods 2.
        idleMainUntil(() -> server.all("view").size() == 4, 10000);
        assertEquals("2", server.all("view").get(3).get("goods"));

        goods.findViewById(R.id.btn_shoucang).performClick();
        // The favourite request is asynchronous; the success toast marks its end before the fav
        // rows are read.
        idleMainUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        List<Map<String, String>> favs = server.all("fav");
        assertEquals("1", favs.get(favs.size() - 1).get("user"));
        assertEquals("2", favs.get(favs.size() - 1).get("goods"));

        assertOpens(xj_GoodsCanShuActivity.class, tap(goods, R.id.btn_canshu));
        assertOpens(xj_GoodsXiangQingActivity.class, tap(goods, R.id.btn_xiangqing));
        assertOpens(xj_KeFuActivity.class, tap(goods, R.id.btn_kefu));
        Intent next = tap(goods, R.id.btn_ljyg);
        assertOpens(xj_GoodsDetailBuyActivity.class, next);
        assertEquals("2", next.getStringExtra("goodsId"));

        // Pulling the swipe container reloads the goods, which shows up as a second get_goods_info
        // request.
        HomeTest.pull(goods.findViewById(R.id.swipe_container));
        idleMainUntil(() -> server.requests("/app/get_goods_info") == 2, 15000);
    }

    @Test
    public void loggedOutGoodsAsksToLogInForFavouriteAndBuy() {
        xj_GoodsActivity goods = Robolectric.buildActivity(xj_GoodsActivity.class, new Intent().putExtra("id", "1")).setup().get();
        // Goods 1 shows the pre-order note instead of the flash-sale one.
        idleMainUntil(() -> text(goods, R.id.tv_yugou).equals("预购后2日返回可购买价格"), 10000);
        goods.findViewById(R.id.btn_shoucang).performClick();
        assertEquals("请先登陆！", ShadowToast.getTextOfLatestToast());
        // While logged out, btn_ljyg on the buy screen opens login, and no view record request is
        // sent.
        assertOpens(xj_LoginActivity.class, tap(buy("1"), R.id.btn_ljyg));
        assertEquals(0, server.requests("/home/liulanadd_app"));
    }

    @Test
    public void preOrderNeedsColourAndSpecThenStoresTheLine() {
        login("1");
        xj_GoodsDetailBuyActivity buy = buy("1");
        // Validation goes colour first, then spec; each missing choice gives a toast and sends no
        // request.
        buy.findViewById(R.id.btn_ljyg).performClick();
        assertEquals("选择颜色！", ShadowToast.getTextOfLatestToast());
        chip(buy, R.id.rl_ys2, "银色");
        buy.findViewById(R.id.btn_ljyg).performClick();
        assertEquals("选择规格！", ShadowToast.getTextOfLatestToast());
        chip(buy, R.id.rl_gg2, "258升");
        // Two plus clicks and one minus from 1 leave 2.
        for (int id : new int[] {R.id.btn_jia, R.id.btn_jia, R.id.btn_jian}) buy.findViewById(id).performClick();
        assertEquals("2", text(buy, R.id.et_number));

        buy.findViewById(R.id.btn_ljyg).performClick();
        // First waits for the request, then for the screen the reply opens.
        idleMainUntil(() -> server.requests("/user/yuyueaddapp") == 1, 10000);
        idleMainUntil(() -> shadowOf(buy).peekNextStartedActivity() != null, 10000);
        assertOpens(xj_YuGouInfoActivity.class, shadowOf(buy).getNextStartedActivity());
        Map<String, String> line = lastLine();
        // The stored line carries the goods, the ids of the chosen colour and spec chips, the
        // count and the state pre.
        assertEquals("1 102 152 2 pre", line.get("goods") + " " + line.get("color") + " " + line.get("spec") + " "
                + line.get("number") + " " + line.get("state"));
    }

    @Test
    public void flashSaleGoodsTakesABidFromSeekBarAndButtons() {
        login("1");
        xj_GoodsDetailBuyActivity buy = buy("2");
        chip(buy, R.id.rl_ys2, "白色");
        chip(buy, R.id.rl_gg2, "2匹");
        // For flash-sale goods, btn_ljyg opens the bid screen instead of storing a line.
        Intent next = tap(buy, R.id.btn_ljyg);
        assertOpens(xj_QiangGouPriceActivity.class, next);

        // The bid screen is built from that Intent, so it gets the same extras.
        xj_QiangGouPriceActivity bid = Robolectric.buildActivity(xj_QiangGouPriceActivity.class, next).setup().get();
        idleMainUntil(() -> text(bid, R.id.tv_pricenow).equals("3299"), 10000);
        ((SeekBar) bid.findViewById(R.id.sb_bar)).setProgress(3000);
        assertEquals("3000", text(bid, R.id.tv_pricenow));
        bid.findViewById(R.id.btn_jian).performClick();
        bid.findViewById(R.id.btn_jian).performClick();
        bid.findViewById(R.id.btn_jia).performClick();
        assertEquals("2999", text(bid, R.id.tv_pricenow));
        bid.findViewById(R.id.btn_qd).performClick();
        idleMainUntil(() -> shadowOf(bid).peekNextStartedActivity() != null, 10000);
        assertOpens(xj_YuGouInfoActivity.class, shadowOf(bid).getNextStartedActivity());
        Map<String, String> line = lastLine();
        assertEquals("2 201 252 2999 qianggou", line.get("goods") + " " + line.get("color") + " " + line.get("spec") + " "
                + line.get("price_client") + " " + line.get("tag"));

        // back on the bid screen, a lower second bid sends its own price
        bid.findViewById(R.id.btn_jian).performClick();
        // 2999 - 1 = 2998, stored as a new line with its own price.
        bid.findViewById(R.id.btn_qd).performClick();
        idleMainUntil(() -> shadowOf(bid).peekNextStartedActivity() != null, 10000);
        assertEquals("2998 qianggou", lastLine().get("price_client") + " " + lastLine().get("tag"));
    }

    /** Waits until no worker thread of the goods screens runs any more, then runs what they posted. */
    private static void workersDone() {
        // Matching by package prefix counts every class in the goods screens' package, nested ones
        // included, on any thread.
        idleMainUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().startsWith(xj_GoodsActivity.class.getPackage().getName())), 10000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closedGoodsScreenIgnoresItsLoadAndGoneGoodsLeavesBuyAndBidSayingLoadFailed() {
        login("1");
        Robolectric.buildActivity(xj_GoodsActivity.class, new Intent().putExtra("id", "2")).create().destroy(); // closed before its load returns
        workersDone();
        // Exactly one load went out, and its result running on the destroyed screen must not fail
        // the test.
        assertEquals(1, server.requests("/app/get_goods_info"));

        // Removing goods 2 from the server makes the following loads of it fail.
        server.all("goods").removeIf(g -> g.get("id").equals("2"));
        xj_QiangGouPriceActivity bid = Robolectric.buildActivity(xj_QiangGouPriceActivity.class,
                new Intent().putExtra("goodsId", "2").putExtra("sendStr", "<root><price_client>0.00</price_client></root>")).setup().get();
        workersDone();
        assertEquals("加载失败！", ShadowToast.getTextOfLatestToast());
        // Minus, plus and confirm are tapped after the failed load and must not throw.
        for (int id : new int[] {R.id.btn_jian, R.id.btn_jia, R.id.btn_qd}) bid.findViewById(id).performClick();
        xj_GoodsDetailBuyActivity buy = Robolectric.buildActivity(xj_GoodsDetailBuyActivity.class,
                new Intent().putExtra("goodsId", "2")).setup().get();
        workersDone();
        buy.findViewById(R.id.btn_ljyg).performClick();
        // After a failed load, btn_ljyg opens no screen and sends no pre-order request.
        assertNull(shadowOf(buy).getNextStartedActivity());
        assertEquals(0, server.requests("/user/yuyueaddapp"));
    }
}
