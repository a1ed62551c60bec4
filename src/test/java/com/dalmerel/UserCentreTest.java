/*
 * Robolectric tests drive the user-centre screens end to end against a ShopServer that the base
 * class starts before each test and stops after it. Each test starts activities, types into fields
 * and clicks, then waits on the main looper with idleMainUntil, because the app's requests run on
 * worker threads and post their results back there. Navigation is checked by taking the next
 * started intent from the shadow activity; where the flow goes on, follow starts that intent's
 * class. Login state lives in the "FrontUser" preferences, while server.find, server.all and
 * UserApi.sentCode read server data or change it before the app's next request. Stopping the
 * server mid-test covers the paths where no reply comes.
 */
package com.dalmerel;

import static com.dalmerel.PreOrderTest.closes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.Home.GoGoods.xj_GoodsActivity;
import com.dalmerel.jdq.Main_Activity;
import com.dalmerel.jdq.User.DingDan.*;
import com.dalmerel.jdq.User.GetPwd.xj_GetPwd_PhoneActivity;
import com.dalmerel.jdq.User.GoSHDZ.*;
import com.dalmerel.jdq.User.Help.xj_HelpActivity;
import com.dalmerel.jdq.User.Other.*;
import com.dalmerel.jdq.User.Register.*;
import com.dalmerel.jdq.User.SheZhi.*;
import com.dalmerel.jdq.User.ZiChan.*;
import com.dalmerel.jdq.User.ZiLiao.*;
import com.dalmerel.jdq.User.xj_LoginActivity;
import java.net.URLEncoder;
import java.time.Duration;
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

