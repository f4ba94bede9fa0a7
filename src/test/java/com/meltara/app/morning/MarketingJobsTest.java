/*
 * Drives the app's marketing screens under Robolectric against a freshly reset server, logging in
 * as the owner account and then clicking through discounts, pushes, red packets, notices and
 * reviews. Assertions check visible texts, toasts, started intents and the JSON records that
 * StandInServer holds after each action. When one screen starts another, the test reads the next
 * started intent, opens that activity, and hands its result code and intent back with
 * receiveResult, which replays Android's activity-result round trip. Shared helpers find list rows
 * by text, tap them as item clicks, tick stores in the multi-store pickers, and fetch the latest
 * recorded request or stored record.
 */
package com.meltara.app.morning;

import static com.meltara.app.morning.CashierBillJobsTest.openNext;
import static com.meltara.app.morning.CashierBillJobsTest.alertButton;
import static com.meltara.app.morning.CashierBillJobsTest.titleRight;
import static com.meltara.app.morning.CashierBillJobsTest.find;
import static com.meltara.app.morning.CashierBillJobsTest.waitToast;
import static com.meltara.app.morning.CashierBillJobsTest.waitText;
import static com.meltara.app.morning.AppDriver.root;
import static com.meltara.app.morning.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meltara.app.morning.activity.discount.DiscountDetailActivity;
import com.meltara.app.morning.activity.discount.DiscountListActivity;
import com.meltara.app.morning.activity.discount.DiscountRuleActivity;
import com.meltara.app.morning.activity.discount.ReleaseDiscountActivity;
import com.meltara.app.morning.activity.life.AddNoticeActivity;
import com.meltara.app.morning.activity.life.AddPushActivity;
import com.meltara.app.morning.activity.life.AddPushMoneyActivity;
import com.meltara.app.morning.activity.life.LifeEvaluateStoresActivity;
import com.meltara.app.morning.activity.life.LifeSelectShop2Activity;
import com.meltara.app.morning.activity.life.LifeSelectShopCompassActivity;
import com.meltara.app.morning.activity.life.LifeSelectShopPushRedpacketActivity;
import com.meltara.app.morning.activity.life.NoticeActivity;
import com.meltara.app.morning.activity.life.RedMoneyInfoActivity;
import com.meltara.app.morning.activity.life.RedpacketOrderDetailActivity;
import com.meltara.app.morning.standin.StandInServer;

import com.meltara.app.morning.activity.life.HomeRedMoneyActivity;
import com.meltara.app.morning.activity.life.LaKeShenQiActivity;
import com.meltara.app.morning.activity.life.LifeEvaluateListActivity;
import com.meltara.app.morning.activity.life.LifeEvaluateManager;
import com.meltara.app.morning.activity.life.PushActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

