/*
 * Checks the bill list and search, the daily settlement slip, order detail and receipts, JPush
 * pushes, the app update download, data-compass store picking and income sources, licence details,
 * the red-packet store picker and life-circle withdrawal. Most expected values are read from the
 * same server through AppDriver.post, so screens are compared with what the server returns rather
 * than with fixed figures. Printed output is collected in PrintManager.PRINTED_LINES once
 * plugPrinter has registered the printer service. Sound, notifications, broadcasts and started
 * activities or services are read through Robolectric shadows. server() resets the server and the
 * printed lines before each test, but logging in is left to each test that needs a session.
 */
package com.meltara.app.morning;

import static com.meltara.app.morning.AppDriver.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import com.meltara.app.morning.activity.RedPackageSelectStoreActivity;
import com.meltara.app.morning.activity.SelectShopDataCompassActivity;
import com.meltara.app.morning.activity.ShopInformationActivity;
import com.meltara.app.morning.activity.TradingSourceActivity;
import com.meltara.app.morning.activity.WithDrawActivity;
import com.meltara.app.morning.activity.advance.AdvanceInputPwdActivity;
import com.meltara.app.morning.activity.advance.AdvanceRecordActivity;
import java.io.File;
import java.nio.file.Files;
import static org.junit.Assert.assertArrayEquals;
import android.media.SoundPool;
import android.util.SparseIntArray;
import com.meltara.app.morning.activity.HomePageActivity;
import com.meltara.app.morning.activity.Html5;
import com.meltara.app.morning.activity.WelcomeActivity;
import com.meltara.app.morning.activity.money.GetMoneySuccessfully2;
import com.meltara.app.morning.activity.money.ScanMoneyActivity;
import com.meltara.app.morning.service.PrintService;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.util.playsound.PlaySoundUtil;
import org.robolectric.shadows.ShadowSoundPool;
import java.lang.reflect.Field;
import java.util.Arrays;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iboxpay.print.PrintManager;
import com.meltara.app.morning.activity.FragmentContainerActivity;
import com.meltara.app.morning.activity.OrderDetailActivity;
import com.meltara.app.morning.activity.advance.TransactionManagerSearchActivity;
import com.meltara.app.morning.activity.user.LoadActivity;
import com.meltara.app.morning.adapter.OrderAdapter;
import com.meltara.app.morning.bean.OrderBean;
import com.meltara.app.morning.standin.StandInServer;
import com.meltara.app.morning.util.MyUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The order, receipt and push jobs: bill list and search, slips and receipts, push messages. */
@RunWith(RobolectricTestRunner.class)
public class OrderPushJobsTest {
    /**
     * PRINTED_LINES is static and shared across tests, so it must be emptied here. No login
     * happens here because the push and store-picker tests run without one.
     */
    @Before
    public void server() {
        AppDriver.freshServer();
        PrintManager.PRINTED_LINES.clear();
    }

    @After
    public void dropRequests() {
        AppDriver.dropRequests();
    }

    // ------------------------------------------------------------------ helpers

    /** Registers the POS printer stand-in as the terminal's "iboxpay_print" service. */
    static void plugPrinter() {
        // Robolectric's setSystemService makes a lookup of this name on the application return
        // this PrintManager, whose output lands in PRINTED_LINES. Tests that print must call it
        // before the print is triggered.
        shadowOf(AppDriver.app()).setSystemService("iboxpay_print", new PrintManager(AppDriver.app()));
    }

    static FragmentContainerActivity openTransactions() {
        // The "type" extra picks the screen the container shows: 4 gives the transaction list used
        // here, and 2 gives the settings screen used by the update test.
        Intent intent = new Intent(AppDriver.app(), FragmentContainerActivity.class).putExtra("type", 4);
        return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
    }

