/*
 * Robolectric tests for the home and session screens' rules and error paths: an automatic re-login
 * that is refused, declining the agreement, a cashier without collecting rights, empty lists and
 * the yesterday summary with no members. Each test edits the shared server data or the stored
 * preferences before opening a screen, then waits for the screen to reflect the change. Helpers
 * from AppDriver and HomeJobsTest do the logging in, screen starting and polling.
 */
package com.meltara.app.morning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.meltara.app.morning.activity.AgreementActicity;
import com.meltara.app.morning.activity.CashierMainActivity;
import com.meltara.app.morning.activity.HomePageActivity;
import com.meltara.app.morning.activity.user.LoadActivity;
import com.meltara.app.morning.fragment.other.HomeYesterdayDialog;
import com.meltara.app.morning.standin.StandInServer;
import com.meltara.app.morning.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Area H: the rules and error paths the home and session jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    /**
     * Tests change the server data in place, so each one starts from freshly built data.
     */
    @Before
    public void server() {
        AppDriver.freshServer();
    }

    /**
     * Drops pending requests after each test so none carry over into the next.
     */
    @After
    public void dropRequests() {
        AppDriver.dropRequests();
    }

    @Test
    public void refusedAutomaticReLoginShowsLoginExpiredAndStopsThePull() {
        HomeJobsTest.signAgreement();
        HomePageActivity home = HomeJobsTest.ownerHome();
        // Logging out ends the current session, so the refresh below has to log in again; the
        // password change on the next line makes that login fail.
        AppDriver.post("login/loginOut");
        StandInServer.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("password", "changed1");
        // Sets the stored record time 11 × 3600 × 1000 = 39,600,000 ms in the past before pulling
        // to refresh.
        SPUtils.put(AppDriver.app(), "record_time", System.currentTimeMillis() - 11 * 3600 * 1000L);
        final PullToRefreshScrollView scroll = home.findViewById(R.id.main_scrollview);
        scroll.setRefreshing();
        HomeJobsTest.alertSaying("登录失效");
        assertEquals(true, SPUtils.get(AppDriver.app(), "isLogonfailure", false));
        // Polls rather than asserting at once, because the pull-to-refresh state is cleared only
        // after the failed request completes.
        assertTrue(AppDriver.waitFor(() -> !scroll.isRefreshing()));
    }

    @Test
    public void decliningTheAgreementLogsOut() {
        AppDriver.submitLogIn("chenguang", "cg123456");
        AppDriver.open(HomeJobsTest.started(HomePageActivity.class));
        AgreementActicity page = AppDriver.open(HomeJobsTest.started(AgreementActicity.class));
        // The agreement page hides its left header image, so the user has no back control and must
        // accept or decline.
        assertEquals(View.GONE, page.findViewById(R.id.my_linearlayout_left_image).getVisibility());
        page.findViewById(R.id.agreement_cancel).performClick();
        HomeJobsTest.started(LoadActivity.class);
        assertTrue(page.isFinishing());
        // Declining clears the token on the device and the signed version on the server.
        assertEquals("", SPUtils.get(AppDriver.app(), "access_token", ""));
        assertEquals("", AppDriver.company().get("signedProtocolVersion").getAsString());
    }

    @Test
    public void cashierWithoutCollectingRightsIsToldSo() {
        AppDriver.submitLogIn("xiaowang", "xw123456");
        CashierMainActivity home = AppDriver.open(HomeJobsTest.started(CashierMainActivity.class));
        home.findViewById(R.id.getMoney).performClick();
        HomeJobsTest.alertSaying("您没有收款权限，请联系店长开通");
    }

    @Test
    public void emptyListsShowTheirHints() {
        HomeJobsTest.signAgreement();
        StandInServer.data().remove("sysNotices");
        // Removes the entries at index 2, then 1, then 0, so each index still points at its
        // original entry.
        StandInServer.data().getAsJsonArray("news").remove(2);
        StandInServer.data().getAsJsonArray("news").remove(1);
        StandInServer.data().getAsJsonArray("news").remove(0);
        for (JsonElement e : StandInServer.data().getAsJsonArray("orders")) {
            // Moves every order's time back by 3 × 86,400 = 259,200, which should leave the order
            // list empty.
            e.getAsJsonObject().addProperty("time", e.getAsJsonObject().get("time").getAsLong() - 3 * 86400);
        }
        final HomePageActivity home = HomeJobsTest.ownerHome();
        home.findViewById(R.id.img_arrow).performClick();
        final View hint = home.findViewById(R.id.layout_hide2);
        assertTrue(AppDriver.waitFor(() -> hint.getVisibility() == View.VISIBLE));

        HomeJobsTest.tapTab(home, 2);
        final View messages = HomeJobsTest.fragment(home, 2).getView();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(messages.findViewById(R.id.activityView)).contains("您还没有参加任何活动")));
        messages.findViewById(R.id.systemTextView).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(messages.findViewById(R.id.systemView)).contains("您还没有系统公告")));
        messages.findViewById(R.id.moneyTextView).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(messages.findViewById(R.id.moneyView)).contains("暂无生活圈收款消息")));
    }

    @Test
    public void yesterdaySummaryWithoutMembersRecommendsTheNearbyStore() {
        HomeJobsTest.signAgreement();
        StandInServer.data().remove("members");
        HomeJobsTest.ownerHome();
        // The summary dialog opens only after the home screen has loaded, so this waits for it.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HomeYesterdayDialog));
        List<String> texts = AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Passes the collected texts as the failure message, so a mismatch shows what the dialog
        // actually said.
        assertTrue(texts.toString(), texts.contains("距离你家晨光小馆(人民路店)门店最近的鲜果时光(人民路店)门店已经玩转会员系统.捆绑了许多许多的会员"));
        ShadowDialog.getLatestDialog().findViewById(R.id.home_dialog_cancel).performClick();
        // The latest dialog is still returned after it is dismissed, so checking isShowing
        // confirms that cancel closed it.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
