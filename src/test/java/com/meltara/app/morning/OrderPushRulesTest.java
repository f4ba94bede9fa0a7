/*
 * Robolectric tests that drive the app's order detail, withdrawal, update check, store picker and
 * shop information screens against the data that StandInServer serves. They use shared helpers
 * from AppDriver and OrderPushJobsTest. Most tests first change StandInServer.data() to force a
 * branch, then open an activity and click its views. Because server replies arrive asynchronously,
 * they poll with AppDriver.waitFor before checking toasts, dialogs, visible texts or whether the
 * screen is finishing. Each test starts from a fresh server and an empty printed-lines list, and
 * pending requests are dropped afterwards.
 */
package com.meltara.app.morning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.iboxpay.print.PrintManager;
import com.meltara.app.morning.activity.FragmentContainerActivity;
import com.meltara.app.morning.activity.OrderDetailActivity;
import com.meltara.app.morning.activity.RedPackageSelectStoreActivity;
import com.meltara.app.morning.activity.SelectShopDataCompassActivity;
import com.meltara.app.morning.activity.ShopInformationActivity;
import com.meltara.app.morning.activity.WithDrawActivity;
import com.meltara.app.morning.standin.StandInServer;
import com.meltara.app.morning.util.MyUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Checks, branches and error replies the order, withdrawal, update and picker jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class OrderPushRulesTest {
    @Before
    public void server() {
        AppDriver.freshServer();
        // PRINTED_LINES is a static list, so it is emptied here to keep one test's printed output
        // from showing up in the next.
        PrintManager.PRINTED_LINES.clear();
    }

    @After
    public void dropRequests() {
        // Dropping requests after each test keeps a late reply from an earlier test from reaching
        // the next test's screens.
        AppDriver.dropRequests();
    }

    static OrderDetailActivity openDetail(String orderNo) {
        // The nickname and img extras are passed as empty strings, so only orderNo varies between
        // calls.
        Intent intent = new Intent(AppDriver.app(), OrderDetailActivity.class).putExtra("orderNo", orderNo)
                .putExtra("nickname", "").putExtra("img", "");
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    @Test
    public void orderDetailMarksUnsuccessfulOrdersAndIgnoresUnknownOnes() {
        OrderPushJobsTest.plugPrinter();
        AppDriver.logIn("chenguang", "cg123456");
        final OrderDetailActivity cancelled = openDetail("LC100006");
        // The detail loads asynchronously, so the test waits until the cancelled status text
        // appears before checking anything else.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(cancelled.getWindow().getDecorView()).contains("已取消")));
        // The amount must appear, but never with the "+ " prefix, for an order that did not
        // succeed.
        assertTrue(AppDriver.texts(cancelled.getWindow().getDecorView()).contains("16.00"));
        assertFalse(AppDriver.texts(cancelled.getWindow().getDecorView()).contains("+ 16.00"));

        OrderDetailActivity unknown = openDetail("NO-SUCH-ORDER");
        // An unknown order gets no reply to wait for, so the test idles a fixed 1000 ms and then
        // checks that the status stays empty and the right-hand text is hidden.
        OrderPushJobsTest.idle(1000);
        assertEquals("", ((android.widget.TextView) unknown.findViewById(R.id.order_detail_status)).getText().toString());
        assertEquals(View.GONE, unknown.findViewById(R.id.my_linearlayout_right_text).getVisibility());
    }

    @Test
    public void withdrawalChecksTheAmountAndThePassword() {
        AppDriver.logIn("chenguang", "cg123456");
        WithDrawActivity activity = OrderPushJobsTest.openWithdraw();
        // The count is taken before any clicks so the last assertion can prove that a rejected
        // password records no withdrawal.
        int withdrawals = StandInServer.data().getAsJsonArray("withdrawals").size();
        EditText money = activity.findViewById(R.id.et_money);
        View submit = activity.findViewById(R.id.submit);
        submit.performClick();
        // An empty amount is refused with a toast, before any dialog appears.
        assertEquals("提现金额不能为空", ShadowToast.getTextOfLatestToast());
        money.setText("0");
        submit.performClick();
        // Each failed check shows its own dialog, which is dismissed so the next click can raise
        // another one.
        OrderPushJobsTest.waitForDialog("取出金额必须大于0").dismiss();
        money.setText("5");
        submit.performClick();
        OrderPushJobsTest.waitForDialog("取出金额不能小于最小提现额").dismiss();
        money.setText("99999");
        submit.performClick();
        OrderPushJobsTest.waitForDialog("取出金额超过你的余额").dismiss();
        money.setText("12.345");
        // Input beyond two decimals is cut off rather than rounded, so 12.345 becomes 12.34 and
        // not 12.35.
        assertEquals("12.34", money.getText().toString());

        submit.performClick();
        // A valid amount opens the password screen, and the test feeds back its result by hand.
        Intent pwd = AppDriver.nextStarted();
        shadowOf(activity).receiveResult(pwd, android.app.Activity.RESULT_OK, new Intent().putExtra("password", MyUtil.getMD5("111111").toLowerCase()));
        assertTrue(AppDriver.waitFor(() -> "提现密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(withdrawals, StandInServer.data().getAsJsonArray("withdrawals").size());
    }

    @Test
    public void manualUpdateCheckTellsUpToDateAndUpdateNeedsStorage() {
        AppDriver.logIn("chenguang", "cg123456");
        // The type extra of 2 selects the screen that holds the common_version row.
        Intent settings = new Intent(AppDriver.app(), FragmentContainerActivity.class).putExtra("type", 2);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, settings).setup().get();
        activity.findViewById(R.id.common_version).performClick();
        // The first check runs against the server's unchanged version and reports that the app is
        // up to date.
        OrderPushJobsTest.waitForDialog("已是最新版本").dismiss();

        // Raising the server's version makes the next check offer an update whose dialog text
        // comes from updateMsg.
        StandInServer.data().getAsJsonObject("app").addProperty("version", "5.1.0.0");
        shadowOf(AppDriver.app()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.common_version).performClick();
        String updateMsg = StandInServer.data().getAsJsonObject("app").get("updateMsg").getAsString();
        OrderPushJobsTest.waitForDialog(updateMsg).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> "请先打开存储权限!".equals(ShadowToast.getTextOfLatestToast())));
        // With storage denied, accepting the update only shows a toast and starts no service.
        assertEquals(null, shadowOf(AppDriver.app()).peekNextStartedService());
    }

    @Test
    public void storePickersRefuseAnEmptyChoice() {
        Intent compass = new Intent(AppDriver.app(), SelectShopDataCompassActivity.class)
                .putExtra("jsonString", OrderPushJobsTest.storeListJson()).putExtra("selected", "");
        SelectShopDataCompassActivity picker = Robolectric.buildActivity(SelectShopDataCompassActivity.class, compass).setup().get();
        picker.findViewById(R.id.my_linearlayout_left_image).performClick();
        assertEquals("请至少选择一个门店！", ShadowToast.getTextOfLatestToast());
        // With nothing chosen, going back is refused and the picker stays open.
        assertFalse(picker.isFinishing());

        Intent none = new Intent(AppDriver.app(), SelectShopDataCompassActivity.class)
                .putExtra("jsonString", "{\"result\":200,\"data\":[]}").putExtra("selected", "");
        SelectShopDataCompassActivity empty = Robolectric.buildActivity(SelectShopDataCompassActivity.class, none).setup().get();
        assertEquals("该账号无所属门店！", ShadowToast.getTextOfLatestToast());
        empty.findViewById(R.id.my_linearlayout_left_image).performClick();
        assertTrue(empty.isFinishing());

        AppDriver.logIn("chenguang", "cg123456");
        // Passing null stores makes the picker load its list from the server, so the test waits
        // for the adapter to be set.
        Intent red = new Intent(AppDriver.app(), RedPackageSelectStoreActivity.class).putExtra("stores", (String) null);
        final RedPackageSelectStoreActivity redPicker = Robolectric.buildActivity(RedPackageSelectStoreActivity.class, red).setup().get();
        assertTrue(AppDriver.waitFor(() -> OrderPushJobsTest.findList(redPicker.getWindow().getDecorView()).getAdapter() != null));
        ListView list = OrderPushJobsTest.findList(redPicker.getWindow().getDecorView());
        list.performItemClick(null, 0, 0);
        // Clicking the first item twice selects it and then deselects it, which leaves the confirm
        // with nothing chosen.
        list.performItemClick(null, 0, 0);
        redPicker.findViewById(R.id.my_linearlayout_right_text).performClick();
        assertEquals("请选择门店", ShadowToast.getTextOfLatestToast());
        assertFalse(redPicker.isFinishing());
    }

    @Test
    public void redPacketStorePickerWithNoStoresClosesWithNone() {
        AppDriver.logIn("chenguang", "cg123456");
        for (JsonElement s : StandInServer.data().getAsJsonArray("stores")) {
            // Marking every store offline leaves the picker with no stores to show.
            s.getAsJsonObject().addProperty("is_online", 0);
        }
        Intent red = new Intent(AppDriver.app(), RedPackageSelectStoreActivity.class).putExtra("stores", (String) null);
        final RedPackageSelectStoreActivity noStores = Robolectric.buildActivity(RedPackageSelectStoreActivity.class, red).setup().get();
        assertTrue(AppDriver.waitFor(() -> OrderPushJobsTest.findList(noStores.getWindow().getDecorView()).getAdapter() != null));
        noStores.findViewById(R.id.my_linearlayout_right_text).performClick();
        assertTrue(noStores.isFinishing());
        // Confirming with no stores closes the picker and returns an empty stores string.
        assertEquals("", shadowOf(noStores).getResultIntent().getStringExtra("stores"));
    }

    @Test
    public void missingLicenceShowsTheServersMessage() {
        AppDriver.logIn("chenguang", "cg123456");
        // Removing the licences from the server data makes the request fail with the server's
        // message, and the business-scope section is never filled in.
        StandInServer.data().remove("licences");
        final ShopInformationActivity activity = Robolectric.buildActivity(ShopInformationActivity.class).setup().get();
        assertTrue(AppDriver.waitFor(() -> "暂未提交经营信息".equals(ShadowToast.getTextOfLatestToast())));
        List<String> texts = AppDriver.texts(activity.getWindow().getDecorView());
        assertFalse(texts.contains("经营范围"));
    }
}