    static OrderAdapter orderAdapter(ListView list) {
        // The list has header or footer views, so its adapter is a HeaderViewListAdapter. The
        // OrderAdapter sits inside it, and the cast fails if the list has neither.
        return (OrderAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * The adapter mixes month-header rows and order rows in one list. Only ITEM_BODY rows are
     * kept, in list order, so the result can be compared with the server's flat list.
     */
    static List<String> orderNos(OrderAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (OrderBean b : adapter.getList()) {
            if (b.item_type == OrderAdapter.ITEM_BODY) {
                out.add(b.orderNumber);
            }
        }
        return out;
    }

    /** The order numbers of the bill list's pages as the stand-in serves them. */
    static List<String> servedOrderNos(String... params) {
        List<String> out = new ArrayList<>();
        JSONArray groups = AppDriver.post("LifeCircle/Order/ListWithHeadImg", params).optJSONArray("data");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray rows = groups.optJSONObject(i).optJSONArray("data");
            for (int j = 0; j < rows.length(); j++) {
                out.add(rows.optJSONObject(j).optString("orderNo"));
            }
        }
        return out;
    }

    /** Taps the list's load-more footer row. */
    static void tapLoadMore(ListView list) {
        // For a footer position, HeaderViewListAdapter returns the footer view itself, so clicking
        // its first child reaches the load-more control the screen shows.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        ((ViewGroup) footer).getChildAt(0).performClick();
    }

    /**
     * Searches the tree depth first and returns the first TextView whose text equals the given
     * text exactly, or null when none does; contentEquals compares characters, so styled text
     * still matches.
     */
    static TextView viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fails the test with the expected message unless the latest alert dialog is showing with
     * exactly that text, then returns the dialog so its buttons can be tapped.
     */
    static AlertDialog waitForDialog(final String message) {
        assertTrue("dialog " + message, AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Advances the main looper's clock and runs everything posted to run within that time, which
     * is how delayed steps such as the second receipt copy are reached.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // ------------------------------------------------------------------ M8 bill list and search

    @Test
    public void billListLoadsPagesWithMonthHeadersAndOpensAnOrder() {
        logIn("chenguang", "cg123456");
        FragmentContainerActivity activity = openTransactions();
        final ListView list = activity.findViewById(R.id.transaction_manager_lv);
        final OrderAdapter adapter = orderAdapter(list);
        // The expected list is pages 1 and 2 as served, fetched before the screen asks for them.
        final List<String> all = servedOrderNos("page", "1");
        all.addAll(servedOrderNos("page", "2"));
        // The first page is waited for before tapping load more, so the tap asks for page 2 rather
        // than racing the first load.
        assertTrue(AppDriver.waitFor(() -> orderNos(adapter).size() >= 10));
        tapLoadMore(list);
        assertTrue(AppDriver.waitFor(() -> orderNos(adapter).equals(all)));
        // A third page is empty: nothing is added.
        tapLoadMore(list);
        // An empty page gets no request to wait for, so the looper is run for 500 ms and the list
        // must be unchanged afterwards.
        idle(500);
        assertEquals(all, orderNos(adapter));
        // The first entry is the header for the current month.
        assertEquals("本月", adapter.getList().get(0).title);
        assertTrue(AppDriver.texts(list).contains("阿杰"));

        int row = adapter.getList().indexOf(findOrder(adapter, "LC100003"));
        // List positions count header views first, so the adapter row is offset by
        // getHeaderViewsCount().
        list.performItemClick(null, list.getHeaderViewsCount() + row, 0);
        Intent detail = AppDriver.nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("LC100003", detail.getStringExtra("orderNo"));
        assertEquals("小雨", detail.getStringExtra("nickname"));
    }

    static OrderBean findOrder(OrderAdapter adapter, String orderNo) {
        for (OrderBean b : adapter.getList()) {
            if (orderNo.equals(b.orderNumber)) {
                return b;
            }
        }
        // A missing order fails the test with its number instead of returning null to indexOf.
        throw new AssertionError("no row " + orderNo);
    }

    @Test
    public void searchByKeywordListsOnlyMatchingOrders() {
        logIn("chenguang", "cg123456");
        TransactionManagerSearchActivity activity = Robolectric.buildActivity(TransactionManagerSearchActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.transcation_search_et);
        // Searching with an empty box only toasts and sends nothing.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

        search.setText("阿杰");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final OrderAdapter adapter = orderAdapter((ListView) activity.findViewById(R.id.transcation_manager_search_lv));
        final List<String> expected = servedOrderNos("keys", "阿杰", "page", "1");
        // The served search must return four orders, so the screen comparison below cannot pass on
        // an empty result.
        assertEquals(4, expected.size());
        assertTrue(AppDriver.waitFor(() -> orderNos(adapter).equals(expected)));
    }

    // ------------------------------------------------------------------ M9 settlement slip

    @Test
    public void todaysSettlementSlipPrintsTodaysTakings() {
        plugPrinter();
        logIn("chenguang", "cg123456");
        FragmentContainerActivity activity = openTransactions();
        // Today's count and takings are read from the server first, and the printed slip must
        // match them.
        JSONObject bill = AppDriver.post("LifeCircle/Order/TodayBill");
        // The slip button is found by its text, then the print is confirmed in the dialog it
        // opens.
        viewWithText(activity.getWindow().getDecorView(), "日结单").performClick();
        waitForDialog("打印日结单").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> PrintManager.PRINTED_LINES.contains("今日交易笔数:" + bill.optString("todayBillCount"))));
        assertTrue(PrintManager.PRINTED_LINES.contains("对账单"));
        assertTrue(PrintManager.PRINTED_LINES.contains("账号名称:chenguang"));
        assertTrue(PrintManager.PRINTED_LINES.contains("今日交易实收:" + bill.optString("todayMoney")));
    }

    // ------------------------------------------------------------------ M10 order detail and receipt

    @Test
    public void orderDetailShowsThePaymentAndPrintsBothCopies() {
        plugPrinter();
        logIn("chenguang", "cg123456");
        FragmentContainerActivity list = openTransactions();
        final ListView lv = list.findViewById(R.id.transaction_manager_lv);
        final OrderAdapter adapter = orderAdapter(lv);
        assertTrue(AppDriver.waitFor(() -> orderNos(adapter).contains("LC100003")));
        lv.performItemClick(null, lv.getHeaderViewsCount() + adapter.getList().indexOf(findOrder(adapter, "LC100003")), 0);
        final OrderDetailActivity detail = AppDriver.open(AppDriver.nextStarted());
        // The paid amount "+ 108.00" appears only once the detail reply is shown, so every other
        // text is read after it.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(detail.getWindow().getDecorView()).contains("+ 108.00")));
        List<String> texts = AppDriver.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("交易成功"));
        assertTrue(texts.contains("120.00"));
        assertTrue(texts.contains("晨光小馆(解放路店)"));
        assertTrue(texts.contains("微信支付"));
        // This order has no trade number, so its row is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.order_detail_tradno).getVisibility());

        detail.findViewById(R.id.my_linearlayout_right_text).performClick();
        waitForDialog("是否打印小票").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The customer copy prints first. The merchant copy is not printed until the main looper
        // has been advanced 10.5 s, so it is posted with a delay of up to that long.
        assertTrue(AppDriver.waitFor(() -> PrintManager.PRINTED_LINES.contains("客户联")));
        assertFalse(PrintManager.PRINTED_LINES.contains("商户联"));
        idle(10500);
        assertTrue(PrintManager.PRINTED_LINES.contains("商户联"));
        assertTrue(PrintManager.PRINTED_LINES.contains("LC100003"));
        // The order amount 120.00 and the paid 108.00 differ by the 12.00 discount that the
        // automatic receipt test checks.
        assertTrue(PrintManager.PRINTED_LINES.contains("实收金额:108.00"));
        assertTrue(PrintManager.PRINTED_LINES.contains("订单金额:120.00"));
    }