/** The user centre (com.dalmerel.jdq.User): each job from its screen against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest extends ShopTestBase {

    // ---- helpers ----

    private static String pref(String key) {
        // Mode 0 is MODE_PRIVATE. A missing key reads as "", so an assertion against "" means no
        // user is stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("FrontUser", 0).getString(key, "");
    }

    private static <T extends Activity> T start(Class<T> c, Intent it) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views exist and its first requests have been sent. Many callers pass a null intent when
        // the screen reads no extras.
        return Robolectric.buildActivity(c, it).setup().get();
    }

    /** Starts the activity an intent names, as Android would. */
    private static Activity follow(Intent it) throws Exception {
        // Only explicit intents work here, since the class name comes from the component. A
        // component-less intent throws NullPointerException before any activity is built.
        return start(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it);
    }

    /**
     * The cast means the id must name an EditText. The new text replaces whatever the field held,
     * so a later call with the same id overwrites an earlier one.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // The click handler runs synchronously. Work it hands to a worker thread is not awaited
        // here, which is why next, toast and list wait separately.
        a.findViewById(id).performClick();
        // This drains only what is already queued on the main looper, such as dialogs shown or
        // activities started directly by the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity started next by a, waiting for worker threads. */
    private static Intent next(Activity a) {
        // A one-element array lets the lambda store the intent, since a lambda cannot assign a
        // local variable.
        Intent[] it = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call sees a newer start.
        // If nothing starts within 10 seconds, idleMainUntil throws AssertionError.
        idleMainUntil(() -> (it[0] = shadowOf(a).getNextStartedActivity()) != null, 10000);
        return it[0];
    }

    private static ListView list(Activity a, int count) {
        ListView lv = (ListView) a.findViewById(R.id.lv_main);
        // Waiting on the exact count also covers reloads. For example, after a delete, list(shdz,
        // 1) keeps idling until the refreshed adapter holds one row instead of two.
        idleMainUntil(() -> lv.getAdapter() != null && lv.getCount() == count, 10000);
        return lv;
    }

    private static View row(ListView lv, int i) {
        // With a null convertView the adapter builds a new, unattached row from its current data,
        // so every call reflects the latest reload. Clicks on that row still run the listeners
        // getView set on it.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** The last goods row of an order row: it holds the order's total and buttons. */
    private static View lastSub(ListView lv, int order) {
        ListView sub = (ListView) row(lv, order).findViewById(R.id.lv_item);
        // Index getCount() - 1 picks the last goods row; a nested list with no rows would ask for
        // index -1.
        return sub.getAdapter().getView(sub.getCount() - 1, null, sub);
    }

    private static void confirm(String message) {
        // The latest AlertDialog is taken to be the one the preceding click opened.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        // The positive-button click is not followed by idling; callers follow with list, toast or
        // refused, which wait for the outcome.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void toast(String text) {
        // ShadowToast reports only the most recent toast, so this waits until that exact text
        // appears.
        idleMainUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Without the reset, an expected toast with the same text would match the old one at once.
        ShadowToast.reset(); // the next wait sees only a new toast
    }

    /** The server refused the step: its progress dialog is closed and the failure told. */
    private static void refused() {
        // This toast text is what each refused step is expected to show once the server's reply
        // comes back.
        toast("操作失败");
        // The latest dialog is expected to be the progress dialog the step opened, and it must be
        // closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Gives an order's goods line another price and number on the server. */
    private void setLine(String guid, String price, String number) {
        // This is the order goods record whose guid field matches. The test relies on edits to the
        // returned map changing what the server sends on the next list load.
        Map<String, String> l = server.find("line", "guid", guid);
        l.put("price", price);
        l.put("number", number);
    }

    private static Button userButton(Main_Activity main) {
        // The user tab lives in the fragment container with this id, spelled as it stands. Its
        // login button shows the user's name when logged in and the login prompt otherwise.
        return (Button) main.getSupportFragmentManager().findFragmentById(R.id.fragement_five).getView().findViewById(R.id.btn_denglu);
    }

    // ---- 1. login ----

    @Test
    public void loginWithTheRightPasswordStoresTheUserAndReloadsTheTabs() {
        // The main screen is started first so it is alive to reload its tabs when the login
        // finishes.
        Main_Activity main = start(Main_Activity.class, null);
        xj_LoginActivity login = start(xj_LoginActivity.class, null);
        type(login, R.id.et_name, "13800000001");
        type(login, R.id.et_pwd, "000000");
        click(login, R.id.btn_denglu);
        // A wrong password only toasts and stores nothing.
        toast("用户名或者密码错误！");
        assertEquals("", pref("FrontId"));

        type(login, R.id.et_pwd, "123456");
        click(login, R.id.btn_denglu);
        // The login screen finishes itself once the server accepts the password and the user has
        // been stored.
        idleMainUntil(login::isFinishing, 10000);
        assertEquals("1", pref("FrontId"));
        // The display name is kept URL-encoded in UTF-8, just as the saved nickname is later
        // checked against URLEncoder.encode.
        assertEquals("%E5%BC%A0%E5%B0%8F%E6%98%8E", pref("FrontName"));
        ListView priced = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_jilu_left).getView().findViewById(R.id.lv_main);
        ListView waiting = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_jilu_right).getView().findViewById(R.id.lv_main);
        // The already-open main screen must refresh all three views: the user button shows the
        // name, and the two order tabs reach one and two rows for this user.
        idleMainUntil(() -> userButton(main).getText().toString().equals("张小明") && priced.getCount() == 1 && waiting.getCount() == 2, 10000);
        // While logged in, the button is disabled, so it cannot start another login.
        assertFalse(userButton(main).isEnabled());

        xj_LoginActivity again = start(xj_LoginActivity.class, null);
        click(again, R.id.tv_zhuce);
        // Each click's started intent is taken before the next click, so each assertion sees only
        // its own start.
        assertOpens(xj_Register_PhoneActivity.class, shadowOf(again).getNextStartedActivity());
        click(again, R.id.tv_getpwd);
        assertOpens(xj_GetPwd_PhoneActivity.class, shadowOf(again).getNextStartedActivity());
    }

    // ---- 2. registration by phone ----

    @Test
    public void registeringByPhoneCreatesAUserWhoCanLogIn() throws Exception {
        xj_Register_PhoneActivity phone = start(xj_Register_PhoneActivity.class, null);
        // Ten digits fail the phone-format check, so nothing is started.
        type(phone, R.id.et_phone, "1390000000");
        click(phone, R.id.btn_next);
        assertEquals("手机号码格式错误！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(phone).getNextStartedActivity());
        type(phone, R.id.et_phone, "13900000009");
        click(phone, R.id.btn_next);
        Intent it = shadowOf(phone).getNextStartedActivity();
        assertOpens(xj_Register_YZMActivity.class, it);

        Activity yzm = follow(it);
        assertEquals("13900000009", text(yzm.getWindow().getDecorView(), R.id.tv_phone));
        Button get = (Button) yzm.findViewById(R.id.btn_getyzm);
        click(yzm, R.id.btn_getyzm);
        // The button stops being clickable once the code request has been sent and the countdown
        // has begun.
        idleMainUntil(() -> !get.isClickable(), 10000);
        // The countdown advances in one-second steps on the main looper. After four steps, its
        // label reads the 57-second form.
        for (int i = 0; i < 4; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("57秒后重新获取", get.getText().toString());
        // Fifty-seven more steps, 61 in all, end the countdown and restore both the label and
        // clickability.
        for (int i = 0; i < 57; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", get.getText().toString());
        assertTrue(get.isClickable());

        // This is the code the server recorded as sent to this number.
        String code = UserApi.sentCode(server, "13900000009");
        // Dropping the first character makes a code that cannot match.
        type(yzm, R.id.et_yzm, code.substring(1));
        click(yzm, R.id.btn_next);
        assertEquals("验证码错误！", ShadowToast.getTextOfLatestToast());
        type(yzm, R.id.et_yzm, code);
        click(yzm, R.id.btn_next);
        // The right code is checked with the server, so the start comes from a worker reply and
        // must be waited for.
        it = next(yzm);
        assertOpens(xj_Register_PwdActivity.class, it);

        Activity pwd = follow(it);
        type(pwd, R.id.et_nicheng, "赵新");
        type(pwd, R.id.et_pwd, "abc123");
        click(pwd, R.id.btn_dl);
        it = next(pwd);
        assertOpens(xj_Register_OKActivity.class, it);
        // The phone number travels as an extra to the final screen.
        assertEquals("13900000009", it.getStringExtra("phone"));
        Activity ok = follow(it);
        click(ok, R.id.btn_dl);
        assertOpens(xj_LoginActivity.class, shadowOf(ok).getNextStartedActivity());

        xj_LoginActivity login = start(xj_LoginActivity.class, null);
        type(login, R.id.et_name, "13900000009");
        type(login, R.id.et_pwd, "abc123");
        click(login, R.id.btn_denglu);
        idleMainUntil(login::isFinishing, 10000);
        // The new user is stored with id "4", the id the server gave it, which proves the
        // registered password works.
        assertEquals("4", pref("FrontId"));
    }

    @Test
    public void aRegisteredNumberOrAWrongCodeGoesNoFurther() throws Exception {
        // This number is one the server already has as registered.
        Activity yzm = start(xj_Register_YZMActivity.class, new Intent().putExtra("phone", "13800000002"));
        click(yzm, R.id.btn_getyzm);
        // The wait lasts until the server has recorded a code for this number, since the request
        // runs off the main thread.
        idleMainUntil(() -> UserApi.sentCode(server, "13800000002") != null, 10000);
        String code = UserApi.sentCode(server, "13800000002");
        // The wrong code is built to differ from the real one: "000001" when the sent code is
        // "000000", "000000" otherwise.
        type(yzm, R.id.et_yzm, code.equals("000000") ? "000001" : "000000");
        click(yzm, R.id.btn_next);
        toast("验证码错误！");
        type(yzm, R.id.et_yzm, code);
        click(yzm, R.id.btn_next);
        Intent it = next(yzm);
        // A correct code for a registered number leads to the already-registered screen instead of
        // the password step.
        assertOpens(xj_Register_PhoneHadActivity.class, it);
        assertEquals("13800000002", text(follow(it).getWindow().getDecorView(), R.id.tv_phone));

        // With no server running, no code is ever recorded for this number.
        server.stop(); // neither request gets a reply
        Activity offline = start(xj_Register_YZMActivity.class, new Intent().putExtra("phone", "13800000003"));
        click(offline, R.id.btn_getyzm);
        closes();
        type(offline, R.id.et_yzm, "123456");
        click(offline, R.id.btn_next);
        // Without a recorded code, any entry is refused with the same wrong-code toast.
        toast("验证码错误！");
    }

    // ---- 3. registration by email ----

    @Test
    public void registeringByEmailSendsTheMailThenLeadsToLogin() throws Exception {
        Activity email = start(xj_Register_EmailActivity.class, null);
        // An address without "@" fails the email-format check before any request is made.
        type(email, R.id.et_email, "new.shop.example");
        click(email, R.id.btn_next);
        assertEquals("电子邮箱格式错误！", ShadowToast.getTextOfLatestToast());
        type(email, R.id.et_email, "lili@shop.example");
        click(email, R.id.btn_next);
        // An email that is already registered is refused by the server, so the toast arrives only
        // after its reply.
        toast("当前邮箱已注册！");
        type(email, R.id.et_email, "new@shop.example");
        click(email, R.id.btn_next);
        Intent it = next(email);
        assertOpens(xj_Register_EmailSendActivity.class, it);

        Activity sent = follow(it);
        assertEquals("new@shop.example", text(sent.getWindow().getDecorView(), R.id.tv_email));
        click(sent, R.id.btn_dl);
        // The sent-mail screen both finishes itself and starts login.
        assertTrue(sent.isFinishing());
        assertOpens(xj_LoginActivity.class, shadowOf(sent).getNextStartedActivity());
    }

    // ---- 4. user tab ----

    @Test
    public void userTabShowsTheAvatarAndEveryTileOpensItsScreen() throws Exception {
        login("1");
        Main_Activity main = start(Main_Activity.class, null);
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.fragement_five).getView();
        android.widget.ImageView head = (android.widget.ImageView) tab.findViewById(R.id.ci_head);
        // The avatar counts as loaded once the image view holds a bitmap of the width the server's
        // image has.
        idleMainUntil(() -> head.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 80, 10000); // the served head1.png
        assertFalse(userButton(main).isEnabled());

        // tiles and screens are parallel arrays: tiles[i] must open screens[i], so any entry added
        // to one must go at the same index in the other.
        int[] tiles = {R.id.ci_head, R.id.btn_shezhi, R.id.btn_help, R.id.ll_yue, R.id.ll_yhq, R.id.ll_jifen, R.id.ll_dfk, R.id.ll_dfh,
                R.id.ll_dsh, R.id.ll_dpj, R.id.ll_sh, R.id.ll_sc, R.id.ll_zuji, R.id.tv_all_dd};
        Class<?>[] screens = {xj_ZiLiaoActivity.class, xj_SheZhiHomeActivity.class, xj_HelpActivity.class, xj_YuEActivity.class,
                xj_YouHuiQuanActivity.class, xj_JiFenActivity.class, xj_WaitPayActivity.class, xj_WaitSendActivity.class,
                xj_WaitReceiveActivity.class, xj_WaitCommentActivity.class, xj_RefundActivity.class, xj_ShouCangActivity.class,
                xj_ZuJiActivity.class, xj_DDAllActivity.class};
        Intent[] opened = new Intent[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            // The click goes straight to the fragment view and is not followed by idling, so only
            // starts made inside the click handler are seen.
            tab.findViewById(tiles[i]).performClick();
            opened[i] = shadowOf(main).getNextStartedActivity();
            assertOpens(screens[i], opened[i]);
        }
        // logged out, the screens of the user's own data go to login first
        RuntimeEnvironment.getApplication().getSharedPreferences("FrontUser", 0).edit().clear().commit();
        // These indexes pick the balance, points, unpaid, awaiting-receipt, favourites, history
        // and all-orders screens. Started from the intents taken above, each must finish and send
        // the user to login.
        for (int i : new int[] {3, 5, 6, 8, 11, 12, 13}) {
            Activity a = follow(opened[i]);
            assertTrue(a.isFinishing());
            assertOpens(xj_LoginActivity.class, shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void userTabOffersLoginAgainWhenTheUserCannotBeRead() {
        login("9"); // an id the server does not know
        Main_Activity main = start(Main_Activity.class, null);
        // When the user cannot be read, the button is enabled again so a fresh login can be
        // started.
        idleMainUntil(() -> userButton(main).isEnabled(), 10000);
        assertEquals("点击登录", userButton(main).getText().toString());
        login("1");
        server.stop(); // no reply at all
        Main_Activity offline = start(Main_Activity.class, null);
        // With no reply at all, the same enabled state must be reached.
        idleMainUntil(() -> userButton(offline).isEnabled(), 10000);
    }

    // ---- 5. profile and nickname ----

    @Test
    public void nicknameSavedShowsInProfileAndUserTab() throws Exception {
        login("1");
        Main_Activity main = start(Main_Activity.class, null);
        Activity profile = start(xj_ZiLiaoActivity.class, null);
        // The profile fills the nickname only after the server replies.
        idleMainUntil(() -> text(profile.getWindow().getDecorView(), R.id.tv_nc).equals("张小明"), 10000);
        click(profile, R.id.ll_nc);
        Intent it = shadowOf(profile).getNextStartedActivity();
        assertOpens(xj_NiChengActivity.class, it);
        // The nickname is handed on URL-encoded in UTF-8.
        assertEquals(URLEncoder.encode("张小明", "utf-8"), it.getStringExtra("name"));

        Activity nick = follow(it);
        assertEquals("张小明", text(nick.getWindow().getDecorView(), R.id.et_nc));
        // A nickname of only spaces is refused just as an empty one would be.
        type(nick, R.id.et_nc, "  ");
        click(nick, R.id.btn_baocun);
        assertEquals("请输如昵称!", ShadowToast.getTextOfLatestToast());
        type(nick, R.id.et_nc, "小明明");
        click(nick, R.id.btn_baocun);
        // All three screens stay alive together: the nickname screen finishes, while the profile
        // and the user tab both show the new name.
        idleMainUntil(() -> nick.isFinishing() && text(profile.getWindow().getDecorView(), R.id.tv_nc).equals("小明明")
                && userButton(main).getText().toString().equals("小明明"), 10000);
        assertEquals(URLEncoder.encode("小明明", "utf-8"), pref("FrontName"));
    }

    // ---- 6. addresses ----

    @Test
    public void addressesSetDefaultDeleteAndAddWithTheAreaChosenLevelByLevel() throws Exception {
        login("1");
        Activity shdz = start(xj_SHDZActivity.class, null);
        // The user starts with two addresses, and the first row is the default.
        ListView lv = list(shdz, 2);
        assertEquals("张小明 13800000001", text(row(lv, 0), R.id.tv_sjr));
        assertEquals("广东省 广州市 天河区 天河路100号", text(row(lv, 0), R.id.tv_xxdz));
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.tv_mrdz).getVisibility());
        // The default address cannot be selected again, because its select button is disabled.
        assertFalse(row(lv, 0).findViewById(R.id.btn_select).isEnabled());
        row(lv, 1).findViewById(R.id.btn_select).performClick();
        // Rows are rebuilt from the adapter on each check, so this sees the reloaded data once row
        // 1 becomes the default.
        idleMainUntil(() -> lv.getAdapter() != null && row(lv, 1).findViewById(R.id.tv_mrdz).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.tv_mrdz).getVisibility());

        row(lv, 0).findViewById(R.id.btn_delete).performClick();
        confirm("确认删除吗？");
        // After the confirmed delete, this waits for the list to shrink to one row.
        list(shdz, 1);
        assertEquals("浙江省 杭州市 西湖区 文三路20号", text(row(lv, 0), R.id.tv_xxdz));

        click(shdz, R.id.btn_new);
        Activity add = follow(shadowOf(shdz).getNextStartedActivity());
        // Checks run in a fixed order, name first, then phone, then area, and each failure stops
        // at its own toast.
        click(add, R.id.btn_tijiao);
        assertEquals("请输入收件人姓名！", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_xm, "王芳");
        type(add, R.id.et_sjhm, "2380000000");
        click(add, R.id.btn_tijiao);
        assertEquals("手机号码格式错误！", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_sjhm, "13900000003");
        click(add, R.id.btn_tijiao);
        assertEquals("请选择所在地区！", ShadowToast.getTextOfLatestToast());

        // Picking the area opens one screen per level; each screen is started from the intent the
        // previous level produced.
        click(add, R.id.btn_xzdq);
        Intent it = shadowOf(add).getNextStartedActivity();
        Activity[] levels = new Activity[3];
        String[] pick = {"广东省", "广州市", "越秀区"};
        for (int i = 0; i < 3; i++) {
            levels[i] = follow(it);
            ListView areas = list(levels[i], 2);
            // Each level lists two areas. The wanted one is found by title at row 0 or row 1 and
            // then asserted.
            int p = text(row(areas, 0), R.id.tv_title).equals(pick[i]) ? 0 : 1;
            assertEquals(pick[i], text(row(areas, p), R.id.tv_title));
            areas.performItemClick(row(areas, p), p, p);
            shadowOf(Looper.getMainLooper()).idle();
            it = shadowOf(levels[i]).getNextStartedActivity();
        }
        // The last pick starts nothing further; the three level screens finish, and the form stays
        // open to take the result.
        assertNull(it);
        for (Activity a : levels) assertTrue(a.isFinishing());
        assertFalse(add.isFinishing());
        Button area = (Button) add.findViewById(R.id.btn_xzdq);
        // The chosen area's code arrives in the button's tag and the full path in its text. Both
        // are set by a later delivery, so they are waited for.
        idleMainUntil(() -> "110102".equals(area.getTag()) && area.getText().toString().equals("广东省 广州市 越秀区"), 10000);

        type(add, R.id.et_xxdz, "北京路8号");
        click(add, R.id.btn_tijiao);
        // The form finishes once the server has accepted the new address.
        idleMainUntil(add::isFinishing, 10000);
        list(shdz, 2);
        assertEquals("王芳 13900000003", text(row(lv, 1), R.id.tv_sjr));
        assertEquals("广东省 广州市 越秀区 北京路8号", text(row(lv, 1), R.id.tv_xxdz));
        // The new address is appended as row 1 and shows the default marker.
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.tv_mrdz).getVisibility());
    }

    @Test
    public void addressCallsThatFailSaySoAndTheClosedScreenHearsNoMore() {
        login("1");
        // The controller is kept so the screen can later be paused, stopped and destroyed.
        ActivityController<xj_SHDZActivity> shdz = Robolectric.buildActivity(xj_SHDZActivity.class).setup();
        ListView lv = list(shdz.get(), 2);
        server.all("addr").clear(); // both addresses removed elsewhere meanwhile
        // The rows still show the old data, but the server no longer has these records, so both
        // selecting and deleting are refused.
        row(lv, 1).findViewById(R.id.btn_select).performClick();
        refused();
        row(lv, 0).findViewById(R.id.btn_delete).performClick();
        confirm("确认删除吗？");
        refused();
        shdz.pause().stop().destroy();
        // Once the screen is destroyed, no receiver for "area_add_ok" may remain registered with
        // the application.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("area_add_ok")));
        server.stop();
        start(xj_SHDZActivity.class, null);
        // With the server down, opening the list toasts a load failure.
        toast("加载失败，请稍后重试");
    }

    @Test
    public void choosingTheAreaClosesOnlyTheAreaScreens() throws Exception {
        login("1");
        Activity submit = start(com.dalmerel.jdq.JiLu.LeftPartGo.xj_InfoSubmitActivity.class, null); // 提交订单, on the xj_AM stack
        // Started from the order-submit screen, the area screens must finish without closing the
        // screen that opened them.
        Intent it = new Intent(submit, xj_SHDZ_XZDQActivity.class);
        for (String pick : new String[] {"浙江省", "杭州市", "西湖区"}) {
            Activity level = follow(it);
            // The top level offers two areas and each deeper level one; the wanted area is always
            // the last row.
            ListView areas = list(level, pick.equals("浙江省") ? 2 : 1);
            int p = areas.getCount() - 1;
            assertEquals(pick, text(row(areas, p), R.id.tv_title));
            areas.performItemClick(row(areas, p), p, p);
            shadowOf(Looper.getMainLooper()).idle();
            // The final pick finishes its own level screen instead of starting another.
            if (pick.equals("西湖区")) assertTrue(level.isFinishing());
            else it = shadowOf(level).getNextStartedActivity();
        }
        assertFalse(submit.isFinishing());
    }

    // ---- 7. orders ----

    @Test
    public void ordersListedByStatePaidClosedAndReceived() throws Exception {
        login("1");
        setLine("d1", "0.1", "3"); // 0.1 x 3 is 0.30000000000000004 in binary floating point
        Activity all = start(xj_DDAllActivity.class, null);
        ListView lv = list(all, 2);
        assertEquals("待收货", text(row(lv, 0), R.id.tv_top_info));
        assertEquals("待付款", text(row(lv, 1), R.id.tv_top_info));
        assertEquals("卖家：家电城旗舰店", text(row(lv, 1), R.id.tv_namedianpu));
        // The other order's total comes from the server's own data.
        assertEquals("758.0", text(lastSub(lv, 0), R.id.tv_heji));
        // The 0.30000000000000004 product must be shown rounded as "0.3".
        assertEquals("0.3", text(lastSub(lv, 1), R.id.tv_heji));
        assertEquals("付款", text(lastSub(lv, 1), R.id.btn_one));

        Activity pay = start(xj_WaitPayActivity.class, null);
        ListView unpaid = list(pay, 1);
        assertEquals("0.3", text(lastSub(unpaid, 0), R.id.tv_heji));
        lastSub(unpaid, 0).findViewById(R.id.btn_fukuan).performClick();
        Intent it = next(pay);
        assertOpens(xj_FuKuanInDDActivity.class, it);
        String href = it.getStringExtra("href");
        // The pay page address is built from MyCommon.getMoneyHost with the user id and the order
        // number.
        assertEquals(MyCommon.getMoneyHost + "pay/pay.htm?userid=1&oidstr=20261201001", href);
        Activity page = follow(it);
        assertEquals(href, shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_main)).getLastLoadedUrl());
        // The page at that address, fetched directly, reports that the order has not been paid.
        assertTrue(new MyCommon().sendGet_Str(href).contains("未支付"));

        lastSub(unpaid, 0).findViewById(R.id.btn_guanbi).performClick();
        confirm("确认删除吗？");
        // Closing the order after confirming removes it from the unpaid list.
        list(pay, 0);

        // As with the first line, 1.1 x 3 is 3.3000000000000003 as a double, and the total must
        // show 3.3.
        setLine("d2", "1.1", "3");
        Activity receive = start(xj_WaitReceiveActivity.class, null);
        ListView sent = list(receive, 1);
        assertEquals("3.3", text(lastSub(sent, 0), R.id.tv_heji));
        lastSub(sent, 0).findViewById(R.id.btn_sq_tuikuan).performClick();
        it = shadowOf(receive).getNextStartedActivity();
        assertOpens(xj_SQTuiKuanActivity.class, it);
        // The refund request screen receives the order id as an extra.
        assertEquals("o2", it.getStringExtra("id"));
        lastSub(sent, 0).findViewById(R.id.btn_shouhuo).performClick();
        confirm("确认您收到货了吗？");
        // Confirming receipt removes the order from the awaiting-receipt list.
        list(receive, 0);

        Activity again = start(xj_DDAllActivity.class, null);
        ListView now = list(again, 2);
        // The all-orders list now shows the received order as completed and the closed order as
        // closed.
        assertEquals("交易成功", text(row(now, 0), R.id.tv_top_info));
        assertEquals("交易关闭", text(row(now, 1), R.id.tv_top_info));
    }

    @Test
    public void orderStepsTheServerRefusesCloseTheirDialogAndSaySo() {
        login("1");
        // Both lists are loaded before the orders are cleared, so their buttons still refer to
        // orders the server no longer has.
        ListView unpaid = list(start(xj_WaitPayActivity.class, null), 1);
        ListView sent = list(start(xj_WaitReceiveActivity.class, null), 1);
        server.all("order").clear(); // both orders gone from the server meanwhile
        // Paying is checked with the server first, so it fails like the other two steps.
        lastSub(unpaid, 0).findViewById(R.id.btn_fukuan).performClick();
        refused();
        lastSub(unpaid, 0).findViewById(R.id.btn_guanbi).performClick();
        confirm("确认删除吗？");
        refused();
        lastSub(sent, 0).findViewById(R.id.btn_shouhuo).performClick();
        confirm("确认您收到货了吗？");
        refused();
    }

    // ---- 8. balance and points ----

    @Test
    public void balanceAndPointsShowTheUsersFigures() {
        login("1");
        Activity yue = start(xj_YuEActivity.class, null);
        // Once the total arrives, the other two figures come from the same reply and can be read
        // at once.
        idleMainUntil(() -> text(yue.getWindow().getDecorView(), R.id.tv_money_all).equals("1500.50"), 10000);
        assertEquals("1200.50", text(yue.getWindow().getDecorView(), R.id.tv_money_use));
        assertEquals("300", text(yue.getWindow().getDecorView(), R.id.tv_money_die));
        Activity jifen = start(xj_JiFenActivity.class, null);
        // The points figure is filled from the server after the screen starts, so it is waited
        // for.
        idleMainUntil(() -> text(jifen.getWindow().getDecorView(), R.id.tv_jifen).equals("860"), 10000);
    }

    // ---- 9. favourites and history ----

    @Test
    public void favouritesAndHistoryOpenTheGoods() {
        login("1");
        Activity sc = start(xj_ShouCangActivity.class, null);
        ListView fav = list(sc, 2);
        assertEquals("海尔三门冰箱 BCD-216", text(row(fav, 0), R.id.title));
        TextView price = (TextView) row(fav, 1).findViewById(R.id.priceyuyue);
        assertEquals("¥1999", price.getText().toString());
        // The second favourite's price is drawn with the strike-through paint flag set.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        fav.performItemClick(row(fav, 1), 1, 1);
        Intent it = shadowOf(sc).getNextStartedActivity();
        assertOpens(xj_GoodsActivity.class, it);
        // A favourite row opens the goods screen with that goods id as an extra.
        assertEquals("6", it.getStringExtra("id"));

        Activity zuji = start(xj_ZuJiActivity.class, null);
        // The history list holds one row per day, and each day row nests its own goods list.
        ListView days = list(zuji, 2);
        assertEquals("日期：2026-12-01", text(row(days, 0), R.id.tv_namedianpu));
        assertEquals("日期：2026-11-30", text(row(days, 1), R.id.tv_namedianpu));
        ListView goods = (ListView) row(days, 0).findViewById(R.id.lv_item);
        assertEquals(2, goods.getCount());
        View g = goods.getAdapter().getView(1, null, goods);
        assertEquals("联想笔记本电脑 14英寸", text(g, R.id.title));
        goods.performItemClick(g, 1, 1);
        it = shadowOf(zuji).getNextStartedActivity();
        assertOpens(xj_GoodsActivity.class, it);
        // A nested goods row opens the goods screen too, with its goods id as an extra.
        assertEquals("5", it.getStringExtra("id"));

        server.stop();
        start(xj_ShouCangActivity.class, null);
        // With the server down, the favourites screen toasts a load failure.
        toast("加载失败，请稍后重试");
    }

    // ---- 10. settings and help ----

    @Test
    public void settingsOpenAddressesAndLogOutHelpShowsItsDialog() {
        login("1");
        Main_Activity main = start(Main_Activity.class, null);
        // The main screen must have loaded the user first, so the logout has a visible change to
        // undo.
        idleMainUntil(() -> userButton(main).getText().toString().equals("张小明"), 10000);
        Activity set = start(xj_SheZhiHomeActivity.class, null);
        click(set, R.id.btn_shdzgl);
        assertOpens(xj_SHDZActivity.class, shadowOf(set).getNextStartedActivity());
        click(set, R.id.btn_denglu);
        // Logging out finishes the settings screen and clears FrontId.
        assertTrue(set.isFinishing());
        assertEquals("", pref("FrontId"));
        // The open main screen is reset at once, with no waiting needed.
        assertEquals("点击登录", userButton(main).getText().toString());
        assertTrue(userButton(main).isEnabled());
        Activity set2 = start(xj_SheZhiHomeActivity.class, null);
        click(set2, R.id.btn_shdzgl);
        // Once logged out, address management sends the user to login instead.
        assertOpens(xj_LoginActivity.class, shadowOf(set2).getNextStartedActivity());

        Activity help = start(xj_HelpActivity.class, null);
        // The path goes from the content root to its first child and then that child's second
        // child, the box whose first entry opens the help dialog.
        ViewGroup box = (ViewGroup) ((ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        box.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog's text is read from its decor view, because it is a custom dialog rather than
        // an AlertDialog with a message.
        assertTrue(viewTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("这个就是自定义的提示框"));

        assertTrue(viewTexts(start(xj_AboutUsActivity.class, null).getWindow().getDecorView()).contains("关于我们"));
        assertTrue(viewTexts(start(xj_FanKuiActivity.class, null).getWindow().getDecorView()).contains("意见反馈"));
        assertTrue(viewTexts(start(xj_ZiChanAllActivity.class, null).getWindow().getDecorView()).contains("我的资产"));
    }

    private static String viewTexts(View v) {
        // A TextView, including a Button or EditText, adds its text and a newline without being
        // searched further. Hidden views and empty texts are included too.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        // ViewGroups add their children's texts depth-first, while any other view adds nothing.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(viewTexts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
