/*
 * Robolectric tests that drive the cashier management, data summary, chart, bill and store picker
 * screens through their views, then check what the screens show and what reached StandInServer.
 * Each test logs in through AppDriver, builds or opens an activity, acts on its views, and polls
 * with AppDriver.waitFor until replies have arrived. Robolectric only records activity starts, so
 * the tests open each recorded intent themselves and pass results back with receiveResult. Server
 * data is reset before every test, and many expected figures come from posting the app's own
 * request again rather than from fixed values.
 */
package com.meltara.app.morning;

import static com.meltara.app.morning.AppDriver.lastCall;
import static com.meltara.app.morning.AppDriver.root;
import static com.meltara.app.morning.AppDriver.type;
import static com.meltara.app.morning.AppDriver.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meltara.app.morning.activity.cashier.AddCashierActivity;
import com.meltara.app.morning.activity.cashier.CashierChangeNameActivity;
import com.meltara.app.morning.activity.cashier.CashierChangePasswordActivity;
import com.meltara.app.morning.activity.cashier.CashierInfoActivity;
import com.meltara.app.morning.activity.cashier.CashierYanzhenPasswordActivity;
import com.meltara.app.morning.activity.cashier.ManageCashierActivity;
import com.meltara.app.morning.activity.user.LoadActivity;
import com.meltara.app.morning.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;

/** Cashier management, takings, charts and bills, run from the screens that start them. */
@RunWith(RobolectricTestRunner.class)
public class CashierBillJobsTest {
    /**
     * Every test starts from fresh server data, so changes such as a disabled cashier or a reset
     * password made by one test are not seen by the next.
     */
    @Before
    public void server() {
        AppDriver.freshServer();
    }

    /**
     * Paired with freshServer; JUnit runs this even when the test body has failed.
     */
    @After
    public void dropRequests() {
        AppDriver.dropRequests();
    }

    // ------------------------------------------------------------------ helpers

    static void owner() {
        // The owner account; c7 shows its summary covering stores 11 and 12, and it is the account
        // allowed to open the cashier list.
        logIn("chenguang", "cg123456");
    }

    /**
     * On timeout the message lists every text then on screen, so a failure shows what appeared
     * instead. Only whole strings match, because List.contains compares elements.
     */
    static void waitText(final Activity a, final String text) {
        assertTrue("not shown: " + text + " in " + AppDriver.texts(root(a)),
                AppDriver.waitFor(() -> AppDriver.texts(root(a)).contains(text)));
    }

