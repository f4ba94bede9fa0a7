/*
 * Runs the app's start screens under Robolectric: first launch through the introduction, owner and
 * cashier login, failed logins, and relaunch with a saved login. Each test starts from
 * AppDriver.freshServer() and ends with AppDriver.dropRequests(). AppDriver.submitLogIn drives the
 * login screen, AppDriver.nextStarted returns the activity that screen launched, and
 * AppDriver.open builds it so its content can be checked. Several tests log in first and then
 * relaunch through AppDriver.welcome(null), so their result depends on what the login left in the
 * SPUtils preferences.
 */
package com.meltara.app.morning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.meltara.app.morning.activity.CashierMainActivity;
import com.meltara.app.morning.activity.HomePageActivity;
import com.meltara.app.morning.activity.IntroductionActivity;
import com.meltara.app.morning.activity.LoveLifeHomePageActivity;
import com.meltara.app.morning.activity.user.LoadActivity;
import com.meltara.app.morning.fragment.LifecircleFragment;
import com.meltara.app.morning.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start jobs: first launch, logging in as owner or cashier, launching with a saved login. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Runs before every test, so the login and data checks below read whatever
     * AppDriver.freshServer() has set up.
     */
    @Before
    public void server() {
        AppDriver.freshServer();
    }

    @After
    public void dropRequests() {
        AppDriver.dropRequests();
    }

    @Test
    public void firstLaunchGoesThroughIntroductionToLogin() {
        // With no saved login, the start intent names IntroductionActivity; after a login, the
        // same call yields a home screen in the later tests.
        Intent intro = AppDriver.welcome(null);
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        IntroductionActivity activity = AppDriver.open(intro);
        // Tapping the introduction's submit button leads straight to the login screen,
        // LoadActivity.
        activity.findViewById(R.id.submit).performClick();
        assertEquals(LoadActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void ownerLogsInToHomeWithItsData() {
        // The correct owner password, so the login starts HomePageActivity and saves the name
        // under the "username" preference.
        AppDriver.submitLogIn("chenguang", "cg123456");
        Intent home = AppDriver.nextStarted();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("chenguang", SPUtils.get(AppDriver.app(), "username", ""));
        HomePageActivity activity = AppDriver.open(home);
        // Fragment tag "0" is the first tab; it is held in a final variable because the lambda
        // below needs it.
        final LifecircleFragment first = (LifecircleFragment) activity.getSupportFragmentManager().findFragmentByTag("0");
        // The expected figure comes from the same lifeCircleCommon/homePage response the screen
        // loads, formatted by MyUtil.getTwoPointNumber, so the check follows the server data
        // instead of a fixed number.
        final String today = com.meltara.app.morning.util.MyUtil.getTwoPointNumber(
                AppDriver.post("lifeCircleCommon/homePage").optJSONObject("data").optString("moneyByToday"));
        // Polls until the fragment's texts include that figure, because the home data arrives
        // after the activity opens.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(first.getView()).contains(today)));
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStays() {
        // The password lacks its last character, so this login must fail.
        LoadActivity login = AppDriver.submitLogIn("chenguang", "cg12345");
        assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("账号或密码输入错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No next activity was started, and the login screen is still running.
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        assertTrue(!login.isFinishing());
        // The user adds the missing last character; the field keeps what was typed.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        android.widget.EditText password = login.findViewById(R.id.password);
        // Appending "6" to the kept "cg12345" gives the correct password, so the second submit
        // reaches HomePageActivity without retyping.
        password.getText().append("6");
        assertEquals("cg123456", password.getText().toString());
        login.findViewById(R.id.submit).performClick();
        assertEquals(HomePageActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void emptyUsernameShowsThePrompt() {
        AppDriver.submitLogIn("", "cg123456");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void accountIsRememberedOnTheLoginScreen() {
        AppDriver.submitLogIn("chenguang", "cg123456");
        AppDriver.nextStarted();
        // A fresh LoadActivity built after the successful login fills its username field with the
        // last account.
        LoadActivity again = Robolectric.buildActivity(LoadActivity.class).setup().get();
        assertEquals("chenguang", ((TextView) again.findViewById(R.id.username)).getText().toString());
        // The arrow opens the list of remembered accounts; item 0 is the account just used.
        again.findViewById(R.id.arrow).performClick();
        android.widget.ListView list = again.findViewById(R.id.listView);
        assertEquals("chenguang", list.getAdapter().getItem(0).toString());
    }

    @Test
    public void cashierLogsInToCashierHome() {
        // A cashier account goes to CashierMainActivity, whose window shows the cashier's name
        // once its data has loaded.
        AppDriver.submitLogIn("xiaoli", "xl123456");
        Intent home = AppDriver.nextStarted();
        assertEquals(CashierMainActivity.class.getName(), home.getComponent().getClassName());
        final CashierMainActivity activity = AppDriver.open(home);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(activity.getWindow().getDecorView()).contains("xiaoli")));
    }

    @Test
    public void savedLoginOpensHomeAtOnce() {
        AppDriver.submitLogIn("chenguang", "cg123456");
        AppDriver.nextStarted();
        // After a login, the start intent skips the introduction and names HomePageActivity.
        assertEquals(HomePageActivity.class.getName(), AppDriver.welcome(null).getComponent().getClassName());
    }

    @Test
    public void savedLoginWithThemeTwoOpensLoveLifeHomeOnItsFirstTab() {
        AppDriver.submitLogIn("chenguang", "cg123456");
        AppDriver.nextStarted();
        // Setting the "themePlatform" preference to 2 after login makes the start intent name
        // LoveLifeHomePageActivity instead.
        SPUtils.put(AppDriver.app(), "themePlatform", 2);
        Intent home = AppDriver.welcome(null);
        assertEquals(LoveLifeHomePageActivity.class.getName(), home.getComponent().getClassName());
        LoveLifeHomePageActivity activity = AppDriver.open(home);
        Fragment first = activity.getSupportFragmentManager().findFragmentByTag("0");
        assertTrue(first instanceof LifecircleFragment);
        // The first tab, tag "0", holds a LifecircleFragment and is the one shown.
        assertTrue(first.isVisible());
    }
}
