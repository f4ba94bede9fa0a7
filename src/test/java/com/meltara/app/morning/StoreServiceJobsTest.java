/*
 * Drives the owner's service, red envelope, announcement and store screens under Robolectric after
 * a login, and checks both what each screen shows and what ends up in StandInServer.data(). Static
 * helpers open activities, tap the title bar's right text, and wait for toasts, texts or dialogs
 * through AppDriver.waitFor. Child screens started for a result get their results handed back with
 * ShadowActivity.receiveResult. Multi-screen tests chain these helpers: child starts a screen and
 * opens it, pick and photo fill one field through such a child, and back returns a finished
 * child's result to its parent. Because of this, each child must have finished before back is
 * called.
 */
package com.meltara.app.morning;

import static com.meltara.app.morning.AppDriver.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meltara.app.morning.activity.service.AddServiceActivity;
import com.meltara.app.morning.activity.service.HistoryInfoServiceActivity;
import com.meltara.app.morning.activity.service.HistoryServiceActivity;
import com.meltara.app.morning.activity.service.InfoServiceActivity;
import com.meltara.app.morning.activity.service.MainServiceActivity;
import com.meltara.app.morning.activity.service.OrderServiceActivity;
import com.meltara.app.morning.activity.service.SelectShopServiceActivity;
import com.meltara.app.morning.activity.service.ServiceCaptureActivity;
import com.meltara.app.morning.activity.service.SetStockNumServiceActivity;
import com.meltara.app.morning.activity.service.WriteOffServiceActivity;
import com.meltara.app.morning.activity.user.LoadActivity;
import com.meltara.app.morning.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Red envelopes, member services (P), stores (T) and announcements, each run from its screen. */
@RunWith(RobolectricTestRunner.class)
public class StoreServiceJobsTest {
    /**
     * Every test starts from AppDriver.freshServer() and a login as chenguang, so the screens
     * below run under that account.
     */
    @Before
    public void server() {
        AppDriver.freshServer();
        logIn("chenguang", "cg123456");
    }

    @After
    public void dropRequests() {
        AppDriver.dropRequests();
    }