    /**
     * Looks only at the latest toast, so a matching toast that a later one replaces before the
     * poll sees it is missed.
     */
    static void waitToast(final String text) {
        assertTrue("no toast " + text + ", last " + ShadowToast.getTextOfLatestToast(),
                AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Returns the result of AppDriver.waitFor without asserting; the tests wrap it in assertTrue.
     */
    static boolean until(Callable<Boolean> c) {
        return AppDriver.waitFor(c);
    }

    /** The shown TextView with exactly this text, or null. */
    static TextView find(View v, String text) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so a label inside
        // a hidden section is never returned.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Needs the full text to be equal. The search is depth-first in child order, so the first
        // matching view wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        // Returns null when nothing matches; cashierInfo and c9 call methods on the result
        // directly.
        return null;
    }

    static void titleRight(Activity a) {
        // Each screen's action (save, toggle, pick a cashier, confirm) sits in this title-bar
        // text, so one helper serves many screens.
        a.findViewById(R.id.my_linearlayout_right_text).performClick();
    }

    /** Picks item `index` in the wheel dialog on screen and confirms it. */
    static void pickWheel(int index) {
        // Uses the latest dialog, so it must follow directly the click that opens the wheel. The
        // index counts from 0 in the wheel's item order.
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wheelview)).setCurrentItem(index);
        // The right-hand button confirms whatever item the wheel currently shows.
        d.findViewById(R.id.wheelview_right).performClick();
    }

    static void alertButton(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Fails at once when no alert has been shown, before getButton would be called on null.
        assertNotNull(d);
        d.getButton(which).performClick();
        // The condition is always true, so this waitFor call is made only for its effect of one
        // polling pass after the click.
        AppDriver.waitFor(() -> true);
    }

    /**
     * Linear scan of the users array from StandInServer.data(). The element itself is returned,
     * not a copy, so c8 can change a user's role by writing to it.
     */
    static JsonObject user(String username) {
        for (JsonElement e : StandInServer.data().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("username").getAsString().equals(username)) {
                return e.getAsJsonObject();
            }
        }
        // Null when no user has that name; callers call get on the result directly.
        return null;
    }

    static <T extends Activity> T openNext(Class<T> expected) {
        // Takes the next recorded activity start and fails if it targets another class; the
        // activity is then created from that intent.
        Intent i = AppDriver.nextStarted();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return AppDriver.open(i);
    }

    /** Owner → cashier list → the account screen of the cashier with this name. */
    static CashierInfoActivity cashierInfo(String name) {
        owner();
        ManageCashierActivity list = Robolectric.buildActivity(ManageCashierActivity.class).setup().get();
        waitText(list, name);
        ((View) find(root(list), name).getParent()).performClick();
        CashierInfoActivity info = openNext(CashierInfoActivity.class);
        // Waiting for the name makes sure the account details have loaded before the caller reads
        // or taps anything.
        waitText(info, name);
        return info;
    }

    // ------------------------------------------------------------------ C1-C6 cashiers

    @Test
    public void c1CashiersAreListedUnderTheirStores() {
        owner();
        ManageCashierActivity list = Robolectric.buildActivity(ManageCashierActivity.class).setup().get();
        // 老张 is waited for, and the order checks below need all names and both headings present.
        waitText(list, "老张");
        java.util.List<String> texts = AppDriver.texts(root(list));
        // Each store heading comes before its own cashiers: 小李 sits between the two headings, and
        // 小王 and 老张 come after 解放路店. indexOf gives -1 for a missing text, which breaks these
        // comparisons.
        int people = texts.indexOf("晨光小馆(人民路店)");
        int jiefang = texts.indexOf("晨光小馆(解放路店)");
        assertTrue(people >= 0 && people < texts.indexOf("小李") && texts.indexOf("小李") < jiefang);
        assertTrue(jiefang < texts.indexOf("小王") && jiefang < texts.indexOf("老张"));
    }

    @Test
    public void c1CashierAccountIsRefusedTheList() {
        // A cashier account is refused the list with a permission toast instead of rows.
        logIn("xiaoli", "xl123456");
        Robolectric.buildActivity(ManageCashierActivity.class).setup();
        waitToast("您没有管理收银员的权限");
    }

    /**
     * Full add flow: the work number is the prefix the user types ("jf") plus a suffix the form
     * loads into workNumber2, and the success alert quotes the combined value.
     */
    @Test
    public void c2AddedCashierJoinsTheList() {
        owner();
        ManageCashierActivity list = Robolectric.buildActivity(ManageCashierActivity.class).setup().get();
        waitText(list, "小李");
        titleRight(list);
        final AddCashierActivity add = openNext(AddCashierActivity.class);
        final TextView suffix = add.findViewById(R.id.workNumber2);
        // The suffix must be loaded first; the expected user name is built from it after
        // submitting.
        assertTrue(until(() -> suffix.length() > 0));
        type(add, R.id.workNumber1, "jf");
        type(add, R.id.name, "小赵");
        type(add, R.id.password1, "zz123456");
        type(add, R.id.password2, "zz123456");
        add.findViewById(R.id.layoutMendian).performClick();
        // Item 1 of the store wheel is 解放路店, as the assertion below checks, which the server
        // stores as storeId 12.
        pickWheel(1);
        add.findViewById(R.id.layoutGroup).performClick();
        pickWheel(0);
        assertEquals("晨光小馆(解放路店)", ((TextView) add.findViewById(R.id.mendian)).getText().toString());
        add.findViewById(R.id.submit).performClick();
        // Success is reported by an alert dialog, not a toast, so the test waits for the dialog.
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        String userName = "jf" + suffix.getText();
        assertEquals("收银员小赵添加成功，工号" + userName,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative button closes the form with RESULT_OK.
        alertButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(until(add::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject u = user(userName);
        assertEquals(12, u.get("storeId").getAsInt());
        // The stored password is 32 characters, the length of an MD5 hex digest, so the plain
        // password is not what was saved.
        assertEquals(32, u.get("passwordMd5").getAsString().length());
        // The list reloads only when the result arrives, and Robolectric does not deliver it by
        // itself, so RESULT_OK is handed to the list here.
        shadowOf(list).receiveResult(new Intent(list, AddCashierActivity.class), Activity.RESULT_OK, null);
        waitText(list, "小赵");
    }

    @Test
    public void c2AddFormChecksItsFieldsInOrder() {
        owner();
        final AddCashierActivity add = Robolectric.buildActivity(AddCashierActivity.class).setup().get();
        View submit = add.findViewById(R.id.submit);
        submit.performClick();
        assertEquals("工号不能为空！", ShadowToast.getTextOfLatestToast());
        type(add, R.id.workNumber1, "jf");
        submit.performClick();
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
        type(add, R.id.name, "小赵");
        submit.performClick();
        assertEquals("必须选择所属门店类别！", ShadowToast.getTextOfLatestToast());
        // The store wheel is opened only once the work-number suffix has loaded, the same order
        // the happy path uses.
        assertTrue(until(() -> ((TextView) add.findViewById(R.id.workNumber2)).length() > 0));
        add.findViewById(R.id.layoutMendian).performClick();
        pickWheel(0);
        submit.performClick();
        assertEquals("必须选择该收银员的角色！", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.layoutGroup).performClick();
        pickWheel(0);
        // With the first password typed and the confirmation still empty, the empty-password toast
        // still shows, so that check also covers the second field.
        type(add, R.id.password1, "abc");
        submit.performClick();
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        // "abc" against "abd": the mismatch check comes before the length check.
        type(add, R.id.password2, "abd");
        submit.performClick();
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        // Matching but only 3 characters long, so the rule of at least 6 characters is what fails
        // now.
        type(add, R.id.password2, "abc");
        submit.performClick();
        assertEquals("密码长度至少为6位！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void c3AccountShowsItsDetailsAndCanBeDisabled() {
        // The account screen shows the login name and takings of 93.50, the same figure c8 reads
        // for this cashier.
        CashierInfoActivity info = cashierInfo("小李");
        java.util.List<String> texts = AppDriver.texts(root(info));
        assertTrue(texts.toString(), texts.contains("xiaoli") && texts.contains("192.168.1.20"));
        assertTrue(texts.contains("93.50"));
        // The title-bar action toggles the account: the first tap sets status 0 on the server, the
        // second sets it back to 1.
        titleRight(info);
        waitToast("已停用该收银员");
        assertEquals(0, user("xiaoli").get("status").getAsInt());
        // Disabled: the rows no longer open anything.
        info.findViewById(R.id.layout_username).performClick();
        // While the account is disabled its rows start nothing, so no next activity is recorded.
        assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());
        titleRight(info);
        waitToast("已启用该收银员");
        assertEquals(1, user("xiaoli").get("status").getAsInt());
    }

    @Test
    public void c4RoleChangeIsConfirmedThenSaved() {
        final CashierInfoActivity info = cashierInfo("小王");
        // The row click is repeated on each poll until a dialog is showing, so a tap made before
        // the row is ready is tried again.
        assertTrue(until(() -> {
            info.findViewById(R.id.layout_group).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        }));
        // Item 1 of the role wheel is the role the server stores as role_id 4 and role_type 1 and
        // the screen shows as 店长.
        pickWheel(1);
        // The role change asks for confirmation before any request is sent.
        assertEquals("是否确认修改该收银员的角色？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        alertButton(DialogInterface.BUTTON_POSITIVE);
        // The server writes the role asynchronously, so it is polled before the screen text is
        // checked.
        assertTrue(until(() -> user("xiaowang").get("role_id").getAsInt() == 4));
        waitText(info, "店长");
        assertEquals(1, user("xiaowang").get("role_type").getAsInt());
    }

    @Test
    public void c5RenameComesBackToTheAccount() {
        CashierInfoActivity info = cashierInfo("小李");
        info.findViewById(R.id.layout_username).performClick();
        Intent start = AppDriver.nextStarted();
        // The start intent is kept to be passed back later as the request that the result answers.
        CashierChangeNameActivity rename = AppDriver.open(start);
        titleRight(rename);
        // An empty name is refused with a toast before any request is made.
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(rename, R.id.update_realname, "李小丽");
        titleRight(rename);
        waitToast("修改成功");
        // The rename screen finishes itself after the server confirms.
        assertTrue(rename.isFinishing());
        // The rename screen's own result code and intent are forwarded, which is what makes the
        // account screen show the new name.
        shadowOf(info).receiveResult(start, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        waitText(info, "李小丽");
        // The server's cashier list also holds the new name, so the rename was saved and not only
        // shown.
        assertTrue(AppDriver.post("storeManager/getCashierByStore").toString().contains("李小丽"));
    }

    @Test
    public void c6PasswordIsResetAfterTheManagersCheck() {
        CashierInfoActivity info = cashierInfo("小李");
        // Resetting a password first needs the manager's own password, checked on a separate
        // screen.
        info.findViewById(R.id.layout_password).performClick();
        CashierYanzhenPasswordActivity check = openNext(CashierYanzhenPasswordActivity.class);
        check.findViewById(R.id.submit).performClick();
        // An empty field is refused locally; a wrong password needs a server reply, hence the
        // waitToast that follows.
        assertEquals("请输入店长密码", ShadowToast.getTextOfLatestToast());
        type(check, R.id.dianzhang_pwd, "wrong1");
        check.findViewById(R.id.submit).performClick();
        waitToast("店长密码错误");
        type(check, R.id.dianzhang_pwd, "cg123456");
        check.findViewById(R.id.submit).performClick();
        waitToast("验证成功");
        // After a good check the screen finishes and starts the reset screen, opened next.
        assertTrue(check.isFinishing());
        CashierChangePasswordActivity reset = openNext(CashierChangePasswordActivity.class);
        type(reset, R.id.newpwd, "new12345");
        type(reset, R.id.confimpwd, "new12346");
        titleRight(reset);
        // The mismatch toast appears straight away, with no server call.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.confimpwd, "new12345");
        titleRight(reset);
        waitToast("密码重置成功");
        assertTrue(reset.isFinishing());
        // The server holds the lowercase MD5 of the new password, made with the app's own
        // MyUtil.getMD5.
        assertEquals(com.meltara.app.morning.util.MyUtil.getMD5("new12345").toLowerCase(),
                user("xiaoli").get("passwordMd5").getAsString());
    }

    // ------------------------------------------------------------------ C7-C11 data and bills

    /** Posts the app's last call to the path again, as the test's own check of the reply. */
    static org.json.JSONObject replay(String path, String... drop) {
        // A copy of the recorded parameters, so removing keys leaves the record intact;
        // LinkedHashMap keeps their order.
        java.util.Map<String, String> call = new java.util.LinkedHashMap<>(lastCall(path));
        // "_path" is the record's key for the endpoint and access_token belongs to the app's
        // session; neither is a request field to send again.
        call.remove("_path");
        call.remove("access_token");
        for (String d : drop) {
            call.remove(d);
        }
        // Flattened into alternating keys and values, the form AppDriver.post takes in the literal
        // calls elsewhere in these tests.
        java.util.List<String> kv = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, String> e : call.entrySet()) {
            kv.add(e.getKey());
            kv.add(e.getValue());
        }
        return AppDriver.post(path, kv.toArray(new String[0]));
    }

    static String textOf(Activity a, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void c7SummaryFollowsStoresAndCashier() throws Exception {
        owner();
        final com.meltara.app.morning.activity.life.DataSummaryActivity sum =
                Robolectric.buildActivity(com.meltara.app.morning.activity.life.DataSummaryActivity.class).setup().get();
        // The summary's first request is made on load; the test waits until it is recorded.
        assertTrue(until(() -> lastCall("LifeCircle/Order/SumOfData") != null));
        java.util.Map<String, String> first = lastCall("LifeCircle/Order/SumOfData");
        // By default all of the owner's stores are sent, here 11 and 12.
        assertEquals("11,12", first.get("stores"));
        // The default start is 60 days before today, formatted with the activity's own getYyyyMmDd
        // so the format matches whatever it sends.
        java.util.Calendar from = java.util.Calendar.getInstance();
        from.add(java.util.Calendar.DAY_OF_MONTH, -60);
        assertEquals(com.meltara.app.morning.activity.life.DataSummaryActivity.getYyyyMmDd(from), first.get("startTime"));
        // The expected income is whatever the server answers to the app's own request sent again.
        final String all = replay("LifeCircle/Order/SumOfData").getJSONObject("data").getString("realIncome");
        assertTrue(until(() -> all.equals(textOf(sum, R.id.merchant_income))));

        // The title-bar action opens the cashier picker.
        titleRight(sum);
        Intent pick = AppDriver.nextStarted();
        com.meltara.app.morning.activity.life.SelectCashierActivity cashiers = AppDriver.open(pick);
        final android.widget.ListView lv = cashiers.findViewById(R.id.listview);
        // Five rows, listed in the comment on the next line; position 4 is 小王.
        assertTrue(until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5));
        lv.performItemClick(null, 4, 0); // L, 老张, X, 小李, 小王
        assertEquals("小王", shadowOf(cashiers).getResultIntent().getStringExtra("cashierName"));
        // The picker's result is handed back by hand, with the intent that started it as the
        // request.
        shadowOf(sum).receiveResult(pick, Activity.RESULT_OK, shadowOf(cashiers).getResultIntent());
        waitText(sum, "小王");
        // Choosing a cashier adds cashierId 1003 to the summary request.
        assertTrue(until(() -> "1003".equals(lastCall("LifeCircle/Order/SumOfData").get("cashierId"))));
        final String wang = replay("LifeCircle/Order/SumOfData").getJSONObject("data").getString("realIncome");
        assertTrue(until(() -> wang.equals(textOf(sum, R.id.merchant_income))));

        // The store label opens the multi-store picker with type "2".
        sum.findViewById(R.id.allshopTextView).performClick();
        Intent shops = AppDriver.nextStarted();
        assertEquals("2", shops.getStringExtra("type"));
        final com.meltara.app.morning.activity.life.LifeSelectShopCompassActivity picker = AppDriver.open(shops);
        final android.widget.ListView outer = picker.findViewById(R.id.listview);
        // Child 1 of the outer list holds the first city's inner store list; item 0 there is 人民路店.
        assertTrue(until(() -> outer.getChildCount() > 1));
        android.widget.ListView inner = outer.getChildAt(1).findViewById(R.id.listView);
        inner.performItemClick(null, 0, 0); // untick 人民路店
        titleRight(picker);
        // With 人民路店 unticked only store 12 is left, returned as the string "12".
        assertEquals("12", shadowOf(picker).getResultIntent().getStringExtra("selected"));
        shadowOf(sum).receiveResult(shops, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The label counts the selected stores, here one.
        assertEquals("已选择1家", textOf(sum, R.id.allshopTextView));
        // The new request covers store 12 only.
        assertTrue(until(() -> "12".equals(lastCall("LifeCircle/Order/SumOfData").get("stores"))));
    }

    @Test
    public void c7TimePickerRefusesAStartAfterTheEnd() {
        owner();
        com.meltara.app.morning.activity.life.SelectedTimeActivity time = Robolectric.buildActivity(
                com.meltara.app.morning.activity.life.SelectedTimeActivity.class,
                new Intent().putExtra("startTime", "2017-3-5").putExtra("endTime", "2017-3-1")).setup().get();
        // The start date in the extras is later than the end date, so confirming is refused with a
        // toast and the screen stays open.
        titleRight(time);
        assertEquals("开始日期不能大于结束日期", ShadowToast.getTextOfLatestToast());
        assertTrue(!time.isFinishing());
    }

    @Test
    public void c8CashierSeesOwnTakingsForThePickedDays() throws Exception {
        logIn("xiaoli", "xl123456");
        final com.meltara.app.morning.activity.life.CashierDataSummaryActivity mine =
                Robolectric.buildActivity(com.meltara.app.morning.activity.life.CashierDataSummaryActivity.class).setup().get();
        assertTrue(until(() -> lastCall("LifeCircle/User/SubAccountOfData") != null));
        // A cashier's own summary sends its own id, 1002, without any picking.
        assertEquals("1002", lastCall("LifeCircle/User/SubAccountOfData").get("cashierId"));
        mine.findViewById(R.id.timeLinearLayout).performClick();
        Intent pick = AppDriver.nextStarted();
        com.meltara.app.morning.activity.life.SelectedTimeActivity time = AppDriver.open(pick);
        titleRight(time); // today to tomorrow
        // The time screen's result, today to tomorrow, makes a new request starting today.
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, shadowOf(time).getResultIntent());
        String today = com.meltara.app.morning.activity.life.SelectedTimeActivity.getYyyyMmDd(java.util.Calendar.getInstance());
        assertTrue(until(() -> today.equals(lastCall("LifeCircle/User/SubAccountOfData").get("startTime"))));
        final String income = replay("LifeCircle/User/SubAccountOfData").getJSONObject("data").getString("realIncome");
        // 93.50 is the takings also shown for xiaoli on the account screen in c3.
        assertEquals("93.50", income);
        assertTrue(until(() -> income.equals(textOf(mine, R.id.merchant_income))));
        // A manager of the store picks the cashier and sees the same days' orders of the cashier.
        JsonObject manager = user("xiaowang");
        // Before logging in, xiaowang is made a manager of store 11 by writing to the server's
        // user record (role 4, type 1, the values c4 produces).
        manager.addProperty("role_id", 4);
        manager.addProperty("role_type", 1);
        manager.addProperty("storeId", 11);
        logIn("xiaowang", "xw123456");
        final com.meltara.app.morning.activity.life.CashierDataSummaryActivity data =
                Robolectric.buildActivity(com.meltara.app.morning.activity.life.CashierDataSummaryActivity.class).setup().get();
        titleRight(data);
        Intent who = AppDriver.nextStarted();
        com.meltara.app.morning.activity.life.SelectCashierActivity cashiers = AppDriver.open(who);
        final android.widget.ListView lv = cashiers.findViewById(R.id.listview);
        // The manager sees three rows; position 1 is 小李, per the comment on the next line.
        assertTrue(until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3));
        lv.performItemClick(null, 1, 0); // X, 小李, 小王
        shadowOf(data).receiveResult(who, Activity.RESULT_OK, shadowOf(cashiers).getResultIntent());
        data.findViewById(R.id.timeLinearLayout).performClick();
        // The earlier time screen's result intent is used again, so the manager asks for the same
        // days as the cashier did.
        shadowOf(data).receiveResult(AppDriver.nextStarted(), Activity.RESULT_OK, shadowOf(time).getResultIntent());
        // The manager's view shows 135.50, and also 3 and the cashier's income 93.50.
        waitText(data, "135.50");
        assertTrue(AppDriver.texts(root(data)).containsAll(java.util.Arrays.asList("3", income)));
    }

    @Test
    public void c9ChartsShowTodayThenSevenDays() throws Exception {
        owner();
        final com.meltara.app.morning.activity.life.LifeDataCompassActivity charts =
                Robolectric.buildActivity(com.meltara.app.morning.activity.life.LifeDataCompassActivity.class).setup().get();
        assertTrue(until(() -> lastCall("admin/getLifeCircleDataCompass") != null));
        // dateType 2 is the first view the screen loads and dateType 1 the seven-day view; both
        // are asked for here to know the expected totals.
        final String today = AppDriver.post("admin/getLifeCircleDataCompass", "dateType", "2", "storeIds", "11,12", "dataCompassType", "2").getString("total");
        final String week = AppDriver.post("admin/getLifeCircleDataCompass", "dateType", "1", "storeIds", "11,12", "dataCompassType", "2").getString("total");
        waitText(charts, today);
        // The "近七天" label is found by its text; it must be visible, or find returns null.
        TextView sevenDays = find(root(charts), "近七天");
        sevenDays.performClick();
        waitText(charts, week);
        // The seven-day tap must also send dateType 1.
        assertEquals("1", lastCall("admin/getLifeCircleDataCompass").get("dateType"));
    }

    @Test
    public void c10IncomeRowsOpenTheirBills() throws Exception {
        owner();
        final com.meltara.app.morning.activity.lifebill.LifeCheckBillActivity bill =
                Robolectric.buildActivity(com.meltara.app.morning.activity.lifebill.LifeCheckBillActivity.class).setup().get();
        // The expected totals come from the same homePage reply the screen shows.
        org.json.JSONObject d = AppDriver.post("lifeCircleCommon/homePage").getJSONObject("data");
        waitText(bill, d.getString("moneyByAll"));
        waitText(bill, d.getString("moneyByWeek"));
        android.widget.ListView lv = findList(root(bill));
        // Item positions include header views, so headers + 1 is the second income row, which
        // opens LifeBillActivity with position 1.
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
        Intent week = AppDriver.nextStarted();
        assertEquals(com.meltara.app.morning.activity.lifebill.LifeBillActivity.class.getName(), week.getComponent().getClassName());
        assertEquals(1, week.getIntExtra("position", -1));
    }

    static android.widget.ListView findList(View v) {
        // Unlike find, this one ignores visibility and returns the first ListView in depth-first
        // order.
        if (v instanceof android.widget.ListView) {
            return (android.widget.ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    @Test
    public void c11DayBillOpensAPaymentAndMonthBillPicksAMonth() throws Exception {
        owner();
        // Position 0 opens the day bill: dateType 2 and today's date in yyyy-MM-dd.
        final com.meltara.app.morning.activity.lifebill.LifeBillActivity bill = Robolectric.buildActivity(
                com.meltara.app.morning.activity.lifebill.LifeBillActivity.class, new Intent().putExtra("position", 0)).setup().get();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(until(() -> lastCall("LifeCircle/Order/BillList") != null));
        assertEquals(today, lastCall("LifeCircle/Order/BillList").get("date"));
        assertEquals("2", lastCall("LifeCircle/Order/BillList").get("dateType"));
        // The header total is the money from IncomeByTime for the same day.
        final String money = AppDriver.post("LifeCircle/Order/IncomeByTime", "dateType", "2", "date", today).getString("money");
        waitText(bill, money);
        final android.widget.ListView lv = findList(bill.findViewById(R.id.bill_viewpager));
        final java.util.List<String> names = new java.util.ArrayList<>();
        // Adapter items that are not OrderBean rows are skipped; the name list is rebuilt on every
        // poll until 阿杰 appears.
        assertTrue(until(() -> {
            names.clear();
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                Object item = lv.getAdapter().getItem(i);
                if (item instanceof com.meltara.app.morning.bean.OrderBean) {
                    names.add(((com.meltara.app.morning.bean.OrderBean) item).nickname);
                }
            }
            return names.contains("阿杰");
        }));
        // Payments without a customer name show a label such as 扫码支付 or 会员充值 in the nickname
        // field.
        assertTrue(names.toString(), names.contains("王芳") && names.contains("扫码支付") && names.contains("会员充值"));
        // The position of the first OrderBean item; the loop stops at the first one.
        int first = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof com.meltara.app.morning.bean.OrderBean) {
                first = i;
                break;
            }
        }
        lv.performItemClick(null, first, 0);
        Intent detail = AppDriver.nextStarted();
        assertEquals(com.meltara.app.morning.activity.OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first order of page 1 on the server must be the one whose orderNo reaches the detail
        // screen.
        org.json.JSONObject row = AppDriver.post("LifeCircle/Order/BillList", "dateType", "2", "date", today, "page", "1")
                .getJSONArray("data").getJSONObject(0);
        assertEquals(row.getString("orderNo"), detail.getStringExtra("orderNo"));

        // Position 2 opens the month bill, which sends the date as yyyy-MM.
        com.meltara.app.morning.activity.lifebill.LifeBillActivity month = Robolectric.buildActivity(
                com.meltara.app.morning.activity.lifebill.LifeBillActivity.class, new Intent().putExtra("position", 2)).setup().get();
        final String thisMonth = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
        assertTrue(until(() -> thisMonth.equals(lastCall("LifeCircle/Order/BillList").get("date"))));
        month.findViewById(R.id.life_bill_time).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.Calendar last = java.util.Calendar.getInstance();
        // Calendar rolls back past January, so January gives December of the year before.
        last.add(java.util.Calendar.MONTH, -1);
        ((android.widget.DatePicker) picker.findViewById(R.id.dialog_time_datepicker)).updateDate(
                last.get(java.util.Calendar.YEAR), last.get(java.util.Calendar.MONTH), 1);
        // Confirming the picker sends a new request for that month.
        picker.findViewById(R.id.dialog_time_right).performClick();
        final String lastMonth = new java.text.SimpleDateFormat("yyyy-MM").format(last.getTime());
        assertTrue(until(() -> lastMonth.equals(lastCall("LifeCircle/Order/BillList").get("date"))));
    }

    // ------------------------------------------------------------------ C12 store pickers

    /** The stores list (inner ListView) of the first city in a picker. */
    static android.widget.ListView firstCityStores(Activity picker) {
        // The outer list has one row per city, each holding an inner list of stores.
        final android.widget.ListView outer = picker.findViewById(R.id.listview);
        // Waits until the outer list has a row past its headers.
        assertTrue(until(() -> outer.getChildCount() > outer.getHeaderViewsCount()));
        // The first row after the headers is the first city; its inner list has id listView.
        return outer.getChildAt(outer.getHeaderViewsCount()).findViewById(R.id.listView);
    }

    @Test
    public void c12OneStorePickerReturnsTheTappedStore() {
        owner();
        // This picker returns a single store and finishes as soon as a store is tapped, with no
        // confirm step.
        com.meltara.app.morning.activity.life.LifeSelectShop2Activity picker = Robolectric.buildActivity(
                com.meltara.app.morning.activity.life.LifeSelectShop2Activity.class,
                new Intent().putExtra("selected", -1).putExtra("shopName", "")).setup().get();
        firstCityStores(picker).performItemClick(null, 1, 0);
        assertTrue(picker.isFinishing());
        // Item 1 of the first city is store 12, returned with its name.
        assertEquals(12, shadowOf(picker).getResultIntent().getIntExtra("selected", 0));
        assertEquals("晨光小馆(解放路店)", shadowOf(picker).getResultIntent().getStringExtra("shopName"));
    }

    @Test
    public void c12SeveralStoresPickerNeedsOneStore() {
        owner();
        com.meltara.app.morning.activity.life.LifeSelectShopCompassActivity picker = Robolectric.buildActivity(
                com.meltara.app.morning.activity.life.LifeSelectShopCompassActivity.class,
                new Intent().putExtra("isHasRecord", false).putExtra("type", "1").putExtra("selected", "11")).setup().get();
        // Only store 11 was ticked through the extras, so unticking it leaves none and confirming
        // is refused.
        firstCityStores(picker).performItemClick(null, 0, 0); // untick the only ticked store
        titleRight(picker);
        assertEquals("请至少选择一个门店！", ShadowToast.getTextOfLatestToast());
        assertTrue(!picker.isFinishing());
    }

    @Test
    public void c12QrCodeStoreIsRemembered() {
        owner();
        com.meltara.app.morning.activity.life.LifeStoreCodeSelect picker =
                Robolectric.buildActivity(com.meltara.app.morning.activity.life.LifeStoreCodeSelect.class).setup().get();
        final android.widget.ListView lv = findList(root(picker));
        // Waits for the headers plus at least three items: the city row and both stores.
        assertTrue(until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + 2));
        lv.performItemClick(null, lv.getHeaderViewsCount() + 2, 0); // city, 人民路店, 解放路店
        // The chosen store's id and name are saved in SPUtils; the picker sets RESULT_OK and
        // starts StoreCodeActivity.
        assertEquals("12", com.meltara.app.morning.util.SPUtils.get(AppDriver.app(), "storeCodeSelectId", ""));
        assertEquals("晨光小馆(解放路店)", com.meltara.app.morning.util.SPUtils.get(AppDriver.app(), "storeCodeSelectName", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(com.meltara.app.morning.activity.user.StoreCodeActivity.class.getName(),
                AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void c12PushStoresAreSaved() {
        owner();
        // The picker reads its stores from this JSON extra: store 11 with isPush 1 and store 12
        // with isPush 0.
        String storesJson = "{\"result\":200,\"msg\":\"获取成功\",\"data\":[{\"city\":\"杭州市\",\"data\":["
                + "{\"id\":11,\"name\":\"晨光小馆(人民路店)\",\"isPush\":1},{\"id\":12,\"name\":\"晨光小馆(解放路店)\",\"isPush\":0}]}]}";
        com.meltara.app.morning.activity.life.LifePushStoreSelectActivity picker = Robolectric.buildActivity(
                com.meltara.app.morning.activity.life.LifePushStoreSelectActivity.class,
                new Intent().putExtra("isHasRecord", false).putExtra("storesJson", storesJson)).setup().get();
        android.widget.ListView stores = firstCityStores(picker);
        // Tapping both rows flips each one: 11 is switched off and 12 on.
        stores.performItemClick(null, 0, 0);
        stores.performItemClick(null, 1, 0);
        titleRight(picker);
        // Confirming saves on the server, then returns "12", the only store now switched on.
        waitToast("设置成功");
        assertEquals("12", shadowOf(picker).getResultIntent().getStringExtra("selected"));
        // The server's stores now hold the flipped isPush flags.
        assertEquals(0, storeOf(11).get("isPush").getAsInt());
        assertEquals(1, storeOf(12).get("isPush").getAsInt());
    }

    static JsonObject storeOf(int id) {
        // Finds a store by store_id in the server's stores array; returns null when absent.
        for (JsonElement e : StandInServer.data().getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("store_id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