/** Marketing: menus, pushes, red packets, notices, discounts and reviews (a tall screen, so lists show all their rows). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MarketingJobsTest {
    /**
     * Runs before every test, so records changed by one test, such as discount 301's status or
     * added messages, start over in the next.
     */
    @Before
    public void server() {
        AppDriver.freshServer();
    }

    /**
     * Runs after every test, whatever the outcome, so requests left over from one test are not
     * carried into the next.
     */
    @After
    public void dropRequests() {
        AppDriver.dropRequests();
    }

    /**
     * Every test calls this before building a screen, so the screens' requests run under the
     * owner's session.
     */
    static void owner() {
        AppDriver.logIn("chenguang", "cg123456");
    }

    /**
     * Class name of the next started activity; calling it twice in a row, as k4 does, reads two
     * screens in the order the clicks started them.
     */
    static String started() {
        return AppDriver.nextStarted().getComponent().getClassName();
    }

    @Test
    public void k4MenuOpensPushesAndRedPackets() {
        owner();
        LaKeShenQiActivity menu = Robolectric.buildActivity(LaKeShenQiActivity.class).setup().get();
        assertTrue(AppDriver.texts(menu.getWindow().getDecorView()).contains("消息推送"));
        menu.findViewById(R.id.pushSimpleMenuItem).performClick();
        assertEquals(PushActivity.class.getName(), started());
        menu.findViewById(R.id.redMoneySimpleMenuItem).performClick();
        assertEquals(HomeRedMoneyActivity.class.getName(), started());
    }

    @Test
    public void k13ReviewSummaryShowsCountAndRank() throws Exception {
        owner();
        final LifeEvaluateManager summary = Robolectric.buildActivity(LifeEvaluateManager.class).setup().get();
        final TextView count = summary.findViewById(R.id.life_evaluate_manager_count);
        assertTrue(AppDriver.waitFor(() -> count.length() > 0));
        // Asks comment/info directly, so the expected "count + 条" and rank strings follow the
        // server's data instead of fixed numbers.
        org.json.JSONObject info = AppDriver.post("comment/info");
        assertEquals(info.getString("myCommentCount") + "条", count.getText().toString());
        assertEquals("超过" + info.getString("commentRank") + "商户",
                ((TextView) summary.findViewById(R.id.life_evaluate_manager_power)).getText().toString());
        summary.findViewById(R.id.life_evaluate_manager_detail).performClick();
        assertEquals(LifeEvaluateListActivity.class.getName(), started());
    }

    // ------------------------------------------------------------------ helpers (K1-K3, K5-K12)

    /** The list row (the adapter view's child) that shows this text. */
    static View rowWith(ListView lv, String text) {
        // Only laid-out children are searched, so a row outside the visible area is not found; the
        // tall screen qualifier keeps all rows laid out.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (find(lv.getChildAt(i), text) != null) {
                return lv.getChildAt(i);
            }
        }
        // Null when no row holds the text; the first matching row wins.
        return null;
    }

    /**
     * Converts the row view to its adapter position, which counts header rows, and fires
     * performItemClick so the list's item listener runs as it would for a tap.
     */
    static void tapRow(ListView lv, String text) {
        View row = rowWith(lv, text);
        // Fails the test with "no row <text>" instead of passing null to getPositionForView.
        assertNotNull("no row " + text, row);
        int pos = lv.getPositionForView(row);
        lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
    }

    /**
     * Scans every recorded call in order and keeps the last one whose "_path" matches, so the most
     * recent request wins; null when the path was never called.
     */
    static Map<String, String> lastCall(String path) {
        Map<String, String> last = null;
        for (Map<String, String> c : StandInServer.calls()) {
            if (c.get("_path").equals(path)) {
                last = c;
            }
        }
        return last;
    }

    /**
     * Linear search by integer "id" in the named array of server data; null when no record
     * matches.
     */
    static JsonObject item(String array, int id) {
        for (JsonElement e : StandInServer.data().getAsJsonArray(array)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The record with the highest id is taken as the one a test just created; strict > keeps the
     * first of equal ids, and an empty array yields null.
     */
    static JsonObject newest(String array) {
        JsonObject last = null;
        for (JsonElement e : StandInServer.data().getAsJsonArray(array)) {
            if (last == null || e.getAsJsonObject().get("id").getAsInt() > last.get("id").getAsInt()) {
                last = e.getAsJsonObject();
            }
        }
        return last;
    }

    /** In a multi-store picker, ticks the stores of the first city (the inner list's rows). */
    static void tickStores(Activity picker, int... rows) {
        final ListView outer = picker.findViewById(R.id.listview);
        assertTrue(AppDriver.waitFor(() -> outer.getChildCount() > outer.getHeaderViewsCount()));
        ListView inner = outer.getChildAt(outer.getHeaderViewsCount()).findViewById(R.id.listView);
        for (int r : rows) {
            // Each value is a position in the inner list, so rows 0 and 1 tick the first two
            // stores of the first city.
            inner.performItemClick(null, r, 0);
        }
    }

    /** Opens the picker the screen started, ticks the rows, confirms, and hands the result back. */
    static void pickStores(Activity screen, Class<? extends Activity> pickerClass, int... rows) {
        Intent start = AppDriver.nextStarted();
        assertEquals(pickerClass.getName(), start.getComponent().getClassName());
        Activity picker = AppDriver.open(start);
        tickStores(picker, rows);
        titleRight(picker);
        // A finishing picker shows the confirm button accepted the ticks; its result is then
        // delivered to the screen together with the intent that started it.
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(start, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    // ------------------------------------------------------------------ K1-K3 discounts

    @Test
    public void k1k2ListedDiscountIsTakenDownFromItsDetail() throws Exception {
        owner();
        DiscountListActivity list = Robolectric.buildActivity(DiscountListActivity.class).setup().get();
        // Rows load after the screen is built, so the test waits for the discount text before
        // reading the list.
        waitText(list, "8.5");
        List<String> texts = AppDriver.texts(root(list));
        assertTrue(texts.toString(), texts.contains("2家") && texts.contains("晨光小馆(人民路店)") && texts.contains("未上架"));
        tapRow(listOf(list), "8.5");
        Intent start = AppDriver.nextStarted();
        DiscountDetailActivity detail = AppDriver.open(start);
        waitText(detail, "8.5折");
        assertTrue(AppDriver.texts(root(detail)).contains("20.00"));
        // The title's right button asks for confirmation, and the positive button sends the
        // take-down request.
        titleRight(detail);
        alertButton(DialogInterface.BUTTON_POSITIVE);
        waitToast("下架成功");
        // Discount 301 is the one taken down; status 0 in the server data is what the detail then
        // shows as unlisted.
        assertEquals(0, item("discounts", 301).get("status").getAsInt());
        waitText(detail, "未上架");
        // Once taken down, the detail hides its right title button, so a second take-down cannot
        // be started from the screen.
        assertEquals(View.GONE, detail.findViewById(R.id.my_linearlayout_right_text).getVisibility());
        // Handing the detail's result back makes the list reload, after which no row may still
        // show the listed status.
        shadowOf(list).receiveResult(start, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(AppDriver.waitFor(() -> !AppDriver.texts(root(list)).contains("已上架")));
        // The server refuses a second take-down.
        assertEquals(-1, AppDriver.post("store/undercarriage", "discountId", "301").getInt("result"));
    }

    /**
     * First ListView found depth-first under the activity's root view.
     */
    static ListView listOf(Activity a) {
        return findList(root(a));
    }

    /**
     * Pre-order depth-first search: a view that is a ListView is returned at once, so lists nested
     * inside it are never reached; null when the tree has none.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** A publish-form row by its index in ReleaseDiscountActivity (the gap view sits at child 2). */
    static View discountRow(Activity a, int row) {
        ViewGroup rows = a.findViewById(R.id.discount_contain);
        return rows.getChildAt(row < 2 ? row : row + 1);
    }

    @Test
    public void k3PublishedDiscountJoinsTheList() {
        owner();
        ReleaseDiscountActivity form = Robolectric.buildActivity(ReleaseDiscountActivity.class).setup().get();
        View submit = form.findViewById(R.id.discount_submit);
        // An empty form is submitted first to check that the store check comes before any other.
        submit.performClick();
        assertEquals("请选择门店", ShadowToast.getTextOfLatestToast());
        discountRow(form, 0).findViewById(R.id.release_the_discount_item_msg).performClick();
        pickStores(form, LifeSelectShopCompassActivity.class, 0, 1);
        assertEquals("2家", ((TextView) discountRow(form, 0).findViewById(R.id.release_the_discount_item_msg)).getText().toString());
        ((EditText) discountRow(form, 1).findViewById(R.id.release_the_discount_item_msg_et)).setText("7.5");
        // Tapping row 2's image reveals row 3, the quantity row, which then becomes required.
        discountRow(form, 2).findViewById(R.id.release_the_discount_item_img).performClick();
        assertEquals(View.VISIBLE, discountRow(form, 3).getVisibility());
        submit.performClick();
        assertEquals("请输入发放数量", ShadowToast.getTextOfLatestToast());
        ((EditText) discountRow(form, 3).findViewById(R.id.release_the_discount_item_msg_et)).setText("50");
        // Per-user rules on their own page.
        discountRow(form, 4).findViewById(R.id.release_the_discount_item_msg).performClick();
        Intent ruleStart = AppDriver.nextStarted();
        DiscountRuleActivity rule = AppDriver.open(ruleStart);
        List<EditText> inputs = new java.util.ArrayList<>();
        for (String t : new String[] {"每人总共可领", "每人每天可领"}) {
            // Each input is located by its label: the label text view's parent is the row, and the
            // row holds the edit text.
            inputs.add((EditText) ((View) find(root(rule), t).getParent()).findViewById(R.id.release_the_discount_item_msg_et));
        }
        inputs.get(0).setText("3");
        inputs.get(1).setText("1");
        titleRight(rule);
        // The rule page's result marks row 4 as set; only the per-user total of 3 is checked in
        // the stored record.
        shadowOf(form).receiveResult(ruleStart, shadowOf(rule).getResultCode(), shadowOf(rule).getResultIntent());
        assertEquals("已设置", ((TextView) discountRow(form, 4).findViewById(R.id.release_the_discount_item_msg)).getText().toString());
        // Start and end are both "now" at first: the server refuses an empty period.
        submit.performClick();
        // The refusal comes from the server, so its toast is awaited and the form must stay open.
        waitToast("结束时间必须晚于开始时间");
        assertFalse(form.isFinishing());
        // End time: next year on the dialog's year wheel.
        discountRow(form, 6).findViewById(R.id.release_the_discount_item_msg).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) ((ViewGroup) d.findViewById(R.id.whellView_lin)).getChildAt(0)).setCurrentItem(1);
        d.findViewById(R.id.dialog_time_right).performClick();
        String end = ((TextView) discountRow(form, 6).findViewById(R.id.release_the_discount_item_msg)).getText().toString();
        // The shown end time must begin with the current year plus one followed by a dash.
        assertTrue(end, end.startsWith((java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1) + "-"));
        submit.performClick();
        waitToast("折扣发布成功");
        assertTrue(form.isFinishing());
        JsonObject added = newest("discounts");
        assertEquals("7.5", added.get("discount").getAsString());
        // Store ids 11 and 12 come from ticking picker rows 0 and 1.
        assertEquals("[11,12]", added.get("storeIds").toString());
        assertEquals("50", added.get("total").getAsString());
        assertEquals("3", added.get("userTotal").getAsString());
        // The stored end time must equal the text shown in row 6, so the form sends what it
        // displays.
        assertEquals(end, added.get("endTime").getAsString());
        DiscountListActivity list = Robolectric.buildActivity(DiscountListActivity.class).setup().get();
        waitText(list, "7.5");
    }

    // ------------------------------------------------------------------ K5-K7 pushes

    @Test
    public void k5ApprovedPushIsSentOnceAndCounted() {
        owner();
        final PushActivity pushes = Robolectric.buildActivity(PushActivity.class).setup().get();
        waitText(pushes, "解放路店今晚八点后全场9折");
        waitText(pushes, "41.25");
        // Header: two delivered pushes, their 234 views, 825 fans reached at 0.05 a text message.
        List<String> texts = AppDriver.texts(root(pushes));
        assertTrue(texts.toString(), texts.contains("41.25") && texts.contains("234") && texts.contains("2"));
        assertTrue(texts.contains("待审核") && texts.contains("通过审核") && texts.contains("已送达"));
        View row = rowWith(listOf(pushes), "解放路店今晚八点后全场9折");
        // The send button belongs to the row that shows the approved push's text.
        TextView send = row.findViewById(R.id.sendTextView);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        waitToast("推送成功，已送达185位粉丝");
        // Message 402 is the push just sent; status 2 marks it delivered in the server data.
        assertEquals(2, item("messages", 402).get("status").getAsInt());
        // The row still offers the button; a second send is refused in a dialog.
        send.performClick();
        // The refusal appears in an alert dialog after a request, so the test waits for the dialog
        // before reading its message.
        assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("该消息已推送，不能重复推送", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        titleRight(pushes);
        Intent add = AppDriver.nextStarted();
        assertEquals(AddPushActivity.class.getName(), add.getComponent().getClassName());
        // RESULT_OK with no data from the add screen is enough to make the list reload; after the
        // reload the header shows 50.50.
        shadowOf(pushes).receiveResult(add, Activity.RESULT_OK, null);
        waitText(pushes, "50.50");
    }

    /**
     * Message record with fixed fields, namely type 1, store 11, status 1 and zero reach and
     * views; only the id and text vary.
     */
    static JsonObject message(int id, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("companyId", 1);
        m.addProperty("messageType", 1);
        com.google.gson.JsonArray stores = new com.google.gson.JsonArray();
        stores.add(11);
        m.add("storeIds", stores);
        m.addProperty("title", "");
        m.addProperty("discribe", text);
        m.addProperty("pic", "");
        m.addProperty("status", 1);
        m.addProperty("reach", 0);
        m.addProperty("views", 0);
        m.addProperty("date", "2024-05-01");
        return m;
    }

    @Test
    public void pushListReloadsFromTheFirstPageAfterAnAddFollowingLoadMore() {
        owner();
        com.google.gson.JsonArray messages = StandInServer.data().getAsJsonArray("messages");
        // Twelve extra messages, ids 301 to 312, make the list longer than its first page.
        for (int n = 1; n <= 12; n++) {
            messages.add(message(300 + n, "旧推送" + n));
        }
        final PushActivity pushes = Robolectric.buildActivity(PushActivity.class).setup().get();
        final ListView list = listOf(pushes);
        // The first page shows 10 rows, and load-more brings the count to 16.
        assertTrue(AppDriver.waitFor(() -> MemberJobsTest.count(list) == 10));
        MemberJobsTest.tapLoadMore((com.meltara.app.morning.view.XListView) list);
        assertTrue(AppDriver.waitFor(() -> MemberJobsTest.count(list) == 16));
        titleRight(pushes);
        Intent add = AppDriver.nextStarted();
        // The new message is stored before the add result is delivered, so the reload that follows
        // must show it.
        messages.add(message(900, "新推送"));
        shadowOf(pushes).receiveResult(add, Activity.RESULT_OK, null);
        waitText(pushes, "新推送");
        // The count is read only after settle, so a page appended after the reload would push it
        // above 10.
        MemberJobsTest.settle();
        assertEquals(10, MemberJobsTest.count(list));
    }

    @Test
    public void k6PushWithACoverImageAwaitsReview() throws Exception {
        owner();
        AddPushActivity add = Robolectric.buildActivity(AddPushActivity.class).setup().get();
        View submit = add.findViewById(R.id.submitTextView);
        submit.performClick();
        assertEquals("摘要不能为空", ShadowToast.getTextOfLatestToast());
        // Cover: the album, then the crop screen, whose output file the dialog reads.
        add.findViewById(R.id.coverImageView).performClick();
        // Choosing the album option in the cover dialog must start an ACTION_PICK intent.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.album).performClick();
        Intent album = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        java.io.File dir = android.os.Environment.getExternalStorageDirectory();
        dir.mkdirs();
        // A 180x100 JPEG is written to external storage and returned as the album's chosen file.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(180, 100, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.File picked = new java.io.File(dir, "picked.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        Intent crop = AppDriver.nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The copy puts the picked image in small.jpg, the file read once the crop result arrives.
        java.nio.file.Files.copy(picked.toPath(), new java.io.File(dir, "small.jpg").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, null);
        final android.widget.ImageView cover = add.findViewById(R.id.coverImageView);
        // The cover is filled after the crop result, so the test waits for the drawable.
        assertTrue(AppDriver.waitFor(() -> cover.getDrawable() != null));
        // With an image the title is required.
        type(add, R.id.contentEditText, "新品试吃，凭此消息到店领取小食一份");
        submit.performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.titleEditText, "新品试吃");
        submit.performClick();
        assertEquals("还未选择门店", ShadowToast.getTextOfLatestToast());
        ((View) add.findViewById(R.id.nameTextView).getParent()).performClick();
        Intent pick = AppDriver.nextStarted();
        LifeSelectShop2Activity picker = AppDriver.open(pick);
        final ListView outer = picker.findViewById(R.id.listview);
        assertTrue(AppDriver.waitFor(() -> outer.getChildCount() > outer.getHeaderViewsCount()));
        ((ListView) outer.getChildAt(outer.getHeaderViewsCount()).findViewById(R.id.listView)).performItemClick(null, 0, 0);
        shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("晨光小馆(人民路店)", ((TextView) add.findViewById(R.id.nameTextView)).getText().toString());
        submit.performClick();
        waitToast("提交成功，审核通过后即可推送");
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject m = newest("messages");
        assertEquals("新品试吃", m.get("title").getAsString());
        // Status 0 is how the server data holds a push that still awaits review.
        assertEquals(0, m.get("status").getAsInt());
        String key = m.get("pic").getAsString();
        // The picture key must contain "youdian" and a file must be stored under that exact key.
        assertTrue(key, key.contains("youdian"));
        assertNotNull(StandInServer.file(key));
    }

    @Test
    public void k7RedPacketIsPushedToThePickedStores() throws Exception {
        owner();
        AddPushMoneyActivity add = Robolectric.buildActivity(AddPushMoneyActivity.class).setup().get();
        View submit = add.findViewById(R.id.submitTextView);
        submit.performClick();
        assertEquals("红包金额不能为空", ShadowToast.getTextOfLatestToast());
        // 0.5 passes the empty-amount check, so the store check is reached before the
        // minimum-amount check.
        type(add, R.id.redMoneyEditText, "0.5");
        submit.performClick();
        assertEquals("最您还未选择门店", ShadowToast.getTextOfLatestToast());
        ((View) add.findViewById(R.id.selectShopTextView).getParent()).performClick();
        pickStores(add, LifeSelectShopPushRedpacketActivity.class, 0, 1);
        assertEquals("已选择2家", ((TextView) add.findViewById(R.id.selectShopTextView)).getText().toString());
        submit.performClick();
        assertEquals("红包金额最低1元", ShadowToast.getTextOfLatestToast());
        type(add, R.id.redMoneyEditText, "8");
        // Tapping the status image turns on the minimum-spend condition, which then makes the
        // minimum-spend field required.
        add.findViewById(R.id.statusImageView).performClick();
        submit.performClick();
        assertEquals("最低消费金额不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.minMoneyEditText, "50");
        submit.performClick();
        waitToast("添加红包推送成功");
        assertTrue(add.isFinishing());
        JsonObject m = newest("messages");
        // A red-packet push is stored as message type 2, while plain pushes built by message() use
        // type 1.
        assertEquals(2, m.get("messageType").getAsInt());
        // Both amounts are formatted with two decimals in the title: 8 becomes 8.00 and 50 becomes
        // 50.00.
        assertEquals("8.00元红包，满50.00元可用", m.get("title").getAsString());
        assertEquals(505, m.get("reach").getAsInt());
        // One red packet a store a day: the picker no longer offers them, the server refuses.
        assertEquals(0, AppDriver.post("LifeCircle/Message/getCanAddRedpacketStoreList").optJSONArray("data").length());
        // A second red packet for store 12 on the same day is refused with result -1.
        assertEquals(-1, AppDriver.post("LifeCircle/Message/redpacketPush", "redpacket_money", "5", "store_id", "12", "limit_money", "0").optInt("result"));
    }

    // ------------------------------------------------------------------ K8-K9 red packets

    @Test
    public void k8k9RedPacketTotalsLeadToItsOrders() {
        owner();
        HomeRedMoneyActivity home = Robolectric.buildActivity(HomeRedMoneyActivity.class).setup().get();
        waitText(home, "295.00");
        List<String> texts = AppDriver.texts(root(home));
        assertTrue(texts.toString(), texts.contains("52") && texts.contains("3") && texts.contains("满30.00元可用"));
        tapRow(listOf(home), "满30.00元可用");
        Intent start = AppDriver.nextStarted();
        // The row click passes the packet's id and its receive and use counts as intent extras,
        // read back here before the info screen opens.
        assertEquals(21, start.getIntExtra("id", 0));
        assertEquals(40, start.getIntExtra("receiveNum", 0));
        assertEquals(2, start.getIntExtra("useNum", 0));
        RedMoneyInfoActivity info = AppDriver.open(start);
        waitText(info, "196.00");
        texts = AppDriver.texts(root(info));
        assertTrue(texts.toString(), texts.contains("小雨") && texts.contains("113.00") && texts.contains("阿杰") && texts.contains("93.00"));
        // Tapping a receiver's row opens that receiver's order detail screen.
        tapRow(listOf(info), "小雨");
        RedpacketOrderDetailActivity order = openNext(RedpacketOrderDetailActivity.class);
        waitText(order, "LC100003");
        texts = AppDriver.texts(root(order));
        assertTrue(texts.toString(), texts.contains("108.00") && texts.contains("已付款") && texts.contains("8.5折")
                && texts.contains("公众号收款"));
        // The discount row of the order detail is a ListViewItem, so its value is read through
        // getValueText.
        assertEquals("5.00", ((com.meltara.app.morning.view.ListViewItem) order.findViewById(R.id.youhuiListViewItem)).getValueText());
    }

    // ------------------------------------------------------------------ K10-K11 notices

    @Test
    public void k10k11PublishedNoticeTopsThePastNotices() {
        owner();
        AddNoticeActivity add = Robolectric.buildActivity(AddNoticeActivity.class).setup().get();
        titleRight(add);
        assertEquals("公告内容不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.contentEditText, "本周六人民路店延长营业至24点");
        // The counter shows characters left of 80; this text has 15 characters, so it reads "65".
        assertEquals(String.valueOf(80 - "本周六人民路店延长营业至24点".length()), ((TextView) add.findViewById(R.id.numberTextView)).getText().toString());
        titleRight(add);
        assertEquals("还未选择店铺", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.selectShopLayout).performClick();
        pickStores(add, LifeSelectShopCompassActivity.class, 0);
        // The notice screen asks the store list with type "3".
        assertEquals("3", lastCall("admin/getLifeCircleDiscountableStores").get("type"));
        titleRight(add);
        waitToast("公告添加成功");
        assertTrue(add.isFinishing());
        // Ticking picker row 0 sends store 11 as the "stores" parameter.
        assertEquals("11", lastCall("notice/add").get("stores"));
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        waitText(notices, "本周六人民路店延长营业至24点");
        List<String> texts = AppDriver.texts(root(notices));
        // The line after a notice's text names its publishing stores; the new notice must come
        // before the older one.
        int mine = texts.indexOf("本周六人民路店延长营业至24点");
        assertEquals("发布门店：晨光小馆(人民路店)", texts.get(mine + 1));
        assertTrue(mine < texts.indexOf("解放路店5月6日装修，暂停营业一天"));
        assertTrue(texts.contains("发布门店：晨光小馆(人民路店)、晨光小馆(解放路店)"));
    }

    // ------------------------------------------------------------------ K12 reviews

    @Test
    public void k12ReviewsRunStoreByStoreThenOneStore() {
        owner();
        ActivityController<LifeEvaluateListActivity> c = Robolectric.buildActivity(LifeEvaluateListActivity.class).setup();
        LifeEvaluateListActivity list = c.get();
        // The first store has under a page of reviews, so the next store follows by itself.
        waitText(list, "分量一般");
        List<String> texts = AppDriver.texts(root(list));
        assertTrue(texts.toString(), texts.contains("晨光小馆(人民路店)") && texts.contains("味道好") && texts.contains("味道很好，上菜也快")
                && texts.contains("晨光小馆(解放路店)"));
        assertTrue(texts.indexOf("味道很好，上菜也快") < texts.indexOf("晨光小馆(解放路店)"));
        find(root(list), "选择门店").performClick();
        LifeEvaluateStoresActivity stores = openNext(LifeEvaluateStoresActivity.class);
        // Choosing a store starts the review list again, carrying the choice in the intent.
        tapRow(listOf(stores), "晨光小馆(解放路店)");
        Intent back = AppDriver.nextStarted();
        assertEquals(LifeEvaluateListActivity.class.getName(), back.getComponent().getClassName());
        // The intent is delivered to the running activity through newIntent, so the existing list
        // reloads instead of a new activity opening.
        c.newIntent(back);
        // The first store's review must be gone and the second store's shown before the request is
        // checked.
        assertTrue(AppDriver.waitFor(() -> !AppDriver.texts(root(list)).contains("味道很好，上菜也快")
                && AppDriver.texts(root(list)).contains("分量一般")));
        // The last comments request must name store 12, the second store.
        assertEquals("12", lastCall("admin/getComments").get("storeId"));
    }
}
