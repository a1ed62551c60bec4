/*
 * Tests keyword search and the category screens, all the way to a goods screen. Both goods lists
 * page by forty. moreGoods adds forty matching goods to the server, so the first page fills and a
 * second page of two follows. loadMoreTwice checks that a second tap during a load sends no second
 * request. tapRow clicks rows built by the adapter, so rows need not be on screen. The category
 * test also swaps a grid adapter's image loader through reflection, so a picture can arrive after
 * its row shows another group.
 */
package com.dalmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import com.dalmerel.common.AsyncImageTask;
import com.dalmerel.jdq.Home.GoClass.xj_ClassActivity;
import com.dalmerel.jdq.Home.GoClass.xj_ClassListActivity;
import com.dalmerel.jdq.Home.GoGoods.xj_GoodsActivity;
import com.dalmerel.jdq.Home.GoSearch.xj_SearchTopActivity;
import com.dalmerel.jdq.Home.GoSearch.xj_SearchTrueActivity;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search and categories (issue 5, jobs 3 and 4). */
@RunWith(RobolectricTestRunner.class)
public class SearchClassTest extends ShopTestBase {

    /** Taps the list's row and returns the screen it starts. */
    static Intent tapRow(Activity a, ListView list, int position) {
        // The clicked view is freshly built by the adapter, and position and id are both the row
        // index. getNextStartedActivity takes the intent off the queue.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    /** n more goods of class 4 whose titles hold 空调, so that searches and lists run past one page. */
    private void moreGoods(int n) {
        StringBuilder b = new StringBuilder();
        // Ids run from 100 to 100 + n − 1, all of seller 9084 and class 4, and each title holds 空调
        // followed by the index. With n = 40 the last id is 139.
        for (int i = 0; i < n; i++) b.append("goods id=").append(100 + i).append(" seller=9084 class=4 title=吸顶空调 ").append(i)
                .append(" price=¥|99 img=g").append(i).append(" colors=1:白色 specs=2:小\n");
        server.load(b.toString());
    }

    /** Taps Load More, and again while that page still loads: the second tap starts nothing. */
    private static void loadMoreTwice(Activity a) {
        // The second tap comes straight after the first, before the page started by the first can
        // finish.
        a.findViewById(R.id.btn_loadMore).performClick();
        a.findViewById(R.id.btn_loadMore).performClick();
    }

    /** Measures and lays out a detached list row, so that its grid holds its cells. */
    private static void layOut(View row) {
        // Width is fixed at 1000 and height left free, so the row takes its full height; the
        // layout then makes the GridView create its cell views.
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 1000, row.getMeasuredHeight());
    }

