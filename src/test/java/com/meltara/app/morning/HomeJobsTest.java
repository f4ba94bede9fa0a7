/*
 * Robolectric tests for the home screens and the session: login, tabs, takings, the overview
 * panel, the yesterday dialog, the agreement, the owner and cashier grids, settings, logout, the
 * web page, the gesture lock and the message tabs. Most tests log in with submitLogIn and follow
 * the starts the app records, with started() passing over starts of other classes, then poll with
 * AppDriver.waitFor until views or StandInServer data reach the expected state. Expected figures
 * often come from posting the app's own request to the server again. Tests that do not cover the
 * agreement call signAgreement first, so the owner's home is not sent to the agreement screen.
 */
package com.meltara.app.morning;

import static com.meltara.app.morning.AppDriver.submitLogIn;
import static com.meltara.app.morning.AppDriver.company;
import static com.meltara.app.morning.AppDriver.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.meltara.app.morning.activity.CashierMainActivity;
import com.meltara.app.morning.activity.FragmentContainerActivity;
import com.meltara.app.morning.activity.HomePageActivity;
import com.meltara.app.morning.activity.Html5;
import com.meltara.app.morning.activity.IntroductionActivity;
import com.meltara.app.morning.activity.AgreementActicity;
import com.meltara.app.morning.activity.life.CashierDataSummaryActivity;
import com.meltara.app.morning.activity.life.DataSummaryActivity;
import com.meltara.app.morning.activity.life.LaKeShenQiActivity;
import com.meltara.app.morning.activity.member.MemberManager;
import com.meltara.app.morning.activity.merchant.MerchantTopActivity;
import com.meltara.app.morning.activity.messege.LifeCircleMessegeDetailActivity;
import com.meltara.app.morning.activity.money.GetMoneyActivity;
import com.meltara.app.morning.activity.realname.TixianHomePageActivity;
import com.meltara.app.morning.activity.service.ServiceCaptureActivity;
import com.meltara.app.morning.activity.store.ShopManageActivity;
import com.meltara.app.morning.activity.user.LoadActivity;
import com.meltara.app.morning.activity.user.NinePasswordActivity;
import com.meltara.app.morning.activity.user.UserInformationActivity;
import com.meltara.app.morning.activity.user.UserSetActivity;
import com.meltara.app.morning.bean.HomeIconData;
import com.meltara.app.morning.fragment.LifecircleFragment;
import com.meltara.app.morning.fragment.MessegeFragment;
import com.meltara.app.morning.fragment.SettingFragment;
import com.meltara.app.morning.fragment.TransactionManagerFragment;
import com.meltara.app.morning.fragment.other.HomeYesterdayDialog;
import com.meltara.app.morning.fragment.other.LifeCircleFragmentOverViewAction;
import com.meltara.app.morning.standin.StandInServer;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.NinePasswordDialog;
import com.meltara.app.morning.view.nine.NinePointView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Area H: home and session jobs, each run from the screen that starts it against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    @Before
    public void server() {
        // Fresh server data for each test, so changes such as a signed agreement or added orders
        // do not carry over.
        AppDriver.freshServer();
    }

    @After
    public void dropRequests() {
        // Paired with freshServer; JUnit runs this even when the test body has failed.
        AppDriver.dropRequests();
    }

    // ------------------------------------------------------------------ helpers

    /** Waits until the app starts an activity of the class (others started meanwhile are passed over). */
    static Intent started(Class<? extends Activity> cls) {
        // Each poll drains the recorded starts, and starts of other classes are discarded, so they
        // are no longer there for later calls.
        final String name = cls.getName();
        final Intent[] found = new Intent[1];
        AppDriver.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(name)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Still null means waitFor ran out of time; the error names the class that never started.
        if (found[0] == null) {
            throw new AssertionError(name + " was not started");
        }
        return found[0];
    }

    static void signAgreement() {
        // Version "2" is the protocolVersion H6 sees offered when nothing is signed, so setting it
        // keeps the owner's home from starting the agreement screen.
        company().addProperty("signedProtocolVersion", "2");
    }

    /** Logs the owner in and opens the home screen it starts, once today's takings show. */
    static HomePageActivity ownerHome() {
        submitLogIn("chenguang", "cg123456");
        // The home screen is created from the intent the login started.
        HomePageActivity home = AppDriver.open(started(HomePageActivity.class));
        // Today's takings, formatted with MyUtil.getTwoPointNumber, the form the page is checked
        // to show.
        final String today = MyUtil.getTwoPointNumber(
                AppDriver.post("lifeCircleCommon/homePage").optJSONObject("data").optString("moneyByToday"));
        // Tab fragments are tagged with their index as a string; tab 0 is the home page.
        final View page = fragment(home, 0).getView();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(page).contains(today)));
        return home;
    }

    static Fragment fragment(HomePageActivity home, int tab) {
        // Runs pending fragment transactions so a fragment added by a tap can be found by its tag.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
    }

    static void tapTab(HomePageActivity home, int tab) {
        GridView tabs = home.findViewById(R.id.tabGridView);
        // Passes the adapter's view for the tab and uses the tab index as both position and id.
        tabs.performItemClick(tabs.getAdapter().getView(tab, null, tabs), tab, tab);
        home.getSupportFragmentManager().executePendingTransactions();
    }

    static boolean badgeShown(HomePageActivity home, int tab) {
        GridView tabs = home.findViewById(R.id.tabGridView);
        // Builds a fresh cell from the adapter, so the result reflects the adapter's state at call
        // time, not a cell already on screen.
        return tabs.getAdapter().getView(tab, null, tabs).findViewById(R.id.red_point).getVisibility() == View.VISIBLE;
    }

    /** Taps the grid cell with the label (HomeIconData.name). */
    static void tapCell(GridView grid, String label) {
        // Every item must be a HomeIconData; cells are matched by name, and an AssertionError is
        // thrown when none matches.
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(((HomeIconData) adapter.getItem(i)).name)) {
                grid.performItemClick(adapter.getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no cell " + label);
    }

    static AlertDialog alertSaying(final String msg) {
        // String.valueOf turns a null message into "null" instead of throwing.
        assertTrue("no dialog " + msg, AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && msg.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static int callsTo(String path) {
        // Counts every recorded call to the path, including those the test itself posts.
        int n = 0;
        for (Map<String, String> c : StandInServer.calls()) {
            if (path.equals(c.get("_path"))) {
                n++;
            }
        }
        return n;
    }

    static void pressBack(Activity a) {
        // A down and an up event together make one press, as from a hardware key.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    // ------------------------------------------------------------------ H1

    @Test
    public void expiredSessionAsksToLogInAgain() {
        signAgreement();
        HomePageActivity home = ownerHome();
        // The test logs the session out on the server, behind the app's back, so the app's next
        // request is refused.
        AppDriver.post("login/loginOut");
        final PullToRefreshScrollView scroll = home.findViewById(R.id.main_scrollview);
        scroll.setRefreshing();
        // A pull refresh shows the expiry dialog, stops refreshing, and sets the isLogonfailure
        // flag.
        AlertDialog dialog = alertSaying("登录失效，请重新登录");
        assertTrue(AppDriver.waitFor(() -> !scroll.isRefreshing()));
        assertEquals(true, SPUtils.get(AppDriver.app(), "isLogonfailure", false));
        // Confirming opens LoadActivity and clears the stored token.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(LoadActivity.class);
        assertEquals("", SPUtils.get(AppDriver.app(), "access_token", ""));
    }

    @Test
    public void sessionOlderThanTenHoursLogsInAgainByItself() {
        submitLogIn("chenguang", "cg123456");
        started(HomePageActivity.class);
        String oldToken = (String) SPUtils.get(AppDriver.app(), "access_token", "");
        AppDriver.post("login/loginOut");
        // record_time is set 11 hours in the past (11 × 3600 × 1000 ms), beyond the ten hours in
        // the test's name.
        SPUtils.put(AppDriver.app(), "record_time", System.currentTimeMillis() - 11 * 3600 * 1000L);
        // Type 2 shows the settings page, whose data needs a valid session.
        final FragmentContainerActivity me = AppDriver.open(
                new Intent(AppDriver.app(), FragmentContainerActivity.class).putExtra("type", 2));
        // The app logs in again by itself: a new non-empty token, a fresh record_time, and two
        // login calls in all (submitLogIn's and the automatic one).
        assertTrue(AppDriver.waitFor(() -> shown(me).contains("chenguang")));
        String newToken = (String) SPUtils.get(AppDriver.app(), "access_token", "");
        assertNotEquals(oldToken, newToken);
        assertFalse(newToken.isEmpty());
        assertTrue(System.currentTimeMillis() - (Long) SPUtils.get(AppDriver.app(), "record_time", 0L) < 60000);
        assertEquals(2, callsTo("LifeCircle/User/login"));
    }

    // ------------------------------------------------------------------ H2

    @Test
    public void tabsSwitchAndTheMessageBadgeClearsOnceRead() {
        signAgreement();
        final HomePageActivity home = ownerHome();
        // The message tab shows its badge when the home opens.
        assertTrue(AppDriver.waitFor(() -> badgeShown(home, 2)));
        tapTab(home, 3);
        // Switching tabs hides the previous fragment rather than removing it, as the isHidden
        // checks show.
        assertTrue(fragment(home, 3) instanceof SettingFragment);
        assertTrue(fragment(home, 3).isVisible());
        assertTrue(fragment(home, 0).isHidden());
        tapTab(home, 2);
        assertTrue(fragment(home, 2) instanceof MessegeFragment);
        assertTrue(fragment(home, 3).isHidden());
        // The badge clears once the message tab has been shown.
        assertTrue(AppDriver.waitFor(() -> !badgeShown(home, 2)));
        tapTab(home, 0);
        assertTrue(fragment(home, 0).isVisible());

        // The first back press only shows a toast; a second press finishes the home screen.
        pressBack(home);
        assertEquals("再点击一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        pressBack(home);
        assertTrue(home.isFinishing());
    }

    // ------------------------------------------------------------------ H3

    @Test
    public void homeShowsTodayAndMonthTakingsAndPullRefreshes() throws Exception {
        signAgreement();
        HomePageActivity home = ownerHome();
        final View page = fragment(home, 0).getView();
        JSONObject d = AppDriver.post("lifeCircleCommon/homePage").getJSONObject("data");
        final String month = MyUtil.getTwoPointNumber(d.getString("moneyByMonth"));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(page).contains(month)));
        assertTrue(AppDriver.texts(page).contains("今日累计（元）"));
        assertTrue(AppDriver.texts(page).contains("本月累计（元）"));

        // An order of 100.00 for store 11, stamped now in seconds, so today's takings should grow
        // by 100.
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", "LC109001");
        order.addProperty("companyId", 1);
        order.addProperty("storeId", 11);
        order.addProperty("cashierUid", "1001");
        order.addProperty("time", System.currentTimeMillis() / 1000);
        order.addProperty("money", "100.00");
        order.addProperty("realMoney", "100.00");
        order.addProperty("payWay", 4);
        order.addProperty("payType", 1);
        order.addProperty("status", 1);
        StandInServer.data().getAsJsonArray("orders").add(order);
        // BigDecimal keeps the sum exact before it is formatted like the page.
        final String today = MyUtil.getTwoPointNumber(new java.math.BigDecimal(d.getString("moneyByToday"))
                .add(new java.math.BigDecimal("100")).toPlainString());
        final PullToRefreshScrollView scroll = home.findViewById(R.id.main_scrollview);
        // A pull refresh must show the new total and end the refresh.
        scroll.setRefreshing();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(page).contains(today) && !scroll.isRefreshing()));
    }

    // ------------------------------------------------------------------ H4

    @Test
    public void overviewPanelShowsTheFiguresAndLatestOrders() throws Exception {
        signAgreement();
        submitLogIn("chenguang", "cg123456");
        // Built with an ActivityController, not AppDriver.open, so the test can pause, stop and
        // destroy it later.
        ActivityController<HomePageActivity> screen = Robolectric.buildActivity(HomePageActivity.class,
                started(HomePageActivity.class)).setup();
        HomePageActivity home = screen.get();
        JSONObject todayInfo = AppDriver.post("account/todayInfo");
        JSONObject yesterday = AppDriver.post("account/yesterdayInfo");
        // The arrow opens the overview panel.
        home.findViewById(R.id.img_arrow).performClick();
        final View panel = home.findViewById(R.id.overView1);
        final List<String> want = new ArrayList<>();
        want.add(todayInfo.getString("todayMoney"));
        want.add(todayInfo.getString("memberMoney"));
        want.add(MyUtil.getTwoPointNumber(yesterday.getString("yesterdayMoney")));
        // The rank has its "%" removed, the number formatted, and "%" added back, as the panel
        // shows it.
        want.add(MyUtil.getTwoPointNumber(yesterday.getString("yesterdayRank").replace("%", "")) + "%");
        // dateType 5 gives the latest orders; the first row's money must be shown.
        JSONArray latest = AppDriver.post("LifeCircle/Order/ListByTime", "dateType", "5").getJSONArray("data");
        want.add(latest.getJSONObject(0).getString("money"));
        want.add("会员充值");
        want.add("会员消费");
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(panel).containsAll(want)));
        // The panel's list holds five rows.
        assertEquals(5, ((android.view.ViewGroup) panel.findViewById(R.id.listview)).getChildCount());
        // a new order's push lands in the open panel
        OrderPushJobsTest.push(OrderPushJobsTest.MESSAGE,
                "{\"type\":13,\"orderPrice\":\"26.18\",\"status\":\"交易成功\",\"time\":\"1700000000\",\"orderType\":1}");
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(panel).contains("26.18")));

        // The up arrow hides the panel.
        home.findViewById(R.id.img_up).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // leaving the home screen with the panel open releases its order receiver
        home.findViewById(R.id.img_arrow).performClick();
        // Destroying the screen with the panel open must leave no OrderReceiver registered.
        screen.pause().stop().destroy();
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(AppDriver.app()).getRegisteredReceivers()) {
            assertFalse(w.getBroadcastReceiver() instanceof LifeCircleFragmentOverViewAction.OrderReceiver);
        }
    }

    // ------------------------------------------------------------------ H5

    @Test
    public void yesterdaysSummaryPopsUpOnceADay() throws Exception {
        signAgreement();
        ownerHome();
        // The dialog's figures come from the TodayMoney reply.
        JSONObject summary = AppDriver.post("LifeCircle/Order/TodayMoney");
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HomeYesterdayDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = AppDriver.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(MyUtil.getTwoPointNumber(summary.getString("yesterdayIncome"))));
        assertTrue(texts.contains("超越了" + summary.getString("yesterdayRank") + "的商户"));
        // The homeDialog preference holds today's date, the marker that keeps the dialog to once a
        // day.
        assertTrue(SPUtils.get(AppDriver.app(), "homeDialog", "").toString()
                .contains(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
        // The member button opens the member list and closes the dialog.
        dialog.findViewById(R.id.home_dialog_member_bt).performClick();
        started(MemberManager.class);
        assertFalse(dialog.isShowing());

        int asked = callsTo("LifeCircle/Order/TodayMoney");
        final HomePageActivity again = AppDriver.open(new Intent(AppDriver.app(), HomePageActivity.class));
        // ownerHome's own post plus the first and second home screens make three homePage calls,
        // so the second home has loaded by now.
        assertTrue(AppDriver.waitFor(() -> callsTo("lifeCircleCommon/homePage") >= 3));
        // The second home sends no further TodayMoney request the same day, so the dialog is not
        // shown again.
        assertEquals(asked, callsTo("LifeCircle/Order/TodayMoney"));
    }

    // ------------------------------------------------------------------ H6

    @Test
    public void ownerAcceptsTheElectronicAgreement() {
        // signAgreement is not called, so the owner's home must start the agreement screen.
        submitLogIn("chenguang", "cg123456");
        AppDriver.open(started(HomePageActivity.class));
        Intent intent = started(AgreementActicity.class);
        // The agreement offered is protocolId "3", version "2".
        assertEquals("3", intent.getStringExtra("protocolId"));
        assertEquals("2", intent.getStringExtra("protocolVersion"));
        AgreementActicity page = AppDriver.open(intent);
        // The web view sits inside a PullToRefreshWebView; the url from the intent must be the
        // last one it loaded.
        WebView web = page.findViewById(R.id.html5_webview) == null ? null
                : ((com.handmark.pulltorefresh.library.PullToRefreshWebView) page.findViewById(R.id.html5_webview)).getRefreshableView();
        assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.agreement_agree).performClick();
        // Agreeing asks for confirmation; confirming stores version "2" on the company and
        // finishes the page.
        alertSaying("我同意接受此条款和条件").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> "2".equals(company().get("signedProtocolVersion").getAsString())));
        assertTrue(AppDriver.waitFor(page::isFinishing));
    }

    // ------------------------------------------------------------------ H7

    @Test
    public void homeGridOpensEachFunction() {
        signAgreement();
        HomePageActivity home = ownerHome();
        GridView grid = home.findViewById(R.id.gridView);
        // Each label and the activity its cell must start.
        Object[][] cells = {
                {"提现账户", TixianHomePageActivity.class}, {"我的会员", MemberManager.class},
                {"门店管理", ShopManageActivity.class}, {"拉客神器", LaKeShenQiActivity.class},
                {"扫一扫核销", ServiceCaptureActivity.class}, {"数据汇总", DataSummaryActivity.class},
                {"商家动态", MerchantTopActivity.class}};
        for (Object[] cell : cells) {
            tapCell(grid, (String) cell[0]);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) cell[1];
            // Each start is used up here before the next cell is tapped.
            started(cls);
        }
    }

    // ------------------------------------------------------------------ H8

    @Test
    public void cashierHomeShowsTheAccountAndOpensItsFunctions() {
        submitLogIn("xiaoli", "xl123456");
        // A cashier's login leads to CashierMainActivity, which shows the store and the login
        // name.
        final CashierMainActivity home = AppDriver.open(started(CashierMainActivity.class));
        assertTrue(AppDriver.waitFor(() -> shown(home).contains("晨光小馆") && shown(home).contains("xiaoli")));
        GridView grid = home.findViewById(R.id.gridView);
        tapCell(grid, "交易记录");
        // Transactions open the fragment container with type 4, and the account row opens it with
        // type 2.
        assertEquals(4, started(FragmentContainerActivity.class).getIntExtra("type", 0));
        tapCell(grid, "数据汇总");
        started(CashierDataSummaryActivity.class);
        tapCell(grid, "扫一扫核销");
        started(ServiceCaptureActivity.class);
        home.findViewById(R.id.layout_info).performClick();
        assertEquals(2, started(FragmentContainerActivity.class).getIntExtra("type", 0));
        home.findViewById(R.id.getMoney).performClick();
        // The withdraw button opens GetMoneyActivity with flag 7.
        assertEquals(7, started(GetMoneyActivity.class).getIntExtra("flag", 0));
    }

    // ------------------------------------------------------------------ H9

    @Test
    public void settingsAndTransactionsOpenStandAloneWithBack() {
        submitLogIn("xiaoli", "xl123456");
        started(CashierMainActivity.class);
        FragmentContainerActivity settings = AppDriver.open(
                new Intent(AppDriver.app(), FragmentContainerActivity.class).putExtra("type", 2));
        // Type 2 puts a SettingFragment in the frame, with a back image that finishes the screen.
        Fragment f = settings.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        assertTrue(f instanceof SettingFragment);
        View back = settings.findViewById(R.id.my_linearlayout_left_image);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(settings.isFinishing());

        StandInServer.data().remove("orders"); // the bill rows themselves are job M8's
        FragmentContainerActivity bills = AppDriver.open(
                new Intent(AppDriver.app(), FragmentContainerActivity.class).putExtra("type", 4));
        // Type 4 puts a TransactionManagerFragment in the frame, again with a back image that
        // closes it.
        assertTrue(bills.getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof TransactionManagerFragment);
        View billsBack = bills.findViewById(R.id.my_linearlayout_left_image);
        assertEquals(View.VISIBLE, billsBack.getVisibility());
        billsBack.performClick();
        assertTrue(bills.isFinishing());
    }

    // ------------------------------------------------------------------ H10

    @Test
    public void mePageShowsTheProfileAndOpensItsEntries() {
        signAgreement();
        final HomePageActivity home = ownerHome();
        tapTab(home, 3);
        final View me = fragment(home, 3).getView();
        // Tab 3 is the owner's own page; the login name shows once the profile has loaded.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(me).contains("chenguang")));
        List<String> texts = AppDriver.texts(me);
        assertTrue(texts.contains("我"));
        assertTrue(texts.contains("退出"));
        assertTrue(texts.contains("版本号：" + MyUtil.getVerName(home)));
        // The cashier entry is not shown for the owner.
        assertFalse(me.findViewById(R.id.common_cashier).isShown());
        // A positive height shows the user name view has been laid out.
        assertTrue(me.findViewById(R.id.tv_username).getHeight() > 0);
        me.findViewById(R.id.layout_head).performClick();
        started(UserInformationActivity.class);
        me.findViewById(R.id.common_password).performClick();
        started(NinePasswordActivity.class);
        me.findViewById(R.id.common_speech).performClick();
        started(UserSetActivity.class);
        me.findViewById(R.id.common_version).performClick();
        // The version check answers with a dialog when nothing newer exists.
        alertSaying("已是最新版本");
    }

    // ------------------------------------------------------------------ H11

    @Test
    public void logOutEndsTheSessionAndGoesToTheIntroduction() {
        signAgreement();
        HomePageActivity home = ownerHome();
        final String token = (String) SPUtils.get(AppDriver.app(), "access_token", "");
        tapTab(home, 3);
        // The title-bar action on the own page asks for confirmation, then logs out and opens the
        // introduction.
        fragment(home, 3).getView().findViewById(R.id.my_linearlayout_right_text).performClick();
        alertSaying("确认退出登录？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(IntroductionActivity.class);
        assertTrue(home.isFinishing());
        assertEquals("", SPUtils.get(AppDriver.app(), "access_token", ""));
        // The old token is put back and sent to the server; a result of -102 shows the session
        // ended on the server, not only on the device.
        SPUtils.put(AppDriver.app(), "access_token", token);
        assertTrue(AppDriver.waitFor(() -> AppDriver.post("LifeCircle/User/getUserInfo").optInt("result") == -102));
    }

    // ------------------------------------------------------------------ H12

    @Test
    public void webPageLoadsItsUrlAndCloses() {
        // The page url is built from StandInServer's base url.
        String url = StandInServer.baseUrl() + "pages/merchant_read.html";
        Html5 page = AppDriver.open(new Intent(AppDriver.app(), Html5.class).putExtra("url", url));
        WebView web = ((com.handmark.pulltorefresh.library.PullToRefreshWebView) page.findViewById(R.id.html5_webview))
                .getRefreshableView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        TextView close = page.findViewById(R.id.my_linearlayout_right_text);
        // The title-bar text closes the page.
        assertEquals("关闭", close.getText().toString());
        close.performClick();
        assertTrue(page.isFinishing());
    }

    // ------------------------------------------------------------------ H13

    @Test
    public void gestureLockShowsWhenComingBackAndItsSettingsSave() {
        submitLogIn("xiaoli", "xl123456");
        started(CashierMainActivity.class);
        NinePasswordActivity settings = AppDriver.open(new Intent(AppDriver.app(), NinePasswordActivity.class));
        TextView submit = settings.findViewById(R.id.submit);
        assertEquals("设置手势密码", submit.getText().toString());
        // The switch turns the gesture lock on and shows its options.
        settings.findViewById(R.id.status).performClick();
        assertEquals(true, SPUtils.get(AppDriver.app(), "openNinePassword", false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_hide).getVisibility());
        // Locking by hand is refused for cashiers; the automatic option sets TYPE_NINE_PASSWORD to
        // 1.
        settings.findViewById(R.id.layout_hand).performClick();
        assertEquals("收银员只支持自动锁定", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.layout_auto).performClick();
        assertEquals(1, SPUtils.get(AppDriver.app(), "TYPE_NINE_PASSWORD", 0));

        submit.performClick();
        NinePointView pad = AppDriver.open(AppDriver.nextStarted()).findViewById(R.id.ninePointview);
        // The same pattern, cells 0, 1, 2, 5, is drawn twice: the first time asks for a repeat,
        // the second saves it.
        draw(pad, 0, 1, 2, 5);
        assertEquals("请再次绘制解锁图案", ((TextView) pad.findViewById(R.id.hint)).getText().toString());
        draw(pad, 0, 1, 2, 5);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(true, SPUtils.get(AppDriver.app(), "hasNinePassword", false));
        // The static flag is reset so the lock dialog can be shown.
        NinePasswordDialog.isShow = false;
        ActivityController<CashierMainActivity> home = Robolectric.buildActivity(CashierMainActivity.class,
                new Intent(AppDriver.app(), CashierMainActivity.class).putExtra("isLoveLife", false)).setup();
        ActivityManager am = (ActivityManager) AppDriver.app().getSystemService(Context.ACTIVITY_SERVICE);
        // With no running processes reported, stopping the home screen shows the lock dialog, as
        // the assertions below check.
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        home.pause().stop();
        assertTrue(NinePasswordDialog.isShow);
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        // Runs the queued main-thread work before the test touches the dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A wrong pattern costs one try; the hint says 4 are left.
        draw(lock.findViewById(R.id.ninePointview), 0, 3, 6);
        assertEquals("密码输入错误，您还可以输入4次", ((TextView) lock.findViewById(R.id.hint)).getText().toString());
        // The right pattern closes the lock and clears the flag.
        draw(lock.findViewById(R.id.ninePointview), 0, 1, 2, 5);
        assertFalse(lock.isShowing());
        assertFalse(NinePasswordDialog.isShow);

        // A new pattern that is not confirmed leaves the saved one in place.
        Object saved = SPUtils.get(AppDriver.app(), "sp_password", "");
        submit.performClick();
        NinePointView again = AppDriver.open(AppDriver.nextStarted()).findViewById(R.id.ninePointview);
        // Two different patterns do not match, so the saved pattern is left as it was.
        draw(again, 0, 3, 6);
        draw(again, 2, 4, 6);
        assertEquals("与上一次输入不一致，请重新设置", ((TextView) again.findViewById(R.id.hint)).getText().toString());
        assertEquals(saved, SPUtils.get(AppDriver.app(), "sp_password", ""));
    }

    /** Draws a pattern by touch over the nine cells, numbered row by row from 0. */
    static void draw(NinePointView pad, int... cells) {
        // Touches go to the overlay view "click", aimed at the centre of each cell's image: the
        // cell's offset in the grid plus the image's offset in the cell plus half its size.
        View click = pad.findViewById(R.id.click);
        GridView grid = pad.findViewById(R.id.bottom);
        for (int i = 0; i < cells.length; i++) {
            View cell = grid.getChildAt(cells[i]);
            View img = cell.findViewById(R.id.img);
            // The first cell gets ACTION_DOWN and the rest ACTION_MOVE; ACTION_UP after the loop
            // ends the pattern.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            click.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell.getLeft() + img.getLeft() + img.getWidth() / 2f,
                    cell.getTop() + img.getTop() + img.getHeight() / 2f, 0));
        }
        click.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    // ------------------------------------------------------------------ H14

    @Test
    public void activityNewsLoadMoreKeepsTheFirstPage() throws Exception {
        com.google.gson.JsonArray news = StandInServer.data().getAsJsonArray("news");
        // Ten extra random offers for company 1, enough to fill a first page with more left over.
        for (int i = 1; i <= 10; i++) {
            JsonObject n = new JsonObject();
            n.addProperty("id", String.valueOf(600 + i));
            n.addProperty("companyId", 1);
            n.addProperty("kind", "random");
            n.addProperty("time", "每周三");
            n.addProperty("title", "活动" + i);
            n.addProperty("title_max", "全场9折");
            n.addProperty("title_wx", "晨光小馆");
            n.addProperty("descriptions", "会员每周三享全场9折");
            n.addProperty("stores", "晨光小馆(人民路店)");
            news.add(n);
        }
        signAgreement();
        HomePageActivity home = ownerHome();
        tapTab(home, 2);
        final com.meltara.app.morning.view.XListView list = fragment(home, 2).getView()
                .findViewById(R.id.activityView).findViewById(R.id.listView);
        assertTrue(AppDriver.waitFor(() -> MemberJobsTest.count(list) == 11)); // member offer + 10
        // onLoadMore is called on the list's listener directly, as a scroll to the end would.
        MemberJobsTest.listener(list).onLoadMore();
        assertTrue(AppDriver.waitFor(() -> MemberJobsTest.count(list) == 13)); // + 2 older, member once
    }

    @Test
    public void messagesTabListsActivitiesNoticesAndPayments() throws Exception {
        signAgreement();
        final HomePageActivity home = ownerHome();
        tapTab(home, 2);
        final View messages = fragment(home, 2).getView();
        // The expected texts come from page 1 of each list on the server.
        JSONObject news = AppDriver.post("LifeCircle/news/news", "page", "1");
        final List<String> offers = java.util.Arrays.asList(news.getJSONObject("member").getString("title"),
                news.getJSONArray("random").getJSONObject(0).getString("title"));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(messages.findViewById(R.id.activityView)).containsAll(offers)));

        messages.findViewById(R.id.systemTextView).performClick();
        // Tapping the system label shows its view and hides the offers.
        assertEquals(View.VISIBLE, messages.findViewById(R.id.systemView).getVisibility());
        assertEquals(View.GONE, messages.findViewById(R.id.activityView).getVisibility());
        final JSONObject notice = AppDriver.post("notice/sysnotice/list", "page", "1").getJSONArray("data").getJSONObject(0);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(messages.findViewById(R.id.systemView))
                .containsAll(java.util.Arrays.asList(notice.getString("title"), notice.getString("content"),
                        notice.getString("createTime")))));

        messages.findViewById(R.id.moneyTextView).performClick();
        final View money = messages.findViewById(R.id.moneyView);
        assertEquals(View.VISIBLE, money.getVisibility());
        final JSONObject push = AppDriver.post("lifeCircle/getLifeCirclePush", "page", "1").getJSONArray("data").getJSONObject(0);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(money).contains(push.getString("title"))));
        ListView list = money.findViewById(R.id.listview);
        // The first item after the headers is the newest payment message; its url is passed to the
        // detail screen.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertEquals(push.getString("url"), started(LifeCircleMessegeDetailActivity.class).getStringExtra("url"));
    }
}