    /**
     * Builds the activity through its full lifecycle from the given intent and returns it; it does
     * not use the intent the app itself started.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Opens cls with a plain explicit intent that carries no extras.
     */
    static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(AppDriver.app(), cls));
    }

    /**
     * Taps the right-hand text of the screen's title bar, which these screens use for actions such
     * as add, submit, save or 完成.
     */
    static void rightClick(Activity a) {
        a.findViewById(R.id.my_linearlayout_right_text).performClick();
    }

    /**
     * Polls until the latest toast equals text; only the last toast is checked, so a later toast
     * replaces what an earlier one showed.
     */
    static boolean toastIs(String text) {
        return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Polls until any text collected by AppDriver.texts from the window's view tree equals text.
     */
    static boolean shows(Activity a, String text) {
        return AppDriver.waitFor(() -> AppDriver.texts(a.getWindow().getDecorView()).contains(text));
    }

    /**
     * Waits until the latest alert dialog carries exactly this message, then returns it;
     * String.valueOf turns a missing message into "null", which the tests' messages never equal.
     */
    static AlertDialog dialog(String message) {
        assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks the button named by a DialogInterface constant, then calls waitFor with a condition
     * that is already true and ignores its result.
     */
    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        AppDriver.waitFor(() -> true);
    }

    /** The next activity the screen started for a result, answered with resultCode and data. */
    static ShadowActivity.IntentForResult answer(Activity a, int resultCode, Intent data) {
        // Waits for a start for result, takes it off the shadow's queue, then delivers resultCode
        // and data to the activity as if the started screen had returned; the taken entry is
        // returned to the caller.
        ShadowActivity s = shadowOf(a);
        assertTrue(AppDriver.waitFor(() -> s.peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
        s.receiveResult(r.intent, resultCode, data);
        return r;
    }

    /**
     * Returns the first object in the named array of StandInServer.data() whose key, read as a
     * string, equals value, or null if none matches; numeric ids therefore match their string
     * form. Tests that change the returned object with addProperty expect screens opened
     * afterwards to see the change.
     */
    static JsonObject find(String array, String key, String value) {
        for (JsonElement e : StandInServer.data().getAsJsonArray(array)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A small PNG written where the test says, as a camera, gallery or cropper would leave it. */
    static File png(File file) throws Exception {
        // Creates any missing parent folders, such as the external storage root used for the
        // cropped photo.
        file.getParentFile().mkdirs();
        // A 40 by 30 bitmap filled with one opaque colour is enough for the screens to treat it as
        // a photo; the quality argument 100 has no effect on PNG output.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void clickRow(ListView list, int position) {
        // Builds a fresh row view from the adapter for position and clicks it with the adapter's
        // id, so the click works even when that row is not laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    // ------------------------------------------------------------------ P: member services

    @Test
    public void currentServiceShowsItsSalesAndOpensItsDetail() {
        // Service 301 is the running one; its title, sales figures and price show once the screen
        // has loaded.
        MainServiceActivity a = open(MainServiceActivity.class);
        assertTrue(shows(a, "招牌牛肉面一碗"));
        // 8 in stock, 3 sold (one refunded order does not count)
        assertTrue(shows(a, "37%"));
        assertTrue(AppDriver.texts(a.getWindow().getDecorView()).contains("剩余 5"));
        assertTrue(AppDriver.texts(a.getWindow().getDecorView()).contains("¥32.00"));
        // The detail is started for a result; the test takes its intent and opens
        // InfoServiceActivity by hand.
        a.findViewById(R.id.infoLayout).performClick();
        Intent info = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(InfoServiceActivity.class.getName(), info.getComponent().getClassName());
        InfoServiceActivity detail = open(InfoServiceActivity.class, info);
        assertTrue(shows(detail, "晨光小馆(人民路店)"));
        // Back on the main screen, the scan entry starts ServiceCaptureActivity directly.
        a.findViewById(R.id.scanTextView).performClick();
        assertEquals(ServiceCaptureActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutARunningServiceThePanelsHide() {
        // Status 0 on service 301 leaves no running service, so both panels are gone once the
        // screen loads.
        find("memberServices", "id", "301").addProperty("status", 0);
        MainServiceActivity a = open(MainServiceActivity.class);
        assertTrue(AppDriver.waitFor(() -> a.findViewById(R.id.infoLayout).getVisibility() == View.GONE));
        assertEquals(View.GONE, a.findViewById(R.id.info2Layout).getVisibility());
    }

    @Test
    public void addServiceWithCroppedPhotoAndStore() throws Exception {
        MainServiceActivity main = open(MainServiceActivity.class);
        // The main screen's right text starts AddServiceActivity.
        rightClick(main);
        AddServiceActivity a = AppDriver.open(AppDriver.nextStarted());
        ((EditText) a.findViewById(R.id.contentEditText)).setText("酸菜鱼双人餐");
        ((EditText) a.findViewById(R.id.priceEditText)).setText("68");
        ((EditText) a.findViewById(R.id.price2EditText)).setText("98");
        ((EditText) a.findViewById(R.id.stockEditText)).setText("20");
        // All four fields are filled but no image is set yet, so the submit stops at the image
        // check.
        rightClick(a);
        assertEquals("您还未上传图片", ShadowToast.getTextOfLatestToast());
        // the photo: album pick, then the system crop writes small.jpg
        a.findViewById(R.id.imageCommonItem).performClick();
        // The photo sheet is the latest alert dialog; its album entry starts a picker for a
        // result.
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        sheet.findViewById(R.id.album).performClick();
        File picked = png(new File(AppDriver.app().getCacheDir(), "picked.png"));
        // Answering the album pick with the picked file makes the screen start the system crop
        // action next.
        answer(a, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop output is written before its result is delivered with an empty intent, so the
        // screen must read small.jpg from external storage rather than from the result.
        png(new File(Environment.getExternalStorageDirectory(), "small.jpg"));
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(shows(a, "已上传"));
        // the store picker lists the stores without a running service
        a.findViewById(R.id.shopCommonItem).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        SelectShopServiceActivity picker = open(SelectShopServiceActivity.class, pick);
        ListView stores = picker.findViewById(R.id.listview);
        // Only one store lacks a running service, so the picker's adapter holds one row once
        // loaded.
        assertTrue(AppDriver.waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 1));
        clickRow(stores, 0);
        // Choosing a row finishes the picker; its result code and intent are then handed back to
        // the add screen by hand.
        assertTrue(picker.isFinishing());
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(shows(a, "晨光小馆(解放路店)"));
        rightClick(a);
        assertTrue(toastIs("添加成功"));
        assertTrue(a.isFinishing());
        // The saved service carries store 12 from the picker, the 98 typed as original price under
        // old_money, and an image whose bytes StandInServer.file returns.
        JsonObject added = find("memberServices", "title", "酸菜鱼双人餐");
        assertEquals("12", added.get("storeId").getAsString());
        assertEquals("98", added.get("old_money").getAsString());
        assertTrue(StandInServer.file(added.get("image").getAsString()).length > 0);
    }

    @Test
    public void addServiceChecksPriceAndStock() {
        // The checks run in a fixed order: content first, then image and store, then the price
        // range, then stock, so each case below fails only at the check it targets.
        AddServiceActivity a = open(AddServiceActivity.class);
        rightClick(a);
        assertEquals("服务内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.contentEditText)).setText("x");
        ((EditText) a.findViewById(R.id.priceEditText)).setText("1000");
        ((EditText) a.findViewById(R.id.stockEditText)).setText("5");
        // as a cropped photo and a picked store leave them
        org.robolectric.util.ReflectionHelpers.setField(a, "imagePath", "small.jpg");
        // ReflectionHelpers writes the private fields directly, so the price and stock checks are
        // reached without the photo and store screens.
        org.robolectric.util.ReflectionHelpers.setField(a, "selectShop", 12);
        rightClick(a);
        // 1000 is above the 999 limit.
        assertEquals("服务单价最多999元", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.priceEditText)).setText("0");
        rightClick(a);
        // 0 fails the greater-than-zero check.
        assertEquals("单价必须大于0元", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.priceEditText)).setText("10");
        ((EditText) a.findViewById(R.id.stockEditText)).setText("120");
        rightClick(a);
        // Price 10 passes, and stock 120 is above the 99 limit.
        assertEquals("库存最多99件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeTheRunningService() {
        MainServiceActivity main = open(MainServiceActivity.class);
        assertTrue(shows(main, "招牌牛肉面一碗"));
        main.findViewById(R.id.infoLayout).performClick();
        Intent info = shadowOf(main).getNextStartedActivityForResult().intent;
        InfoServiceActivity a = open(InfoServiceActivity.class, info);
        // The close button asks for confirmation; the positive button sends the close.
        a.findViewById(R.id.closeButton).performClick();
        press(dialog("确认关闭当前会员服务？"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(toastIs("关闭成功"));
        assertTrue(a.isFinishing());
        // The detail finishes with RESULT_OK, and service 301 now has status 0 in the data.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(0, find("memberServices", "id", "301").get("status").getAsInt());
        // Delivering that result to the main screen makes it hide the running-service panel.
        shadowOf(main).receiveResult(info, Activity.RESULT_OK, null);
        assertEquals(View.GONE, main.findViewById(R.id.infoLayout).getVisibility());
    }

    @Test
    public void ordersOfTheServiceByStatus() {
        // The orders screen takes the service id as its "id" extra.
        OrderServiceActivity a = open(OrderServiceActivity.class, new Intent(AppDriver.app(), OrderServiceActivity.class).putExtra("id", "301"));
        ListView list = a.findViewById(R.id.listView);
        assertTrue(shows(a, "老周"));
        assertTrue(AppDriver.texts(list).contains("小雨"));
        android.widget.GridView tabs = a.findViewById(R.id.gridView);
        // Tab 1 filters the list; the click passes 1 as both position and id.
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        assertEquals(4, tabs.getCount()); // the tabs stay while the filtered list loads
        assertTrue(AppDriver.waitFor(() -> !AppDriver.texts(list).contains("老周")));
        List<String> shown = AppDriver.texts(list);
        assertTrue(shown.contains("阿杰"));
        assertTrue(shown.contains("等待到店"));
        assertFalse(shown.contains("小雨"));
        // the tab badges carry the counts: 4 in all, 2 waiting
        List<String> badges = AppDriver.texts(tabs);
        // On failure the message shows the badge texts found.
        assertTrue(badges.toString(), badges.contains("4") && badges.contains("2"));
    }

    @Test
    public void reopenAPastServiceWithNewStock() {
        HistoryServiceActivity list = open(HistoryServiceActivity.class);
        assertTrue(shows(list, "双人下午茶套餐（含蛋糕两份）"));
        com.meltara.app.morning.view.XListView lv = list.findViewById(R.id.listView);
        // The XListView places header rows before the data, so the first service row sits at the
        // header count.
        int header = lv.getHeaderViewsCount();
        lv.performItemClick(lv.getChildAt(header), header, 0);
        Intent info = AppDriver.nextStarted();
        HistoryInfoServiceActivity detail = AppDriver.open(info);
        assertTrue(shows(detail, "晨光小馆(解放路店)"));
        detail.findViewById(R.id.closeButton).performClick();
        // Confirming the reopen opens SetStockNumServiceActivity for the new stock.
        press(dialog("确认重新打开当前会员服务？"), DialogInterface.BUTTON_POSITIVE);
        SetStockNumServiceActivity set = AppDriver.open(AppDriver.nextStarted());
        ((EditText) set.findViewById(R.id.editText)).setText("120");
        set.findViewById(R.id.submit).performClick();
        // 120 hits the same 99-piece stock limit as the add screen.
        assertEquals("库存最多99件", ShadowToast.getTextOfLatestToast());
        ((EditText) set.findViewById(R.id.editText)).setText("15");
        set.findViewById(R.id.submit).performClick();
        assertTrue(toastIs("重新打开成功"));
        assertTrue(set.isFinishing());
        JsonObject s = find("memberServices", "id", "300");
        assertEquals(1, s.get("status").getAsInt());
        // 15 was typed but stock_num is expected to be 16, so the stored stock is not simply the
        // number typed.
        assertEquals(16, s.get("stock_num").getAsInt());
    }

    /** The scanner with the phone on silent, so it only vibrates (its beep needs a real media player). */
    static ServiceCaptureActivity openScanner() {
        ((android.media.AudioManager) AppDriver.app().getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        // Silent ringer mode is set on the app's AudioManager before the scanner is built.
        return open(ServiceCaptureActivity.class);
    }

    @Test
    public void scanACustomerCodeAndWriteOffTheChosenOrders() {
        ServiceCaptureActivity scan = openScanner();
        // handleDecode receives a decoded text directly, skipping the camera; the other Result
        // fields are null.
        scan.handleDecode(new com.google.zxing.Result("880011", null, null, null), null);
        Intent next = AppDriver.nextStarted();
        assertEquals(WriteOffServiceActivity.class.getName(), next.getComponent().getClassName());
        WriteOffServiceActivity a = AppDriver.open(next);
        ListView list = a.findViewById(R.id.listView);
        // Code 880011 has two orders, both listed on the write-off screen.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(AppDriver.texts(list).contains("No.SV2024050201"));
        a.findViewById(R.id.submitButton).performClick();
        assertEquals("您还未选择任何订单", ShadowToast.getTextOfLatestToast());
        // Only row 1 is selected before the submit, so one order is written off, hence the 1 in
        // the toast.
        clickRow(list, 1);
        a.findViewById(R.id.submitButton).performClick();
        assertTrue(toastIs("核销成功1笔"));
        assertTrue(a.isFinishing());
        // rows are newest first: row 1 is order 4001
        assertEquals(1, find("serviceOrders", "id", "4001").get("status").getAsInt());
        assertEquals(0, find("serviceOrders", "id", "4002").get("status").getAsInt());
    }

    @Test
    public void anUnknownCodeOffersToScanAgain() {
        ServiceCaptureActivity scan = openScanner();
        // A code with no matching orders opens the invalid-code dialog; its negative button ends
        // the scanner.
        scan.handleDecode(new com.google.zxing.Result("123", null, null, null), null);
        press(dialog("无效的核销码"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(scan.isFinishing());
    }

    // ------------------------------------------------------------------ K14, K16: red envelopes, announcements

    @Test
    public void createARedEnvelopeCampaignForChosenStores() {
        com.meltara.app.morning.activity.redenvelope.AddRedEnvelopeActivity a =
                open(com.meltara.app.morning.activity.redenvelope.AddRedEnvelopeActivity.class);
        com.meltara.app.morning.view.LeftRightItem num = a.findViewById(R.id.read_envelope_item_num);
        com.meltara.app.morning.view.LeftRightItem money = a.findViewById(R.id.read_envelope_item_money);
        // Count 50 with amount 0.5 fails the 1 yuan minimum amount check.
        num.getValueTv().setText("50");
        money.getValueTv().setText("0.5");
        a.findViewById(R.id.submitButton).performClick();
        assertEquals("红包最低金额1元", ShadowToast.getTextOfLatestToast());
        // A lone decimal point gets the same minimum-amount toast, not an error of its own.
        money.getValueTv().setText(".");
        a.findViewById(R.id.submitButton).performClick();
        assertEquals("红包最低金额1元", ShadowToast.getTextOfLatestToast());
        // Amount 3 passes, so the submit stops at the missing store.
        money.getValueTv().setText("3");
        a.findViewById(R.id.submitButton).performClick();
        assertEquals("请选择店铺", ShadowToast.getTextOfLatestToast());
        // minimum spend switched on, then the store picker answers with its ids
        a.findViewById(R.id.read_envelope_item_limit_img).performClick();
        ((com.meltara.app.morning.view.LeftRightItem) a.findViewById(R.id.read_envelope_item_limit_consume)).getValueTv().setText("30");
        a.findViewById(R.id.select_rel).performClick();
        // The store picker's result carries the chosen ids as a comma list under "stores", and
        // they are saved unchanged as shops.
        answer(a, Activity.RESULT_OK, new Intent().putExtra("stores", "11,12"));
        a.findViewById(R.id.submitButton).performClick();
        assertTrue(toastIs("红包添加成功"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        com.google.gson.JsonArray packets = StandInServer.data().getAsJsonArray("redPackets");
        // The newest packet is the last element of redPackets.
        JsonObject p = packets.get(packets.size() - 1).getAsJsonObject();
        assertEquals(50, p.get("num").getAsInt());
        // Amounts are stored with two decimals: 3 becomes 3.00, and the minimum spend 30 becomes
        // 30.00.
        assertEquals("3.00", p.get("discount_amount").getAsString());
        assertEquals("30.00", p.get("minimum").getAsString());
        assertEquals("11,12", p.get("shops").getAsString());
    }

    @Test
    public void announcementManagementCountsTheShownStoresAndListsThem() {
        com.meltara.app.morning.activity.store.ShopManageActivity menu = open(com.meltara.app.morning.activity.store.ShopManageActivity.class);
        menu.findViewById(R.id.shop_manage_notice).performClick();
        com.meltara.app.morning.activity.store.NoticManagerActivity a = AppDriver.open(AppDriver.nextStarted());
        // store 12 is hidden, so only store 11 receives announcements
        assertTrue(shows(a, "1家"));
        assertTrue(shows(a, "历史公告"));
        // A positive height shows that the store row was laid out.
        assertTrue(a.findViewById(R.id.notic_manager_store).getHeight() > 0);
        a.findViewById(R.id.notic_manager_list).performClick();
        assertEquals(com.meltara.app.morning.activity.life.NoticeActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        a.findViewById(R.id.notic_manager_store).performClick();
        Intent list = AppDriver.nextStarted();
        // The list screen receives a city entry and the one shown store, each as a "number,name"
        // string.
        assertEquals(java.util.Arrays.asList("0,杭州市", "1,晨光小馆(人民路店)"), list.getStringArrayListExtra("stores"));
        assertTrue(shows(AppDriver.open(list), "晨光小馆(人民路店)"));
        // The right text here starts AddNoticeActivity.
        rightClick(a);
        assertEquals(com.meltara.app.morning.activity.life.AddNoticeActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ T: stores

    static com.meltara.app.morning.activity.store.StoreListActivity openStoreList() {
        // Goes through the store management menu, then opens the StoreListActivity it started.
        com.meltara.app.morning.activity.store.ShopManageActivity menu = open(com.meltara.app.morning.activity.store.ShopManageActivity.class);
        menu.findViewById(R.id.shop_manage_store).performClick();
        return AppDriver.open(AppDriver.nextStarted());
    }

    @Test
    public void listMyStores() {
        com.meltara.app.morning.activity.store.StoreListActivity a = openStoreList();
        assertTrue(shows(a, "晨光小馆(解放路店)"));
        List<String> shown = AppDriver.texts(a.getWindow().getDecorView());
        assertTrue(shown.contains("晨光小馆(人民路店)"));
        assertTrue(shown.contains("人民路88号"));
        // With stores present, the empty-list text is absent.
        assertFalse(shown.contains("暂无门店~"));
        rightClick(a);
        assertEquals(com.meltara.app.morning.activity.store.AddStoreActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void viewAStoreTakeItDownAndTheListFollows() {
        com.meltara.app.morning.activity.store.StoreListActivity list = openStoreList();
        assertTrue(shows(list, "晨光小馆(人民路店)"));
        com.meltara.app.morning.view.XListView lv = (com.meltara.app.morning.view.XListView) findList(list.getWindow().getDecorView());
        // Position header + 1 is the second data row, store 11, whose is_online is checked after
        // the take-down.
        int row = lv.getHeaderViewsCount() + 1; // newest first: 12, then 11
        lv.performItemClick(lv.getChildAt(row), row, 0);
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        com.meltara.app.morning.activity.store.StoreDetailActivity a = open(com.meltara.app.morning.activity.store.StoreDetailActivity.class, open.intent);
        assertTrue(shows(a, "09:00-21:30"));
        List<String> shown = AppDriver.texts(a.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("面馆") && shown.contains("WiFi、停车位") && shown.contains("已上架"));
        rightClick(a);
        // The confirm dialog warns that the take-down cannot be undone; the positive button sends
        // it.
        press(dialog("下架门店后将不能重新上架，确认下架门店？"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(toastIs("下架成功"));
        assertTrue(shows(a, "已下架"));
        // Store 11's is_online becomes 2 in the data.
        assertEquals(2, find("stores", "store_id", "11").get("is_online").getAsInt());
        // Handing the detail's result to the list makes the list show the new state.
        shadowOf(list).receiveResult(open.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertTrue(shows(list, "已下架"));
    }

    @Test
    public void hideAndShowAStoreAndOpenItsPaymentCode() {
        // Gson's lenient parsing accepts the unquoted keys and single quotes in this literal,
        // which supplies store 12 as the "data" extra.
        com.meltara.app.morning.bean.StoreListData.DataEntity store = new com.google.gson.Gson().fromJson(
                "{store_id:12,store_name:'晨光小馆(解放路店)',is_online:1}", com.meltara.app.morning.bean.StoreListData.DataEntity.class);
        com.meltara.app.morning.activity.store.StoreDetailActivity a = open(com.meltara.app.morning.activity.store.StoreDetailActivity.class,
                new Intent(AppDriver.app(), com.meltara.app.morning.activity.store.StoreDetailActivity.class).putExtra("data", store));
        // closing after 22:00 and opening at 02:00 is the next day; the store is hidden now
        assertTrue(shows(a, "22:00-次日02:00"));
        assertTrue(shows(a, "隐藏"));
        // The toggle asks before showing the store; after the positive button the store's is_show
        // becomes 1.
        a.findViewById(R.id.text_toggle).performClick();
        press(dialog("显示后该门店将处于营业状态,是否显示?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(toastIs("显示成功"));
        assertTrue(shows(a, "显示"));
        assertEquals(1, find("stores", "store_id", "12").get("is_show").getAsInt());
        // The payment code entry saves the id "12" under storeCodeSelectId, then starts
        // StoreCodeActivity.
        a.findViewById(R.id.store_code).performClick();
        assertEquals("12", com.meltara.app.morning.util.SPUtils.get(AppDriver.app(), "storeCodeSelectId", ""));
        assertEquals(com.meltara.app.morning.activity.user.StoreCodeActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    /**
     * Depth-first search of the view tree that returns the first ListView found, or null when
     * there is none.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ T3, T4: adding a store

    /** Taps the view and opens the screen it started for a result. */
    static <T extends Activity> T child(Activity parent, int viewId) {
        ShadowActivity s = shadowOf(parent);
        // Each call removes one queued start, so the loop ends once the queue is empty and the
        // peek below can only see the start this tap caused.
        while (s.getNextStartedActivityForResult() != null) {
            // starts made before this tap (the login's, earlier screens')
        }
        parent.findViewById(viewId).performClick();
        // Waits for the new start, then builds the activity from its intent.
        assertTrue(AppDriver.waitFor(() -> s.peekNextStartedActivityForResult() != null));
        return AppDriver.open(s.getNextStartedActivityForResult().intent);
    }

    /** Hands the finished child's result back to the parent, as the system would. */
    static void back(Activity parent, Activity child) {
        // The child must already have finished; its result code and intent go to the parent, with
        // the child's own intent as the request.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks the row named `name` of a region / category pick list and hands it back. */
    static void pick(Activity parent, int viewId, String name) {
        com.meltara.app.morning.activity.store.select.SelectStoreInformationActivity list = child(parent, viewId);
        ListView lv = list.findViewById(R.id.listView);
        // Waits for the named row to load, then clicks each SelectBean row whose name matches;
        // rows of other types are passed over.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(lv).contains(name)));
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof com.meltara.app.morning.bean.SelectBean && name.equals(((com.meltara.app.morning.bean.SelectBean) item).name)) {
                lv.performItemClick(null, i, 0);
            }
        }
        // The pick list is expected to finish on that click, so its result goes back to the region
        // or category screen.
        back(parent, list);
    }

    /** On a logo / photo / licence screen: pick a photo from the album, upload it, then 完成. */
    static void photo(Activity parent, int viewId, String file) throws Exception {
        Activity a = child(parent, viewId);
        a.findViewById(R.id.imageview).performClick();
        // Item 1 of the photo sheet is the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answer(a, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(new File(AppDriver.app().getCacheDir(), file)))));
        // Clearing the toasts first makes toastIs match this upload's toast, not the same text
        // left by an earlier photo call.
        ShadowToast.reset();
        a.findViewById(R.id.submitButton).performClick();
        assertTrue(toastIs("图片上传成功"));
        // The right text is 完成; the screen must finish for back to pass.
        rightClick(a);
        back(parent, a);
    }

    static void typeIn(Activity a, int id, String text) {
        ((com.meltara.app.morning.view.LeftRightItem) a.findViewById(id)).getValueTv().setText(text);
    }

    static void time(Activity a, int rowId, int hour, int minute) {
        a.findViewById(rowId).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TimePicker picker = d.findViewById(R.id.dialog_timepicker);
        // The time dialog's picker takes the hour and minute, and its right button confirms.
        picker.setHour(hour);
        picker.setMinute(minute);
        d.findViewById(R.id.dialog_time_right).performClick();
    }

    static void date(Activity a, int rowId, int year, int month, int day) {
        a.findViewById(rowId).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) d.findViewById(R.id.dialog_time_datepicker)).updateDate(year, month - 1, day);
        d.findViewById(R.id.dialog_time_right).performClick();
    }

    @Test
    public void addAStoreWithItsAddressOnTheMapCategoryHoursLicencesPhotosAndServices() throws Exception {
        com.meltara.app.morning.activity.store.StoreListActivity list = openStoreList();
        rightClick(list);
        com.meltara.app.morning.activity.store.AddStoreActivity a = AppDriver.open(AppDriver.nextStarted());
        typeIn(a, R.id.store_name, "晨光小馆(湖滨店)");
        typeIn(a, R.id.store_brand, "晨光小馆");
        typeIn(a, R.id.store_phone, "0571-88880013");
        typeIn(a, R.id.store_average_spend, "50");
        // Name, brand, phone and average spend are set but no address, so the submit stops at the
        // address check.
        a.findViewById(R.id.add_store_submit).performClick();
        assertEquals("门店地址不能为空", ShadowToast.getTextOfLatestToast());

        // the address: no location fix here, so the pin follows the map the owner pans
        com.meltara.app.morning.activity.store.StoreAddressActivity address = child(a, R.id.store_address);
        assertTrue(toastIs("获取定位信息失败"));
        // Waits through AppDriver.waitFor until 1.6 seconds of wall-clock time have passed before
        // moving the map camera.
        final long settled = System.currentTimeMillis() + 1600;
        AppDriver.waitFor(() -> System.currentTimeMillis() > settled);
        ((com.amap.api.maps2d.MapView) address.findViewById(R.id.mapView)).getMap().moveCamera(
                com.amap.api.maps2d.CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps2d.model.LatLng(30.259, 120.163), 15));
        typeIn(address, R.id.store_address, "湖滨路18号");
        // Saving the address before a region is chosen is refused.
        rightClick(address);
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        com.meltara.app.morning.activity.store.StoreLocationActivity region = child(address, R.id.store_location);
        // The city row refuses until a province is picked, so the picks run province, city,
        // district.
        region.findViewById(R.id.store_city).performClick();
        assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
        pick(region, R.id.store_province, "浙江省");
        pick(region, R.id.store_city, "杭州市");
        pick(region, R.id.store_area, "上城区");
        rightClick(region);
        back(address, region);
        // The address screen shows the three region names joined together.
        assertTrue(shows(address, "浙江省杭州市上城区"));
        rightClick(address);
        back(a, address);

        com.meltara.app.morning.activity.store.StoreCategoryActivity category = child(a, R.id.store_category);
        pick(category, R.id.store_total_category, "美食");
        pick(category, R.id.store_branch_category, "中餐");
        pick(category, R.id.store_child_category, "面馆");
        rightClick(category);
        back(a, category);

        photo(a, R.id.store_logo, "logo.png");
        photo(a, R.id.store_img, "front.png");

        com.meltara.app.morning.activity.store.StoreBusinessHourActivity hours = child(a, R.id.store_time);
        time(hours, R.id.store_business_starttime, 10, 0);
        // An end of 02:30, earlier than the 10:00 start, is shown as the next day.
        time(hours, R.id.store_business_endtime, 2, 30);
        assertTrue(shows(hours, "次日02:30"));
        rightClick(hours);
        back(a, hours);
        // The main form shows the hours as start至end.
        assertTrue(shows(a, "10:00至02:30"));

        com.meltara.app.morning.activity.store.OtherServiceActivity other = child(a, R.id.store_other);
        com.meltara.app.morning.activity.store.StoreSelectServiceActivity services = child(other, R.id.other_service_select);
        ListView rows = findList(services.getWindow().getDecorView());
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(rows).contains("外卖")));
        // Positions count from the header count; rows 0 and 3 are WiFi and 外卖, saved below as
        // service ids 1 and 4.
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(null, first, 0);      // WiFi
        rows.performItemClick(null, first + 3, 0);  // 外卖
        rightClick(services);
        back(other, services);
        assertTrue(shows(other, "已选择2项"));
        typeIn(other, R.id.other_service_more, "可停车");
        rightClick(other);
        back(a, other);

        // licences: the permit (photo, from, for good) is required; the business licence is kept too
        com.meltara.app.morning.activity.store.StoreInformationActivity info = child(a, R.id.store_information);
        rightClick(info);
        // The licence screen refuses to save until the permit photo is set.
        assertEquals("请设置上传经营许可证图片", ShadowToast.getTextOfLatestToast());
        photo(info, R.id.store_permit, "permit.png");
        date(info, R.id.permit_start_time, 2020, 5, 1);
        info.findViewById(R.id.permit_forever_img).performClick();
        photo(info, R.id.store_license, "licence.png");
        date(info, R.id.license_start_time, 2019, 3, 15);
        info.findViewById(R.id.license_forever_img).performClick();
        rightClick(info);
        back(a, info);
        // opened again only to look: its photos stay set
        com.meltara.app.morning.activity.store.StoreInformationActivity again = child(a, R.id.store_information);
        // Saving again unchanged must pass the same photo checks, which it does only if the photos
        // were kept.
        rightClick(again);
        back(a, again);

        // The final submit sends the whole store; the checks below read the saved record.
        a.findViewById(R.id.add_store_submit).performClick();
        assertTrue(toastIs("门店添加成功，请等待审核"));
        assertTrue(a.isFinishing());
        JsonObject st = find("stores", "store_name", "晨光小馆(湖滨店)");
        // The region picks are saved as codes, and the three category picks as the single id 1101.
        assertEquals("330000", st.get("province").getAsString());
        assertEquals("330100", st.get("city").getAsString());
        assertEquals("330102", st.get("county").getAsString());
        assertEquals("湖滨路18号", st.get("store_area").getAsString());
        // The map position is saved as text and must lie within 0.001 of where the camera was
        // moved.
        assertEquals(30.259, Double.parseDouble(st.get("store_lat").getAsString()), 0.001);
        assertEquals(120.163, Double.parseDouble(st.get("store_lng").getAsString()), 0.001);
        assertEquals("1101", st.get("categoryid").getAsString());
        assertEquals("10:00", st.get("start_time").getAsString());
        assertEquals("02:30", st.get("end_time").getAsString());
        // Ids 1 and 4 from the two chosen service rows.
        assertEquals("1,4", st.get("service").getAsString());
        assertEquals("2020-05-01", st.get("licenseBegin").getAsString());
        // Both forever toggles save their end date as 长期.
        assertEquals("长期", st.get("licenseEnd").getAsString());
        assertEquals("长期", st.get("IDEnd").getAsString());
        // Each photo key must exist and name a non-empty upload.
        for (String key : new String[]{"store_logo", "store_image", "licensePhoto", "IDPhoto"}) {
            assertTrue(key, st.has(key) && StandInServer.file(st.get(key).getAsString()).length > 0);
        }
        // the new store is listed, not yet online
        com.meltara.app.morning.activity.store.StoreListActivity after = openStoreList();
        assertTrue(shows(after, "晨光小馆(湖滨店)"));
    }

    @Test
    public void chooseTheServicesAStoreOffersWithSelectAll() {
        // The "service" extra marks service 2 as already chosen, so select-all starts grey.
        com.meltara.app.morning.activity.store.StoreSelectServiceActivity a = open(com.meltara.app.morning.activity.store.StoreSelectServiceActivity.class,
                new Intent(AppDriver.app(), com.meltara.app.morning.activity.store.StoreSelectServiceActivity.class).putExtra("service", "2"));
        ListView rows = findList(a.getWindow().getDecorView());
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(rows).contains("外卖")));
        android.widget.ImageView all = rows.findViewById(R.id.select_img);
        // The select-all image keeps the drawable it shows as its tag, which is how its state is
        // read here.
        assertEquals(R.drawable.grey_ok, (int) (Integer) all.getTag());
        all.performClick();
        assertEquals(R.drawable.green_ok, (int) (Integer) all.getTag());
        // All four rows are selected, then row 2 (id 3) is cleared, which leaves "1,2,4" and turns
        // select-all grey again.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 2, 0); // 刷卡 off again
        assertEquals(R.drawable.grey_ok, (int) (Integer) all.getTag());
        rightClick(a);
        // The chosen ids come back under the "service" extra.
        assertEquals("1,2,4", shadowOf(a).getResultIntent().getStringExtra("service"));
    }
}