    @Test
    public void keywordOpensResultsPagedByFortyAndARowOpensTheGoods() {
        xj_SearchTopActivity top = Robolectric.buildActivity(xj_SearchTopActivity.class).setup().get();
        ((EditText) top.findViewById(R.id.et_word)).setText(" 空调 ");
        // The keyword, spaces and all, goes to the results screen in the started intent.
        top.findViewById(R.id.btn_search).performClick();
        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(xj_SearchTrueActivity.class.getName(), next.getComponent().getClassName());

        // Forty matches are added after the query but before the results load, so the first page
        // is full.
        moreGoods(40);
        xj_SearchTrueActivity results = Robolectric.buildActivity(xj_SearchTrueActivity.class, next).setup().get();
        ListView list = (ListView) results.findViewById(R.id.lv_main);
        View more = results.findViewById(R.id.ll_bottom);
        // Load More is shown only once the first page has come in.
        idleMainUntil(() -> list.getAdapter() != null && more.getVisibility() == View.VISIBLE, 10000);
        assertEquals(40, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("美的变频空调 1.5匹", text(row, R.id.title));
        assertEquals("¥3299", text(row, R.id.priceyuyue));

        loadMoreTwice(results);
        idleMainUntil(() -> more.getVisibility() == View.GONE, 10000);
        // The second page adds 2 rows, for 42, and Load More hides because nothing is left.
        assertEquals(42, list.getCount());
        // One second-page request despite the two taps.
        assertEquals(1, server.requests("/app/findbaobei/0/2"));
        // Row 1 passes goods id 4 to the next screen.
        assertEquals("4", tapRow(results, list, 1).getStringExtra("id"));
    }

    @Test
    public void categoriesShowGroupsOfTheChosenOneAndACellListsItsGoods() throws Exception {
        xj_ClassActivity cls = Robolectric.buildActivity(xj_ClassActivity.class).setup().get();
        ListView left = (ListView) cls.findViewById(R.id.listview_xml);
        ListView right = (ListView) cls.findViewById(R.id.listview_xml2);
        // The right list fills once the first category's groups have loaded.
        idleMainUntil(() -> right.getAdapter() != null, 10000);
        assertEquals(2, left.getCount());
        assertEquals("家电数码", text(left.getAdapter().getView(0, null, left), R.id.name));
        assertEquals("电脑数码", text(right.getAdapter().getView(1, null, right), R.id.name));

        // a row rebound to the next group while its old group's picture still loads: the late picture is dropped
        View row = right.getAdapter().getView(0, null, right);
        GridView cells = (GridView) row.findViewById(R.id.gridview_item);
        AsyncImageTask.ImageCallback[] late = new AsyncImageTask.ImageCallback[1];
        // The grid's adapter is an xj_ClassActivity.MyListAdapter. Its private imageTask is
        // replaced by a loader that never answers and only keeps the callback, so a picture can be
        // delivered late by hand.
        Field task = xj_ClassActivity.MyListAdapter.class.getDeclaredField("imageTask");
        task.setAccessible(true);
        task.set(cells.getAdapter(), new AsyncImageTask() {
            @Override
            public Drawable loadImage(int position, String url, ImageCallback cb) {
                late[0] = cb;
                return null;
            }
        });
        // Laying out creates the cells and asks the replaced loader for group 0's picture.
        layOut(row);
        // The same row view is rebound to group 1 and laid out again.
        right.getAdapter().getView(1, row, right);
        layOut(row);
        Drawable old = new ColorDrawable(Color.RED);
        // The held callback now delivers a picture for cell 0, and the cell must not show it.
        late[0].imageLoaded(old, 0);
        assertNotSame(old, ((ImageView) cells.getChildAt(0).findViewById(R.id.ItemImage)).getDrawable());

        // Choosing the second category reloads the right list with that category's groups.
        left.performItemClick(left.getChildAt(1), 1, 1);
        idleMainUntil(() -> text(right.getAdapter().getView(0, null, right), R.id.name).equals("汽车用品"), 10000);
        View group = right.getAdapter().getView(1, null, right);
        GridView grid = (GridView) group.findViewById(R.id.gridview_item);
        assertEquals("建材家居", text(grid.getAdapter().getView(0, null, grid), R.id.ItemText));
        idleMainUntil(() -> HomeTest.loaded(right.getChildAt(1), R.id.ItemImage), 10000);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent next = shadowOf(cls).getNextStartedActivity();
        assertEquals(xj_ClassListActivity.class.getName(), next.getComponent().getClassName());
        // The tapped cell passes category id 4 to the goods list, the class that moreGoods uses.
        assertEquals("4", next.getStringExtra("id"));

        moreGoods(40);
        xj_ClassListActivity goods = Robolectric.buildActivity(xj_ClassListActivity.class, next).setup().get();
        ListView list = (ListView) goods.findViewById(R.id.lv_main);
        View more = goods.findViewById(R.id.ll_bottom);
        idleMainUntil(() -> list.getAdapter() != null && more.getVisibility() == View.VISIBLE, 10000);
        assertEquals("九牧恒温花洒套装", text(list.getAdapter().getView(0, null, list), R.id.title));
        loadMoreTwice(goods);
        idleMainUntil(() -> more.getVisibility() == View.GONE, 10000);
        // One more page takes the list from 40 to 42 rows.
        assertEquals(42, list.getCount());
        assertEquals(1, server.requests("/app/listtwo_new/4/2"));
        // Row 41 is the last row, the goods with id 100 + 39 = 139.
        Intent it = tapRow(goods, list, 41);
        assertEquals(xj_GoodsActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("139", it.getStringExtra("id"));
    }
}
