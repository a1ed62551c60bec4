/*
 * Drives XListView with synthetic touch sequences and footer clicks while recording which listener
 * callbacks fire. It checks that a long enough header pull calls onRefresh once until stopRefresh.
 * It also checks that the footer calls onLoadMore only while pull-load is enabled.
 */
package com.obvevex.jiadian.util.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    @Test
    public void pullingTheHeaderRefreshesAndTheFooterLoadsMore() {
        XListView list = new XListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        List<String> calls = new ArrayList<>();
        list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
                calls.add("refresh");
            }

            public void onLoadMore() {
                calls.add("more");
            }
        });
        // The header occupies position 0, so the adapter's items start at position 1.
        assertEquals("a", list.getItemAtPosition(1)); // position 0 is the header

        // A 20-pixel pull is too short to refresh, while 300 pixels is enough.
        drag(list, 20); // a short pull springs back
        drag(list, 300);
        assertEquals(List.of("refresh"), calls);
        drag(list, 300); // no second refresh until stopRefresh
        list.stopRefresh();
        drag(list, 300);
        assertEquals(List.of("refresh", "refresh"), calls);

        // Position 3 is the footer: header 0, the two items at 1 and 2, then the footer. The test
        // clicks the footer row's first child.
        View footer = ((ViewGroup) list.getAdapter().getView(3, null, list)).getChildAt(0); // the last row
        footer.performClick();
        assertEquals("more", calls.get(2));
        list.stopLoadMore();
        // Once pull-load is disabled, clicking the footer no longer calls onLoadMore, so the calls
        // stay at three.
        list.setPullLoadEnable(false);
        footer.performClick();
        assertEquals(3, calls.size());
    }

    /**
     * Sends down, move and up at x 10 at times 0, 10 and 20. The move and up events are dy pixels
     * below the down point.
     */
    private static void drag(XListView list, float dy) {
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
    }
}
