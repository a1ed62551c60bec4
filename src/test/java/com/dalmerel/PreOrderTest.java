/*
 * Covers the pre-order form on the main screen's second fragment, and the pre-order list screen,
 * where bids are edited, deleted and submitted. The static helpers here are shared with OrderTest
 * and RecordsTest. get queries the server through the app's own client, row and item build list
 * rows through adapters, and confirm, closes and toasts wait on dialogs and toasts that the
 * screens show on the main looper. Each step's result is read back from the server, and
 * server.find lets a test make the server refuse a line by clearing its state.
 */
package com.dalmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.Main_Activity;
import com.dalmerel.jdq.User.xj_LoginActivity;
import com.dalmerel.jdq.YuGou.xj_YuGouInfoActivity;
import com.dalmerel.jdq.YuGou.xj_YuGouOkActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pre-order tab (xj_YuGouFragment) and the pre-order list (xj_YuGouInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class PreOrderTest extends ShopTestBase {

    /** A reply of the stand-in, asked the way the app asks. */
    static String get(String path) {
        // Uses the app's own client and host, so the reply is what the app itself would receive.
        return MyCommon.sharedInstance().sendGet_Str(MyCommon.getDjmHost + path);
    }

    /** Row i of a list, built by its adapter; in a row of sections, item j of section i. */
    static View row(ListView list, int i) {
        // Builds a new row on each call, with no view to reuse. Clicks on it run the listeners the
        // adapter set, even though the row is never on screen.
        return list.getAdapter().getView(i, null, list);
    }

    static View item(ListView list, int i, int j) {
        // Item j comes from the nested lv_item list of section row i, which is itself freshly
        // built.
        return row((ListView) row(list, i).findViewById(R.id.lv_item), j);
    }

    /**
     * Taps the positive button of the latest alert dialog, the confirming step of a delete.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the latest dialog (the progress dialog of a step) has closed. */
    static void closes() {
        // The looper is idled first so that a dialog shown by posted work exists. A dialog must
        // have been shown in this test; otherwise getLatestDialog gives null.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog pd = ShadowDialog.getLatestDialog();
        idleMainUntil(() -> !pd.isShowing(), 10000);
    }

    /** Runs the step, then waits for the toast it shows. */
    static void toasts(String text, Runnable step) {
        // Reset first, so an earlier toast with the same text cannot end the wait early.
        ShadowToast.reset();
        step.run();
        idleMainUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void preOrderFormChecksItsFieldsAndOpensTheList() {
        Main_Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
        View form = main.getSupportFragmentManager().findFragmentById(R.id.fragement_two).getView();
        Button submit = (Button) form.findViewById(R.id.btn_tijiao);
        submit.performClick();
        // When logged out, submit goes to the login screen before any field is checked.
        assertEquals(xj_LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login("1");
        int[] fields = {R.id.et_pinpai, R.id.et_xinghao, R.id.et_shuliang};
        String[] values = {"海尔", "KFR-35", "0"}, toasts = {"填写品牌！", "填写型号！", "填写数量！"};
        // Each pass taps submit with the next field still empty, expects that field's toast, and
        // then fills the field.
        for (int i = 0; i < 3; i++) {
            submit.performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        submit.performClick();
        assertEquals("填写数量！", ShadowToast.getTextOfLatestToast()); // 0 is no quantity
        ((EditText) form.findViewById(R.id.et_shuliang)).setText("2");
        ((EditText) form.findViewById(R.id.et_yanse)).setText("白色");
        submit.performClick();
        idleMainUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        assertEquals(xj_YuGouInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The title joins brand and model with a space, and other holds the chosen colour with an
        // empty spec.
        assertTrue(get("app/get_yugou?userid=1").contains("\"title\":\"海尔 KFR-35\",\"other\":\"颜色：白色 规格：\""));
    }

    @Test
    public void preOrderListEditsDeletesAndSubmits() {
        login("1");
        // Adds a free-form pre-order for user 1, so the list opens with two sections: the seller's
        // bid and this one.
        MyCommon.sharedInstance().SendPost(MyCommon.getDjmHost + "user/yuyueaddapp", "<root><pinpai>格力</pinpai><xinghao>KFR-72</xinghao>"
                + "<num>1</num><haveornot>nohave</haveornot><userid_buy>1</userid_buy></root>", "utf-8");
        xj_YuGouInfoActivity a = Robolectric.buildActivity(xj_YuGouInfoActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_main);
        idleMainUntil(() -> list.getAdapter() != null && list.getCount() == 2, 10000);
        assertEquals("卖家：嗨抢专区", text(row(list, 0), R.id.tv_namedianpu));
        assertEquals("您出价：3100", text(item(list, 0, 0), R.id.tv_price));
        // The free-form entry has no price yet.
        assertEquals("价格：--", text(item(list, 1, 0), R.id.tv_price));

        // while the server refuses p1 (no pre-order now), an edit says it failed and a delete closes its dialog
        Button edit = (Button) row(list, 0).findViewById(R.id.btn_edit);
        // Clearing the line's state makes the server refuse edits and deletes of p1.
        server.find("line", "guid", "p1").put("state", "");
        edit.performClick();
        item(list, 0, 0).findViewById(R.id.btn_jia).performClick();
        // Tapping edit again ends the edit, and the server's refusal shows the failure toast.
        toasts("修改失败！", edit::performClick);
        item(list, 0, 0).findViewById(R.id.btn_del).performClick();
        confirm();
        // The delete's dialog must close even though the server refused.
        closes();
        server.find("line", "guid", "p1").put("state", "pre");

        // 编辑, + twice, - once, 完成: the seller-89 bid goes from 1 to 2
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        item(list, 0, 0).findViewById(R.id.btn_jia).performClick();
        item(list, 0, 0).findViewById(R.id.btn_jia).performClick();
        item(list, 0, 0).findViewById(R.id.btn_jian).performClick();
        // From 1, adding one twice and taking one away gives 2.
        assertEquals("2", text(item(list, 0, 0), R.id.et_number));
        edit.performClick();
        // The new count is sent when 完成 is tapped, and the wait polls the server until it shows.
        idleMainUntil(() -> get("app/get_yugou?userid=1").contains("\"guid\":\"p1\",\"number\":\"2\""), 10000);

        // delete the free-form pre-order after confirming
        item(list, 1, 0).findViewById(R.id.btn_del).performClick();
        confirm();
        // Only the seller's section remains.
        idleMainUntil(() -> list.getCount() == 1, 10000);

        // submit: a wrong number is refused; a good one sends the pre-order off to wait for a price
        EditText phone = (EditText) a.findViewById(R.id.et_phone);
        // A 7-digit number is refused; the 11-digit one below is accepted.
        phone.setText("1380000");
        a.findViewById(R.id.btn_tijiao).performClick();
        assertEquals("手机号码错误！", ShadowToast.getTextOfLatestToast());
        phone.setText("13900000000");
        a.findViewById(R.id.btn_tijiao).performClick();
        idleMainUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        assertEquals(xj_YuGouOkActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // JiLuRight_XiuGai is also what RecordsTest sends to refresh the waiting page.
        assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "JiLuRight_XiuGai".equals(i.getAction())));
        assertEquals("{\"data\":[]}", get("app/get_yugou?userid=1"));
        // The submit moves p1, with its count of 2, off the pre-order list and onto the waiting
        // list.
        assertTrue(get("app/get_jilu_price_wait?userid=1").contains("\"guid\":\"p1\",\"number\":\"2\""));
    }
}
