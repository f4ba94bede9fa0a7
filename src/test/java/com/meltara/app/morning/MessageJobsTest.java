/*
 * Checks the message screens, the merchant news ranking and member payment by scanned code. For
 * each screen it waits for the list or view to fill from the server and compares rows or texts
 * with the served data. It then taps a row and checks the class and extras of the intent that
 * AppDriver.nextStarted reports. server() resets the server and logs in before each test.
 * Activities are launched through MemberJobsTest.start, with or without an intent. Payment tests
 * drive the amount keypad, then feed a scan result straight into the scanner's handleResult, so no
 * camera is involved.
 */
package com.meltara.app.morning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.meltara.app.morning.activity.Html5;
import com.meltara.app.morning.activity.advance.AdvanceDetailActivity;
import com.meltara.app.morning.activity.merchant.CustomViewFinderScannerActivity;
import com.meltara.app.morning.activity.merchant.MemberConsumeGuideActivity;
import com.meltara.app.morning.activity.merchant.MemberRechargeCodeActivity;
import com.meltara.app.morning.activity.merchant.MerchantTopActivity;
import com.meltara.app.morning.activity.money.GetMoneyActivity;
import com.meltara.app.morning.activity.money.GetMoneySuccessfully2;
import com.meltara.app.morning.activity.money.GetMoneySuccessfullyActivity;
import com.meltara.app.morning.standin.StandInServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.iboxpay.print.PrintManager;
import com.meltara.app.morning.activity.messege.LifeCircleMessegeDetailActivity;
import com.meltara.app.morning.activity.messege.MessegeActivity;
import com.meltara.app.morning.activity.messege.MessegeLifeCircleActivity;
import com.meltara.app.morning.activity.messege.MessegeNoticeActivity;
import com.meltara.app.morning.activity.messege.MessegeStoreCodeActivity;
import com.meltara.app.morning.activity.messege.MessegeTixianActivity;
import com.meltara.app.morning.activity.user.UserSetActivity;
import com.meltara.app.morning.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The message jobs (centre menu, payment, store-code, withdrawal messages, announcements) and the merchant news. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * Every test needs a session, because all of these screens fetch merchant data on start.
     */
    @Before
    public void server() {
        AppDriver.freshServer();
        AppDriver.logIn("chenguang", "cg123456");
    }

    @After
    public void dropRequests() {
        AppDriver.dropRequests();
    }

    /**
     * Delegates to MemberJobsTest's launcher so both classes build activities the same way.
     */
    static <T extends android.app.Activity> T start(Class<T> cls) {
        return MemberJobsTest.start(cls);
    }

    // ------------------------------------------------------------------ G1

    @Test
    public void messageCentreListsKindsForTheOwner() {
        final MessegeActivity a = start(MessegeActivity.class);
        final ListView list = a.findViewById(R.id.listview);
        // The adapter is set only after the kinds are loaded, so both the null check and the row
        // count are needed.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // Each row's first text is compared: the message_name string resource for row 0 and the
        // system announcement title for row 1.
        assertEquals(Arrays.asList(a.getString(R.string.message_name), "系统公告"), Arrays.asList(
                AppDriver.texts(list.getAdapter().getView(0, null, list)).get(0), AppDriver.texts(list.getAdapter().getView(1, null, list)).get(0)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.message_push_manager).getVisibility());
        // Position 1 is the announcement row, which opens MessegeNoticeActivity.
        list.performItemClick(null, 1, 0);
        assertEquals(MessegeNoticeActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        a.findViewById(R.id.message_push_manager).performClick();
        assertEquals(UserSetActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void loveLifeMessageCentreShowsStoreCodeMessagesOnly() {
        Intent i = new Intent();
        // The isLoveLife extra switches the centre to the single store-code message kind and hides
        // the push-manager entry.
        i.putExtra("isLoveLife", true);
        final MessegeActivity a = MemberJobsTest.start(MessegeActivity.class, i);
        final ListView list = a.findViewById(R.id.listview);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.message_push_manager).getVisibility());
        list.performItemClick(null, 0, 0);
        assertEquals(MessegeStoreCodeActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ G2

    @Test
    public void lifeCirclePushesOpenTheirDetail() {
        MessegeLifeCircleActivity a = start(MessegeLifeCircleActivity.class);
        final XListView list = a.findViewById(R.id.listview);
        // today's paid orders: LC100001-LC100005
        assertTrue(AppDriver.waitFor(() -> MemberJobsTest.count(list) == 5));
        // Rows come newest first, so row 0 is the latest of the five paid orders, LC100005, as the
        // tapped row's detail URL confirms.
        assertTrue(MemberJobsTest.rows(list).get(0).contains("会员充值200.00元"));
        MemberJobsTest.tapRow(list, 0);
        Intent detail = AppDriver.nextStarted();
        assertEquals(LifeCircleMessegeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives a URL ending in the order page for that order number, not the
        // order number as an extra.
        assertTrue(detail.getStringExtra("url").endsWith("pages/order.html?orderNo=LC100005"));
    }

    // ------------------------------------------------------------------ G3

    @Test
    public void storeCodeMessagesOpenThePaymentPage() {
        MessegeStoreCodeActivity a = start(MessegeStoreCodeActivity.class);
        final XListView list = a.findViewById(R.id.listview);
        // paid scan-code (payWay 4) orders: LC100001, 02, 07, 08, 12, 14, 15, 16
        assertTrue(AppDriver.waitFor(() -> MemberJobsTest.count(list) == 8));
        // Row 0 is order LC100002 with its amount 35.50 in the served data, and tapping it opens
        // Html5 on that order's page.
        assertTrue(MemberJobsTest.rows(list).get(0).contains("35.50"));
        MemberJobsTest.tapRow(list, 0);
        Intent page = AppDriver.nextStarted();
        assertEquals(Html5.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("order.html?orderNo=LC100002"));
    }

    // ------------------------------------------------------------------ G4

    @Test
    public void withdrawalMessagesOpenTheWithdrawal() {
        MessegeTixianActivity a = start(MessegeTixianActivity.class);
        final XListView list = a.findViewById(R.id.listview);
        assertTrue(AppDriver.waitFor(() -> MemberJobsTest.count(list) == 3));
        assertTrue(MemberJobsTest.rows(list).get(0).contains("120.00"));
        // Row 2 is the third withdrawal, and its trade number TX300003 travels to the detail
        // screen as the tradeNo extra.
        MemberJobsTest.tapRow(list, 2);
        Intent detail = AppDriver.nextStarted();
        assertEquals(AdvanceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("TX300003", detail.getStringExtra("tradeNo"));
    }

    // ------------------------------------------------------------------ G5

    @Test
    public void systemAnnouncementsNewestFirst() {
        MessegeNoticeActivity a = start(MessegeNoticeActivity.class);
        final XListView list = a.findViewById(R.id.listview);
        assertTrue(AppDriver.waitFor(() -> MemberJobsTest.count(list) == 3));
        // The first row holds the newest announcement, the system-upgrade notice.
        assertTrue(MemberJobsTest.rows(list).get(0).contains("系统升级通知"));
    }

    // ------------------------------------------------------------------ H15

    @Test
    public void merchantNewsRankingTopFive() {
        final MerchantTopActivity a = start(MerchantTopActivity.class);
        final android.view.ViewGroup ranking = a.findViewById(R.id.merchant_ranking_list);
        // The ranking fills asynchronously. The appearance of rank "01" marks the load, and the
        // full list is compared only after it.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(ranking).contains("01")));
        // The texts alternate rank and store name, so five entries give ten strings in rank order.
        assertEquals(Arrays.asList("01", "鲜果时光(人民路店)", "02", "面包工坊", "03", "晨光小馆", "04", "老街茶铺", "05", "咖啡时刻"),
                AppDriver.texts(ranking));
        assertTrue(AppDriver.texts(a.findViewById(R.id.merchant_scroll)).toString().contains("刚刚开通了会员卡"));
    }

    // ------------------------------------------------------------------ M7

    static CustomViewFinderScannerActivity scanner(String money) {
        Intent i = new Intent();
        i.putExtra("money", money);
        i.putExtra("flag", 1);
        i.putExtra("isAilpay", false);
        CustomViewFinderScannerActivity a = MemberJobsTest.start(CustomViewFinderScannerActivity.class, i);
        return a;
    }

    @Test
    public void memberPaysByScannedCode() {
        // The printer must be registered before the success screen prints, and the shared
        // printed-line list is cleared so only this payment's lines are checked.
        OrderPushJobsTest.plugPrinter();
        PrintManager.PRINTED_LINES.clear();
        final GetMoneyActivity keypad = MemberJobsTest.start(GetMoneyActivity.class, new Intent().putExtra("flag", 7));
        AppDriver.type(keypad, R.id.et_money, "60");
        keypad.findViewById(R.id.layout_add).performClick();
        // Tapping add reveals the second amount field, and the test waits until it is shown before
        // typing into it.
        assertTrue(AppDriver.waitFor(() -> keypad.findViewById(R.id.layout_money2).isShown()));
        AppDriver.type(keypad, R.id.et_money2, "10");
        keypad.findViewById(R.id.member_pay).performClick();
        CustomViewFinderScannerActivity a = AppDriver.open(AppDriver.nextStarted());
        // Code 880000103 is the member code the test expects to charge member M000103, the member
        // whose totals are read back at the end.
        a.handleResult(new Result("880000103", null, null, BarcodeFormat.QR_CODE));
        Intent next = AppDriver.nextStarted();
        assertEquals(GetMoneySuccessfully2.class.getName(), next.getComponent().getClassName());
        assertEquals(200, next.getIntExtra("result", 0));
        assertTrue(next.getBooleanExtra("isMember", false));
        // The 440.00 balance is 500.00, the figure the failure test below reads for M000103, less
        // the 60.00 charged.
        assertTrue(next.getStringExtra("json").contains("\"member_blance\":\"440.00\""));
        GetMoneySuccessfully2 done = AppDriver.open(next);
        assertEquals("60.00", ((android.widget.TextView) done.findViewById(R.id.payresult_money)).getText().toString());
        assertTrue(AppDriver.waitFor(() -> PrintManager.PRINTED_LINES.contains("实收金额:60.00")));
        // The member's consumption total (xf) afterwards equals the amount charged, so the charge
        // reached the server.
        assertEquals("60.00", AppDriver.post("lifecricleMember/getTotalByMemberNo", "memberNo", "M000103").optString("xf"));
    }

    @Test
    public void memberPayRightAfterPlusSendsTheSum() {
        GetMoneyActivity keypad = MemberJobsTest.start(GetMoneyActivity.class, new Intent().putExtra("flag", 7));
        // Focus decides which field the on-screen keypad types into.
        keypad.findViewById(R.id.et_money).requestFocus();
        android.widget.GridView keys = keypad.findViewById(R.id.gridview_keyboard);
        keys.performItemClick(null, 0, 0); // 1
        keys.performItemClick(null, 1, 1); // 2
        // Typing 12, then plus, then 3 leaves a pending sum. Tapping member pay without an equals
        // key still sends 12 + 3 = 15.00 to the scanner.
        keypad.findViewById(R.id.tv_jia).performClick();
        keys.performItemClick(null, 2, 2); // 3
        keypad.findViewById(R.id.member_pay).performClick();
        Intent next = AppDriver.nextStarted();
        assertEquals(CustomViewFinderScannerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("15.00", next.getStringExtra("money"));
    }

    @Test
    public void paymentResultWithoutOrderNumberStillListsItsRows() {
        // The reply has amounts, time and balance but no order number, and the result list must
        // still get rows from it.
        Intent i = new Intent().putExtra("flag", 7).putExtra("result", 200).putExtra("isMember", true)
                .putExtra("json", "{\"result\":200,\"msg\":\"支付成功\",\"data\":{\"order_price\":\"60.00\",\"total_fee\":\"60.00\","
                        + "\"pay_time\":\"2024-05-02 12:00:00\",\"member_blance\":\"440.00\"}}");
        GetMoneySuccessfully2 done = MemberJobsTest.start(GetMoneySuccessfully2.class, i);
        ListView list = done.findViewById(R.id.payresult_listview);
        assertTrue(list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    @Test
    public void memberPaymentFailsOnUnknownCodeOrShortBalance() {
        // "123456" is not a member code, so the failure screen GetMoneySuccessfullyActivity gets
        // the invalid-code message.
        scanner("30.00").handleResult(new Result("123456", null, null, BarcodeFormat.QR_CODE));
        Intent next = AppDriver.nextStarted();
        assertEquals(GetMoneySuccessfullyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("无效的会员码", next.getStringExtra("msg"));
        // 600.00 is more than the 500.00 on M000103's card, so the payment is refused for
        // insufficient balance.
        scanner("600.00").handleResult(new Result("880000103", null, null, BarcodeFormat.QR_CODE));
        assertEquals("会员卡余额不足", AppDriver.nextStarted().getStringExtra("msg"));
        // Neither refused payment may change the card: its total stays 500.00.
        assertEquals("500.00", AppDriver.post("lifecricleMember/getMemberList", "keys", "M000103").optJSONArray("data").optJSONObject(0).optString("totalAmount"));
    }

    @Test
    public void memberPaymentQrRefreshesAndGuideOpens() {
        // select_by_image on the scanner opens the member's own payment QR page instead of
        // scanning.
        scanner("30.00").findViewById(R.id.select_by_image).performClick();
        Intent qr = AppDriver.nextStarted();
        assertEquals(MemberRechargeCodeActivity.class.getName(), qr.getComponent().getClassName());
        final MemberRechargeCodeActivity code = AppDriver.open(qr);
        final android.widget.ImageView image = code.findViewById(R.id.member_code);
        // The QR image must be drawn and pay/getUrl called at least twice, showing the code is
        // fetched again after the first load.
        assertTrue(AppDriver.waitFor(() -> image.getDrawable() != null && MemberJobsTest.calls("pay/getUrl") >= 2));
        code.findViewById(R.id.look_use_guide).performClick();
        assertEquals(MemberConsumeGuideActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        code.finish();
    }
}