    // ------------------------------------------------------------------ pushes

    /** A JPush broadcast as the push service delivers it to MyReceiver. */
    static void push(String action, String extras) {
        Intent intent = new Intent(action);
        intent.putExtra("cn.jpush.android.EXTRA", extras);
        intent.putExtra("cn.jpush.android.NOTIFICATION_ID", 7);
        new MyReceiver().onReceive(AppDriver.app(), intent);
    }

    /**
     * Action of a JPush custom message, as opposed to the notification actions the other tests
     * use.
     */
    static final String MESSAGE = "cn.jpush.android.intent.MESSAGE_RECEIVED";

    /** The customer's phone opens the payment QR's link, as in the stand-in's pay/scan. */
    static void customerPays(String orderNo) {
        try {
            java.net.HttpURLConnection phone = (java.net.HttpURLConnection) new java.net.URL(
                    StandInServer.baseUrl() + "pay/scan?order_sn=" + orderNo).openConnection();
            assertEquals(200, phone.getResponseCode());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Scans every broadcast the application has sent and returns the last one with the action, or
     * null if none was sent.
     */
    static Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(AppDriver.app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    /** The raw clips the announcer has played so far, in order. */
    @SuppressWarnings("unchecked")
    static List<Integer> playedClips(SoundPool pool) throws Exception {
        ShadowSoundPool shadow = shadowOf(pool);
        Field played = ShadowSoundPool.class.getDeclaredField("playedSounds");
        Field ids = ShadowSoundPool.class.getDeclaredField("idToRes");
        played.setAccessible(true);
        ids.setAccessible(true);
        List<Integer> out = new ArrayList<>();
        for (ShadowSoundPool.Playback p : new ArrayList<>((List<ShadowSoundPool.Playback>) played.get(shadow))) {
            out.add(((SparseIntArray) ids.get(shadow)).get(p.soundId));
        }
        return out;
    }

    @Test
    public void paymentPushAnnouncesTheAmount() throws Exception {
        PlaySoundUtil announcer = PlaySoundUtil.getInstance();
        // PlaySoundUtil keeps its SoundPool in a private field, which is read so the clips it
        // plays can be checked.
        Field poolField = PlaySoundUtil.class.getDeclaredField("pool");
        poolField.setAccessible(true);
        final SoundPool pool = (SoundPool) poolField.get(announcer);
        shadowOf(pool).notifyResourceLoaded(R.raw.voice_yuan, true);
        // Clearing the record before each push leaves only that push's clips in playedClips.
        shadowOf(pool).clearPlayed();

        // Type 10003 with voiceCode 2 announces a life-circle payment. "12.5" is spoken as ten,
        // two, point, five, yuan, with no "one" before the ten.
        push(MESSAGE, "{\"type\":10003,\"voiceCode\":2,\"voiceMoney\":\"12.5\"}");
        final List<Integer> expected = Arrays.asList(R.raw.voice_info_life_circle, R.raw.voice_10, R.raw.voice_2,
                R.raw.voice_point, R.raw.voice_5, R.raw.voice_yuan);
        assertTrue(AppDriver.waitFor(() -> playedClips(pool).size() >= expected.size()));
        assertEquals(expected, playedClips(pool));

        shadowOf(pool).clearPlayed();
        // In 123456 the leading one is spoken before "ten" (one, ten, two, ten-thousand, …),
        // unlike 12.5 above, and every digit is followed by its unit up to the final six and yuan.
        push(MESSAGE, "{\"type\":10003,\"voiceCode\":2,\"voiceMoney\":\"123456\"}");
        // 一十二万三千四百五十六元
        final List<Integer> big = Arrays.asList(R.raw.voice_info_life_circle, R.raw.voice_1, R.raw.voice_10,
                R.raw.voice_2, R.raw.voice_ten_thousand, R.raw.voice_3, R.raw.voice_thousand, R.raw.voice_4,
                R.raw.voice_hundred, R.raw.voice_5, R.raw.voice_10, R.raw.voice_6, R.raw.voice_yuan);
        assertTrue(AppDriver.waitFor(() -> playedClips(pool).size() >= big.size()));
        assertEquals(big, playedClips(pool));
    }

    @Test
    public void paymentResultPushReachesTheOpenScanToPayScreen() {
        logIn("chenguang", "cg123456");
        final com.google.gson.JsonArray orders = StandInServer.data().getAsJsonArray("orders");
        final int before = orders.size();
        // Opening the scan-to-pay screen creates a new order on the server, and isRun must be true
        // while the screen is open for the result push to reach it.
        Intent scan = new Intent(AppDriver.app(), ScanMoneyActivity.class).putExtra("money", "58.00").putExtra("flag", 7)
                .putExtra("isAilpay", false);
        Robolectric.buildActivity(ScanMoneyActivity.class, scan).setup();
        assertTrue(ScanMoneyActivity.isRun);
        // The new order is the last element of the server's order array once it grows, which is
        // how its number is found.
        assertTrue(AppDriver.waitFor(() -> orders.size() > before));
        String no = orders.get(orders.size() - 1).getAsJsonObject().get("orderNo").getAsString();
        customerPays(no);
        // A type-2 push with payWay 4 carries the order number both at the top level and as
        // order_sn in data.
        String extras = "{\"type\":2,\"payWay\":4,\"payType\":\"1\",\"orderNo\":\"" + no + "\",\"data\":{\"order_sn\":\"" + no + "\",\"status\":\"1\"}}";
        push(MESSAGE, extras);
        // The receiver re-broadcasts the push to the open screen as "scanMoney", with order_sn,
        // payType and the raw JSON unchanged. The screen then opens the success page.
        Intent sent = lastBroadcast("scanMoney");
        assertEquals(no, sent.getStringExtra("order_sn"));
        assertEquals("1", sent.getStringExtra("payType"));
        assertEquals(extras, sent.getStringExtra("json"));
        Intent done = AppDriver.nextStarted();
        assertEquals(GetMoneySuccessfully2.class.getName(), done.getComponent().getClassName());
        assertTrue(done.getStringExtra("json").contains(no));
    }

    @Test
    public void paymentNotificationPrintsTheReceiptAutomatically() {
        plugPrinter();
        logIn("chenguang", "cg123456");
        // With isPrintMerchant off, only the customer copy is printed.
        SPUtils.put(AppDriver.app(), "isPrintMerchant", false);
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"targetId\":\"LC100003\",\"type\":2}");
        // A payment notification of type 2 starts PrintService for the target order rather than
        // printing in the receiver.
        assertTrue(AppDriver.waitFor(() -> shadowOf(AppDriver.app()).peekNextStartedService() != null));
        Intent print = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(PrintService.PRINTSERVICE_ACTION, print.getAction());
        // Robolectric records started services but does not run them, so the recorded intent is
        // handed to a built PrintService and handleIntent is called by hand.
        Robolectric.buildIntentService(PrintService.class, print).create().handleIntent();
        assertTrue(AppDriver.waitFor(() -> PrintManager.PRINTED_LINES.contains("客户联")));
        assertFalse(PrintManager.PRINTED_LINES.contains("商户联"));
        assertTrue(PrintManager.PRINTED_LINES.contains("LC100003"));
        assertTrue(PrintManager.PRINTED_LINES.contains("交易类型:公众号支付"));
        assertTrue(PrintManager.PRINTED_LINES.contains("订单金额:120.00"));
        assertTrue(PrintManager.PRINTED_LINES.contains("实收金额:108.00"));
        // The discount line is the order amount less the paid amount: 120.00 − 108.00 = 12.00.
        assertTrue(PrintManager.PRINTED_LINES.contains("优惠:12.00"));
    }

    @Test
    public void tappedNotificationOpensItsPageThroughTheStartScreenOrDirectly() {
        // With no activity open, tapping a notification must go through the start screen.
        AppManager.getAppManager().finishAllActivity();
        logIn("chenguang", "cg123456");
        String url = StandInServer.baseUrl() + "pages/notice.html?id=9001";
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"type\":9,\"targetId\":\"9001\",\"targetInfo\":\"" + url + "\"}");
        Intent welcome = AppDriver.nextStarted();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // The start screen opens the home screen and the page over it.
        java.util.Map<String, Intent> started = new java.util.HashMap<>();
        // AppDriver.welcome returns the first intent the start screen leads to, and the loop
        // drains every later started activity into a map by class name, so the order they start in
        // does not matter.
        for (Intent next = AppDriver.welcome(welcome); next != null; next = shadowOf(AppDriver.app()).getNextStartedActivity()) {
            started.put(next.getComponent().getClassName(), next);
        }
        assertTrue(started.containsKey(HomePageActivity.class.getName()));
        Intent page = started.get(Html5.class.getName());
        assertEquals(url, page.getStringExtra("url"));

        // With the home screen open the page opens at once.
        Robolectric.buildActivity(HomePageActivity.class).setup();
        // Clearing the started-activity queue makes nextStarted return the intent started by this
        // second push only.
        shadowOf(AppDriver.app()).clearNextStartedActivities();
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"type\":10001,\"targetId\":\"1\",\"targetInfo\":\"" + url + "\"}");
        page = AppDriver.nextStarted();
        assertEquals(Html5.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
    }

    @Test
    public void frozenAccountPushSignsOutToLogin() {
        logIn("chenguang", "cg123456");
        FragmentContainerActivity screen = openTransactions();
        // A type-10004 push signs the merchant out. It finishes the open screen, opens the login
        // screen with the push's message in a dialog, and empties the stored access token.
        push(MESSAGE, "{\"type\":10004,\"msg\":\"您的账号已被冻结，请联系客服\"}");
        assertTrue(screen.isFinishing());
        Intent login = AppDriver.nextStarted();
        assertEquals(LoadActivity.class.getName(), login.getComponent().getClassName());
        AppDriver.open(login);
        waitForDialog("您的账号已被冻结，请联系客服");
        assertEquals("", SPUtils.get(AppDriver.app(), "access_token", ""));
    }

    @Test
    public void newOrderPushIsPassedToTheLiveOrderFeed() {
        // A type-13 new-order push is forwarded unchanged as the "extras" string of an
        // "OrderReceiver" broadcast.
        String extras = "{\"type\":13,\"orderPrice\":\"26.00\",\"status\":\"交易成功\",\"time\":\"1700000000\",\"orderType\":1}";
        push(MESSAGE, extras);
        assertEquals(extras, lastBroadcast("OrderReceiver").getStringExtra("extras"));
    }

    // ------------------------------------------------------------------ U9 update

    @Test
    public void updateIsOfferedDownloadedAndAnnounced() throws Exception {
        logIn("chenguang", "cg123456");
        StandInServer.data().getAsJsonObject("app").addProperty("version", "5.1.0.0");
        shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent settings = new Intent(AppDriver.app(), FragmentContainerActivity.class).putExtra("type", 2);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, settings).setup().get();
        activity.findViewById(R.id.common_version).performClick();
        String updateMsg = StandInServer.data().getAsJsonObject("app").get("updateMsg").getAsString();
        // Confirming the dialog that shows the served update message starts UpdateService. Its URL
        // carries a time parameter after the file path.
        waitForDialog(updateMsg).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> shadowOf(AppDriver.app()).peekNextStartedService() != null));
        Intent download = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("url").startsWith(StandInServer.baseUrl() + "files/morning.apk?time="));

        // The service is built and its start command run by hand, because the started-service
        // record alone does not run it.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        final NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 10 shows the download-complete text once the file is written.
        assertTrue(AppDriver.waitFor(() -> shadowOf(manager).getNotification(10) != null
                && "下载完成点击安装".equals(String.valueOf(shadowOf(manager).getNotification(10).extras.getCharSequence(Notification.EXTRA_TEXT)))));
        File apk = new File(Environment.getExternalStorageDirectory(), "morning.apk");
        // The saved file must match the served file byte for byte, and isDownStart is false once
        // the download has ended.
        byte[] served = Files.readAllBytes(new File(System.getProperty("user.dir"),
                "stubs/server/com/meltara/app/morning/standin/files/morning.apk").toPath());
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        assertFalse(DownLoadUtil.downLoadUtil.isDownStart);
    }

    // ------------------------------------------------------------------ C13 - C15

    /** A store-list reply {result, data[] {id, storeName}} of the company's stores, as the picker's caller hands it on. */
    static String storeListJson() {
        JSONArray stores = new JSONArray();
        for (com.google.gson.JsonElement e : StandInServer.data().getAsJsonArray("stores")) {
            com.google.gson.JsonObject s = e.getAsJsonObject();
            stores.put(new JSONObject(java.util.Map.of("id", s.get("store_id").getAsInt(), "storeName", s.get("store_name").getAsString())));
        }
        return new JSONObject(java.util.Map.of("result", 200, "msg", "", "data", stores)).toString();
    }

    @Test
    public void dataCompassStorePickerReturnsAndRemembersThePickedStores() {
        // The picker starts with store 11 selected.
        Intent intent = new Intent(AppDriver.app(), SelectShopDataCompassActivity.class)
                .putExtra("jsonString", storeListJson()).putExtra("selected", "11");
        SelectShopDataCompassActivity activity = Robolectric.buildActivity(SelectShopDataCompassActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // Tapping row 1 and then row 0 ends with only store 12 selected, as the result shows.
        // Leaving by the back image returns that selection with RESULT_OK and saves it under
        // SHOP_SELECTED.
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 0, 0);
        activity.findViewById(R.id.my_linearlayout_left_image).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("12", shadowOf(activity).getResultIntent().getStringExtra("selected"));
        assertEquals("12", SPUtils.get(AppDriver.app(), SelectShopDataCompassActivity.SHOP_SELECTED, ""));
    }

    @Test
    public void transactionSourcesFollowTheChosenPeriod() throws Exception {
        logIn("chenguang", "cg123456");
        // The screen opens on the 7-day reply passed in as "json", so the first source shown must
        // match that reply before the period is changed.
        JSONObject week = AppDriver.post("dataCompass/getIncomeSource", "day", "7", "storeId", "11,12");
        Intent intent = new Intent(AppDriver.app(), TradingSourceActivity.class).putExtra("type", 2).putExtra("day", 7)
                .putExtra("selected", "11,12").putExtra("json", week.toString());
        final TradingSourceActivity activity = Robolectric.buildActivity(TradingSourceActivity.class, intent).setup().get();
        assertEquals("线下交易来源", ((TextView) activity.findViewById(R.id.my_linearlayout_title)).getText().toString());
        final String weekFirst = firstSource(week);
        assertTrue(AppDriver.waitFor(() -> weekFirst.equals(sourceShown(activity))));

        final String monthFirst = firstSource(AppDriver.post("dataCompass/getIncomeSource", "day", "30", "storeId", "11,12"));
        // The 7-day and 30-day first sources must differ, or the check after tapping d30 could
        // pass without any reload.
        assertFalse(weekFirst.equals(monthFirst));
        activity.findViewById(R.id.d30).performClick();
        assertTrue(AppDriver.waitFor(() -> monthFirst.equals(sourceShown(activity))));
    }

    /** "<count>笔 <source> <percent>%" of the first offline source of a reply, as the screen words it. */
    static String firstSource(JSONObject reply) throws Exception {
        JSONObject first = reply.getJSONObject("live").getJSONArray("data").getJSONObject(0);
        return first.getString("total") + "笔 " + first.getString("source") + " " + (int) (float) (first.getDouble("percent") * 100.0) + "%";
    }

    /**
     * Joins the screen's number and type texts with one space, in the same layout firstSource
     * builds.
     */
    static String sourceShown(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.number)).getText() + " " + ((TextView) a.findViewById(R.id.type)).getText();
    }

    @Test
    public void businessLicenceInformationIsShown() {
        logIn("chenguang", "cg123456");
        final ShopInformationActivity activity = Robolectric.buildActivity(ShopInformationActivity.class).setup().get();
        // The licence details come from the same verification request the screen makes, and the
        // screen is waited on until its licence number is shown.
        final JSONObject licence = AppDriver.post("admin/lifecircle/getVerityInfo").optJSONObject("data");
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(activity.getWindow().getDecorView()).contains(licence.optString("licenseNo"))));
        List<String> texts = AppDriver.texts(activity.getWindow().getDecorView());
        assertTrue(texts.containsAll(Arrays.asList("经营范围", licence.optString("licenseRound"), "营业执照名称", licence.optString("licenseName"))));
    }

    // ------------------------------------------------------------------ K15 red-packet stores

    @Test
    public void redPacketStorePickerReturnsThePickedStoreIds() {
        logIn("chenguang", "cg123456");
        // Store 12 is preselected through the "stores" extra.
        Intent intent = new Intent(AppDriver.app(), RedPackageSelectStoreActivity.class).putExtra("stores", "12");
        final RedPackageSelectStoreActivity activity = Robolectric.buildActivity(RedPackageSelectStoreActivity.class, intent).setup().get();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(activity.getWindow().getDecorView()).contains("晨光小馆(人民路店)")));
        ListView list = findList(activity.getWindow().getDecorView());
        // Row 0 is the select-all entry. Position 1 is the first store, 11, so after the tap the
        // result keeps the preselected 12 and then appends 11.
        assertEquals("选择全部", list.getAdapter().getItem(0));
        list.performItemClick(null, 1, 0);
        activity.findViewById(R.id.my_linearlayout_right_text).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("12,11", shadowOf(activity).getResultIntent().getStringExtra("stores"));
    }

    /**
     * Searches the tree depth first and returns the first ListView found, or null when there is
     * none.
     */
    static ListView findList(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) root).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ W13 life-circle withdrawal

    /** Opens the withdrawal screen and waits for the pre-withdrawal figures. */
    static WithDrawActivity openWithdraw() {
        final WithDrawActivity activity = Robolectric.buildActivity(WithDrawActivity.class).setup().get();
        assertTrue(AppDriver.waitFor(() -> ((TextView) activity.findViewById(R.id.tv_bank)).getText().length() > 0));
        return activity;
    }

    @Test
    public void lifeCircleBalanceIsWithdrawnWithThePassword() {
        logIn("chenguang", "cg123456");
        WithDrawActivity activity = openWithdraw();
        // The pre-withdrawal figures are read from the server, and the screen must show the card,
        // the name, the minimum and maximum sentence, and the total.
        JSONObject pre = AppDriver.post("lifeCircle/cashPre").optJSONObject("data");
        List<String> texts = AppDriver.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(pre.optString("cardNo"), pre.optString("name"),
                "最小起提额" + pre.optString("minMoney") + "元，最大提现额" + pre.optString("maxMoney") + "元", pre.optString("totalMoney"))));

        ((EditText) activity.findViewById(R.id.et_money)).setText("50");
        activity.findViewById(R.id.submit).performClick();
        Intent pwd = AppDriver.nextStarted();
        assertEquals(AdvanceInputPwdActivity.class.getName(), pwd.getComponent().getClassName());
        // The password screen's result is delivered by hand as the lowercase MD5 hex of the
        // password, the form the withdrawal posts.
        shadowOf(activity).receiveResult(pwd, android.app.Activity.RESULT_OK, new Intent().putExtra("password", MyUtil.getMD5("666888").toLowerCase()));
        // The confirmation names the expected arrival as the day after today.
        AlertDialog done = waitForDialog("提现申请已提交，预计" + java.time.LocalDate.now().plusDays(1) + "前到账");
        // The negative button opens the withdrawal records and closes this screen.
        done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent records = AppDriver.nextStarted();
        assertEquals(AdvanceRecordActivity.class.getName(), records.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        com.google.gson.JsonArray all = StandInServer.data().getAsJsonArray("withdrawals");
        // The new withdrawal is the last entry in the server's withdrawal list, and the records
        // screen must show its number and the 50.00 amount.
        String withdrawNo = all.get(all.size() - 1).getAsJsonObject().get("withdrawNo").getAsString();
        AdvanceRecordActivity list = AppDriver.open(records);
        assertTrue(AppDriver.waitFor(() -> AppDriver.shown(list).containsAll(Arrays.asList(withdrawNo, "50.00"))));
        JSONObject after = AppDriver.post("lifeCircle/cashPre").optJSONObject("data");
        // BigDecimal.equals also compares scale, so the served maximum after the withdrawal must
        // keep the same number of decimals. For example, "300.00" less 50 gives 250.00, and the
        // server must return "250.00".
        assertEquals(new java.math.BigDecimal(pre.optString("maxMoney")).subtract(new java.math.BigDecimal("50")),
                new java.math.BigDecimal(after.optString("maxMoney")));
    }
}
