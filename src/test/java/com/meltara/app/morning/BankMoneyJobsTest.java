/*
 * End-to-end Robolectric tests of withdrawals, bank-card binding, real-name submission and
 * collecting money, each starting from the screen that begins the job. A test logs in through
 * AppDriver, builds screens with start(), and drives them by view id. It follows navigation by
 * reading the next started intent and launching that intent itself, since Robolectric records
 * starts but does not run them. Assertions read the StandInServer's live JSON data and its
 * recorded calls, while the wait helpers run the main looper until asynchronous replies have been
 * handled. Setup reseeds the server, silences the ringer and clears printed lines; teardown
 * cancels in-flight requests.
 */
package com.meltara.app.morning;

import static com.meltara.app.morning.AppDriver.company;
import static com.meltara.app.morning.AppDriver.shown;
import static com.meltara.app.morning.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import com.iboxpay.print.PrintManager;
import com.meltara.app.morning.activity.advance.AdvanceActivity;
import com.meltara.app.morning.activity.advance.AdvanceDetailActivity;
import com.meltara.app.morning.activity.advance.AdvanceInputCodeActivity;
import com.meltara.app.morning.activity.advance.AdvanceInputPhoneActivity;
import com.meltara.app.morning.activity.advance.AdvanceInputPwdActivity;
import com.meltara.app.morning.activity.advance.AdvanceUpdatePhoneActivity;
import com.meltara.app.morning.activity.advance.AdvanceUpdatePhoneWayActivity;
import com.meltara.app.morning.activity.bank.AddPersonalBankCardActivity;
import com.meltara.app.morning.activity.bank.AddPersonalBankCardPhoneActivity;
import com.meltara.app.morning.activity.bank.AddPersonalBankCardSendMoneyActivity;
import com.meltara.app.morning.activity.bank.AddPersonalBankCardSuccessfullyActivity;
import com.meltara.app.morning.activity.bank.BankCardActivity;
import com.meltara.app.morning.activity.bank.BankInputPayMoneyActivity;
import com.meltara.app.morning.activity.bank.BindingBankCardTypeActivity;
import com.meltara.app.morning.activity.bank.ChangeBankCardActivity;
import com.meltara.app.morning.activity.bank.ChangeBankCardLocationActivity;
import com.meltara.app.morning.activity.bank.ChangeBankCardYinhangActivity;
import com.meltara.app.morning.activity.bank.ChangeBankCardZhihangActivity;
import com.meltara.app.morning.activity.bank.ChangeBankcardPwsActivity;
import com.meltara.app.morning.activity.bank.CorporateBankActivity;
import com.meltara.app.morning.activity.bank.SmallAuthenticateActivity;
import com.meltara.app.morning.activity.life.LifeCaptureActivity;
import com.meltara.app.morning.activity.life.LifeCircleAuthenticationActivity;
import com.meltara.app.morning.activity.money.GetMoneyActivity;
import com.meltara.app.morning.activity.money.GetMoneySuccessfully2;
import com.meltara.app.morning.activity.money.GetMoneySuccessfullyActivity;
import com.meltara.app.morning.activity.money.QCodeActivity;
import com.meltara.app.morning.activity.money.ScanMoneyActivity;
import com.meltara.app.morning.activity.realname.FillinRealNameInfoActivity;
import com.meltara.app.morning.activity.realname.RealNameInformationActivity;
import com.meltara.app.morning.bean.BankListData;
import com.meltara.app.morning.view.LeftRightItem;
import com.meltara.app.morning.activity.advance.AdvanceInputLoginPwdActivity;
import com.meltara.app.morning.activity.advance.AdvanceRecordActivity;
import com.meltara.app.morning.activity.realname.TixianHomePageActivity;
import com.meltara.app.morning.standin.StandInServer;
import com.meltara.app.morning.util.MyUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Withdrawals, bank cards, real name and collecting money (W1-W12, M1-M6), each job from the screen that starts it. */
@RunWith(RobolectricTestRunner.class)
public class BankMoneyJobsTest {
    @Before
    public void server() {
        // Starts the server on first use and reloads its seed data, so changes one test makes to
        // cards, balances or orders never reach the next.
        AppDriver.freshServer();
        // The scanner screens beep only in normal ringer mode; the host's media player cannot
        // open the raw resource's file descriptor, so the phone is on silent (it still vibrates).
        ((android.media.AudioManager) AppDriver.app().getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        // PRINTED_LINES is static and keeps growing across tests; clearing it means the receipt
        // check only sees lines printed in this test.
        PrintManager.PRINTED_LINES.clear();
    }

    @After
    public void dropRequests() {
        // Cancels every queued request and runs the looper until none is in flight, so a late
        // reply cannot touch the next test's screens.
        AppDriver.dropRequests();
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through the login screen as the shop owner and waits for the home screen to be started. */
    static void logIn() {
        AppDriver.logIn("chenguang", "cg123456");
    }

    /**
     * With a null intent a plain one for the class is built; otherwise setClass overwrites the
     * component of the given intent in place, which lets an intent captured by started() be
     * launched directly. setup() runs create, start and resume.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent == null ? new Intent(AppDriver.app(), cls) : intent.setClass(AppDriver.app(), cls)).setup().get();
    }

    /**
     * Substring match over AppDriver.shown, which lists visible TextView texts plus bracketed
     * hints; "120.00" therefore also matches "120.00元", and text in hidden views never matches.
     */
    static boolean shows(Activity a, String text) {
        for (String s : shown(a)) {
            if (s.contains(text)) {
                return true;
            }
        }
        return false;
    }

    static void waitShows(final Activity a, final String text) {
        // The failure message lists everything on screen at that moment, to show what appeared
        // instead.
        assertTrue("never showed " + text + " in " + shown(a), AppDriver.waitFor(() -> shows(a, text)));
    }

    static String toast() {
        // Text of the most recent toast, or null when none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(final String text) {
        // Needs an exact match, not containment; it waits because the toast usually follows a
        // server reply.
        assertTrue("no toast " + text + ", last " + toast(), AppDriver.waitFor(() -> text.equals(toast())));
    }

    /** Waits for a new alert dialog whose message holds the text. */
    static AlertDialog waitDialog(final String text) {
        // Only a dialog that is still showing counts, so a dismissed dialog from an earlier step
        // cannot satisfy the wait.
        assertTrue("no dialog " + text, AppDriver.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a null message into "null" rather than throwing, so a dialog
            // without a message just fails the check.
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
        }));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(Activity a, int id) {
        // Calls performClick directly on the view, which runs its click listener; if the id is not
        // in the layout, findViewById returns null and the call throws.
        a.findViewById(id).performClick();
    }

    /**
     * Taps the text on the right side of the title bar, which several screens use as their submit
     * or change action.
     */
    static void clickTitleRight(Activity a) {
        ((View) a.findViewById(R.id.my_linearlayout_right_text)).performClick();
    }

    /** The started activity's intent, checked to be of the class. */
    static Intent started(Class<?> cls) {
        // nextStarted takes intents off the application's start queue, so consecutive calls return
        // starts in the order they happened, and each is checked against the expected class.
        Intent i = AppDriver.nextStarted();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Linear scan of the live array; values are compared through getAsString, so a numeric field
     * such as companyId 1 matches the string "1". Returns null when no element matches, and
     * callers that chain get() then throw.
     */
    static JsonObject first(String array, String field, String value) {
        for (JsonElement e : StandInServer.data().getAsJsonArray(array)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ W1 hub

    @Test
    public void hubShowsStatusAndTakingsAndOpensWithdraw() {
        // Logging in stores the access token that both the screens and AppDriver.post send.
        logIn();
        TixianHomePageActivity hub = start(TixianHomePageActivity.class, null);
        // The expected takings come straight from the server's home-page reply and are formatted
        // with the app's own two-decimal helper, so the text matches what the screen prints.
        String today = MyUtil.getTwoPointNumber(AppDriver.post("lifeCircle/homePage").optJSONObject("data").optString("todaySum"));
        waitShows(hub, "已认证");
        waitShows(hub, today);
        assertTrue(shows(hub, "陈光"));
        assertTrue(shows(hub, "绑定成功"));
        // Tapping the withdraw row must start the withdrawal form.
        click(hub, R.id.tixianCommonItem);
        started(AdvanceActivity.class);
    }

    // ------------------------------------------------------------------ W2 withdraw

    @Test
    public void withdrawWithLoginPasswordLowersTheBalanceAndListsIt() {
        logIn();
        AdvanceActivity form = start(AdvanceActivity.class, null);
        // 1280.50 is the seeded balance of company 1's withdrawal account, shown once the form's
        // request returns.
        waitShows(form, "1280.50");
        assertTrue(shows(form, "**** **** **** 6789"));
        type(form, R.id.advance_input_money, "100");
        click(form, R.id.advance_submit);
        // Submitting the amount creates a withdrawal on the server before the password step; its
        // number travels as the cashId extra.
        Intent pwdIntent = started(AdvanceInputLoginPwdActivity.class);
        String cashId = pwdIntent.getStringExtra("cashId");
        // Not yet confirmed, so not yet being processed: 1280.50 plus the 120.00 in process.
        waitShows(start(AdvanceActivity.class, null), "账户余额:1400.50");
        // Launches the password screen from the captured intent, so it receives the cashId.
        AdvanceInputLoginPwdActivity pwd = start(AdvanceInputLoginPwdActivity.class, pwdIntent);
        type(pwd, R.id.pwd, "cg123456");
        click(pwd, R.id.submit);
        // The negative button of the success dialog is the one that leads on to the records list.
        waitDialog("提现成功").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        started(AdvanceRecordActivity.class);
        // 1280.50 minus the 100 withdrawn gives 1180.50, so the balance only drops once the
        // password is confirmed.
        assertEquals("1180.50", first("withdrawAccounts", "companyId", "1").get("balance").getAsString());
        // The withdrawal created at submit is now marked verified.
        assertTrue(first("withdrawals", "withdrawNo", cashId).get("verified").getAsBoolean());
    }

    // ------------------------------------------------------------------ more helpers

    static void typeItem(Activity a, int id, String text) {
        ((LeftRightItem) a.findViewById(id)).getValueTv().setText(text);
    }

    /** Types into the first EditText inside the view (the app's input rows wrap one). */
    static void typeIn(Activity a, int id, String text) {
        // editIn returns null when the row holds no EditText, so setText then throws.
        editIn(a.findViewById(id)).setText(text);
    }

    /**
     * Depth-first search that returns the view itself if it is an EditText, otherwise the first
     * one found in child order.
     */
    static EditText editIn(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editIn(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Waits until the list has a data row (BankListData) of that name and taps it. */
    static void pickRow(final ListView lv, final String name) {
        // The picker fills its list from a server reply, so the test waits until the named row
        // exists.
        assertTrue("no row " + name, AppDriver.waitFor(() -> rowOf(lv, name) >= 0));
        int p = rowOf(lv, name);
        // Positions come from lv.getAdapter(), the same adapter that performItemClick indexes; the
        // null view and id 0 are enough for the picker's listener.
        lv.performItemClick(null, p, 0);
    }

    static int rowOf(ListView lv, String name) {
        for (int p = 0; p < lv.getAdapter().getCount(); p++) {
            Object o = lv.getAdapter().getItem(p);
            // Rows that are not BankListData are skipped, as is any row whose name differs even
            // slightly.
            if (o instanceof BankListData && name.equals(((BankListData) o).name)) {
                return p;
            }
        }
        return -1;
    }

    /** Hands the picker's result back to the screen that started it. */
    static void deliver(Activity caller, Intent started, Activity picker) {
        // Picking a row must finish the picker; otherwise no result would be delivered.
        assertTrue(picker.isFinishing());
        // receiveResult matches the intent the caller started and calls its onActivityResult with
        // the picker's code and data.
        shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static void removeCard() {
        // Deletes the seeded card and marks the company as unbound, so the add-card flows start
        // from no card.
        StandInServer.data().getAsJsonArray("bankCards").remove(0);
        company().addProperty("bankBindStatus", 0);
    }

    /**
     * The most recent order, since new orders are appended; this throws if there are none.
     */
    static JsonObject lastOrder() {
        com.google.gson.JsonArray orders = StandInServer.data().getAsJsonArray("orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    static void idle(long seconds) {
        // Advances the main looper's clock by the given seconds and runs tasks due in that time,
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // ------------------------------------------------------------------ W2 withdrawal password screen (B 6)

    @Test
    public void withdrawalPasswordScreenReturnsItsMd5() {
        // No login is needed, because this screen only checks the length and returns a hash.
        AdvanceInputPwdActivity a = start(AdvanceInputPwdActivity.class, null);
        type(a, R.id.advance_input_pwd, "12345");
        click(a, R.id.submit);
        // Five characters are rejected before anything is returned.
        assertEquals("密码长度至少6位", toast());
        type(a, R.id.advance_input_pwd, "654321");
        click(a, R.id.submit);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result extra holds the lower-case MD5 of the typed password, not the password
        // itself.
        assertEquals(MyUtil.getMD5("654321").toLowerCase(), shadowOf(a).getResultIntent().getStringExtra("password"));
    }

    // ------------------------------------------------------------------ W3 records and detail

    @Test
    public void recordsFilterByDayAndOpenTheDetail() {
        logIn();
        AdvanceRecordActivity list = start(AdvanceRecordActivity.class, null);
        waitShows(list, "TX20240003");
        // The unfiltered list holds all three seeded withdrawals, including one with a fee and one
        // that failed.
        assertTrue(shows(list, "TX20240001") && shows(list, "服务费：2.00元") && shows(list, "提现失败"));
        clickTitleRight(list);
        Calendar y = Calendar.getInstance();
        y.add(Calendar.DATE, -1);
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.dialog_time_datepicker)).updateDate(y.get(Calendar.YEAR), y.get(Calendar.MONTH), y.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.dialog_time_right).performClick();
        // After confirming, only yesterday's record is listed.
        assertTrue(AppDriver.waitFor(() -> shows(list, "TX20240002") && !shows(list, "TX20240003")));
        // The right arrow changes the day filter so that TX20240003 is listed again and TX20240002
        // is not.
        click(list, R.id.img_right);
        assertTrue(AppDriver.waitFor(() -> shows(list, "TX20240003") && !shows(list, "TX20240002")));
        ListView lv = (ListView) list.findViewById(R.id.listview);
        // The first data row sits after any header views, so its position is the header count.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent detailIntent = started(AdvanceDetailActivity.class);
        assertEquals("TX20240003", detailIntent.getStringExtra("tradeNo"));
        AdvanceDetailActivity detail = start(AdvanceDetailActivity.class, detailIntent);
        // TX20240003 is the withdrawal still under review, for 120.00 to the card ending 6789.
        waitShows(detail, "提现审核中");
        assertTrue(shows(detail, "120.00") && shows(detail, "中国工商银行(6789)") && shows(detail, "服务费"));
    }

    // ------------------------------------------------------------------ W4 SMS code, receiving phone

    @Test
    public void withdrawBySmsCodeAfterChangingTheReceivingPhone() {
        logIn();
        // Creates a 50.00 withdrawal directly through the API, so the test can start at the code
        // screen.
        String cashId = AppDriver.post("bink/withdraw/withdrawApplyNoMessageCode", "money", "50").optString("cashId");
        // revMobilePhone is the tail printed in the prompt, and isShouldStartTime false is passed
        // for the isShouldStartTime extra.
        Intent in = new Intent().putExtra("cashId", cashId).putExtra("revMobilePhone", "1001").putExtra("isShouldStartTime", false);
        AdvanceInputCodeActivity code = start(AdvanceInputCodeActivity.class, in);
        assertTrue(shows(code, "请输入手机尾号1001收到的验证码"));
        click(code, R.id.advance_change_phone);
        // Each later screen is launched from the intent its predecessor started, following the
        // change-phone path step by step.
        AdvanceUpdatePhoneWayActivity way = start(AdvanceUpdatePhoneWayActivity.class, started(AdvanceUpdatePhoneWayActivity.class));
        click(way, R.id.default_phone);
        AdvanceInputPhoneActivity phone = start(AdvanceInputPhoneActivity.class, started(AdvanceInputPhoneActivity.class));
        typeItem(phone, R.id.advance_update_phone_num, "13911112222");
        typeItem(phone, R.id.advance_update_phone_num_re, "13911112222");
        click(phone, R.id.advance_update_phone_submit);
        Intent smsIntent = started(AdvanceUpdatePhoneActivity.class);
        AdvanceUpdatePhoneActivity sms = start(AdvanceUpdatePhoneActivity.class, smsIntent);
        // The server keeps each phone change with its code under the serial number carried in the
        // intent, so the test reads the code there instead of from an SMS.
        JsonObject change = first("phoneChanges", "serialNo", smsIntent.getStringExtra("serialNo"));
        type(sms, R.id.advance_update_phone_code, change.get("code").getAsString());
        click(sms, R.id.advance_update_phone_submit);
        waitToast("手机号修改成功");
        // A successful change finishes both the phone screen and the original code screen.
        assertTrue(sms.isFinishing() && code.isFinishing());
        assertEquals("13911112222", first("withdrawAccounts", "companyId", "1").get("revMobilePhone").getAsString());

        // The first code screen has finished, so a new one is built from the same intent, whose
        // class setClass already set.
        AdvanceInputCodeActivity again = start(AdvanceInputCodeActivity.class, in);
        type(again, R.id.codeEditText, first("withdrawals", "withdrawNo", cashId).get("code").getAsString());
        click(again, R.id.submitButton);
        waitDialog("提现成功");
        // 1280.50 minus the 50 withdrawn gives 1230.50.
        assertEquals("1230.50", first("withdrawAccounts", "companyId", "1").get("balance").getAsString());
    }

    // ------------------------------------------------------------------ W5 bound card

    @Test
    public void boundCardShowsAndUnbinds() {
        logIn();
        BankCardActivity card = start(BankCardActivity.class, null);
        waitShows(card, "**** **** **** 6789");
        assertTrue(shows(card, "中国工商银行") && shows(card, "解除绑定"));
        click(card, R.id.unbindTextView);
        // The positive button confirms unbinding.
        waitDialog("确定解除该账号绑定的银行卡？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("解除绑定成功");
        assertTrue(card.isFinishing());
        // Unbinding removes the card from the server and resets the company's bind status to 0.
        assertEquals(0, StandInServer.data().getAsJsonArray("bankCards").size());
        assertEquals(0, company().get("bankBindStatus").getAsInt());
    }

    @Test
    public void cardWaitingForVerificationOffersToContinueIt() {
        logIn();
        removeCard();
        // Binds a card through the API without completing verification, which leaves a pending
        // card for the card screen to offer.
        AppDriver.post("bank/binding/bindCard", "bindType", "1", "superBankCode", "105100000017", "bankName", "中国建设银行",
                "acctId", "6217001234567890123", "mobilePhone", "13800001001");
        BankCardActivity card = start(BankCardActivity.class, null);
        waitShows(card, "继续验证");
        click(card, R.id.tv_over);
        Intent next = started(BankInputPayMoneyActivity.class);
        // The default passed is true, so reading false proves the screen set shouldTiming to false
        // explicitly.
        assertEquals(false, next.getBooleanExtra("shouldTiming", true));
    }

    // ------------------------------------------------------------------ W6 personal card by SMS

    @Test
    public void bindPersonalCardBySms() {
        logIn();
        removeCard();
        BankCardActivity card = start(BankCardActivity.class, null);
        waitShows(card, "添加银行卡");
        click(card, R.id.layout_add);
        BindingBankCardTypeActivity kind = start(BindingBankCardTypeActivity.class, started(BindingBankCardTypeActivity.class));
        click(kind, R.id.personalBankCommonItem);
        Intent addIntent = started(AddPersonalBankCardActivity.class);
        // The real name already on record is handed to the add-card form.
        assertEquals("陈光", addIntent.getStringExtra("realName"));
        AddPersonalBankCardActivity add = start(AddPersonalBankCardActivity.class, addIntent);
        type(add, R.id.cardNumberEditText, "6217001234567890123");
        click(add, R.id.submitButton);
        Intent phoneIntent = started(AddPersonalBankCardPhoneActivity.class);
        // The server looks up the bank from the card number, and its name is passed to the phone
        // step.
        assertEquals("中国建设银行", phoneIntent.getStringExtra("bankName"));
        // The send-money variant is driven with the same intent to check that it also resolves the
        // bank and forwards the card number; its started intent is only inspected.
        AddPersonalBankCardSendMoneyActivity send = start(AddPersonalBankCardSendMoneyActivity.class, addIntent);
        type(send, R.id.cardNumberEditText, "6217001234567890123");
        click(send, R.id.submitButton);
        Intent sendPhone = started(AddPersonalBankCardPhoneActivity.class);
        assertEquals("中国建设银行", sendPhone.getStringExtra("bankName"));
        assertEquals("6217001234567890123", sendPhone.getStringExtra("cardNo"));
        // The phone step continues from the first path's intent.
        AddPersonalBankCardPhoneActivity phone = start(AddPersonalBankCardPhoneActivity.class, phoneIntent);
        type(phone, R.id.phoneEditText, "13800001001");
        click(phone, R.id.submitButton);
        Intent codeIntent = started(BankInputPayMoneyActivity.class);
        BankInputPayMoneyActivity code = start(BankInputPayMoneyActivity.class, codeIntent);
        waitShows(code, "验证码已发送至手机尾号1001");
        // The SMS code is read from the new card's server record.
        type(code, R.id.codeEditText, first("bankCards", "acctId", "6217001234567890123").get("code").getAsString());
        click(code, R.id.submitButton);
        started(AddPersonalBankCardSuccessfullyActivity.class);
        assertEquals(1, first("bankCards", "acctId", "6217001234567890123").get("status").getAsInt());
        // The new card is verified (status 1), and the company's bind status becomes 2.
        assertEquals(2, company().get("bankBindStatus").getAsInt());
    }

    // ------------------------------------------------------------------ W7 small deposit

    @Test
    public void bindPersonalCardBySmallDeposit() {
        logIn();
        removeCard();
        SmallAuthenticateActivity form = start(SmallAuthenticateActivity.class, new Intent().putExtra("realName", "陈光"));
        type(form, R.id.cardNumberEditText, "6216611234567890");
        // Tapping the bank row opens the bank picker for a result.
        click(form, R.id.corporate_bank_name);
        Intent pickIntent = started(ChangeBankCardYinhangActivity.class);
        ChangeBankCardYinhangActivity picker = start(ChangeBankCardYinhangActivity.class, pickIntent);
        pickRow((ListView) picker.findViewById(R.id.listView), "中国银行");
        deliver(form, pickIntent, picker);
        typeItem(form, R.id.corporate_bank_phone, "13800001001");
        click(form, R.id.corporate_bank_name);
        // Tapping again passes the current choice as the name extra, proving the picked bank was
        // stored on the form.
        assertEquals("中国银行", started(ChangeBankCardYinhangActivity.class).getStringExtra("name"));
        click(form, R.id.submitButton);
        BankInputPayMoneyActivity verify = start(BankInputPayMoneyActivity.class, started(BankInputPayMoneyActivity.class));
        waitShows(verify, "填写打款金额");
        assertTrue(shows(verify, "尾号7890的账户"));
        // The amount the server deposited is stored on the card record; entering it completes this
        // verification.
        type(verify, R.id.codeEditText, first("bankCards", "acctId", "6216611234567890").get("depositAmount").getAsString());
        click(verify, R.id.submitButton);
        started(AddPersonalBankCardSuccessfullyActivity.class);
        // Cards verified by deposit are saved with bindType 3.
        assertEquals(3, first("bankCards", "acctId", "6216611234567890").get("bindType").getAsInt());
    }

    // ------------------------------------------------------------------ W8 corporate account

    @Test
    public void bindCorporateAccount() {
        logIn();
        removeCard();
        CorporateBankActivity form = start(CorporateBankActivity.class, null);
        typeItem(form, R.id.corporate_bank_id, "91330100MA2B3C4D5E");
        typeItem(form, R.id.corporate_bank_card_num, "3301040160000123456");
        typeItem(form, R.id.corporate_bank_phone, "13800001001");
        click(form, R.id.corporate_bank_name);
        Intent pickIntent = started(ChangeBankCardYinhangActivity.class);
        ChangeBankCardYinhangActivity picker = start(ChangeBankCardYinhangActivity.class, pickIntent);
        // The search text filters the list before the row is picked.
        type(picker, R.id.et_search, "招商");
        pickRow((ListView) picker.findViewById(R.id.listView), "招商银行");
        deliver(form, pickIntent, picker);
        click(form, R.id.corporate_bank_submit);
        BankInputPayMoneyActivity verify = start(BankInputPayMoneyActivity.class, started(BankInputPayMoneyActivity.class));
        // The verify screen names the account by the last four digits of the number typed.
        waitShows(verify, "尾号3456的账户");
        JsonObject card = first("bankCards", "acctId", "3301040160000123456");
        assertEquals("91330100MA2B3C4D5E", card.get("idNumber").getAsString());
        // A corporate account keeps the entered registration number as its idNumber.
        assertEquals("对公账户", card.get("cardType").getAsString());
    }

    // ------------------------------------------------------------------ W9 pickers and add a card

    @Test
    public void addCardWithCityBankAndBranchPickers() {
        logIn();
        removeCard();
        ChangeBankCardActivity form = start(ChangeBankCardActivity.class, null);
        click(form, R.id.layout_location);
        Intent cityIntent = started(ChangeBankCardLocationActivity.class);
        ChangeBankCardLocationActivity city = start(ChangeBankCardLocationActivity.class, cityIntent);
        pickRow((ListView) city.findViewById(R.id.listView), "杭州市");
        // The chosen city becomes the context for the bank and branch pickers.
        deliver(form, cityIntent, city);
        click(form, R.id.layout_bank);
        Intent bankIntent = started(ChangeBankCardYinhangActivity.class);
        ChangeBankCardYinhangActivity bank = start(ChangeBankCardYinhangActivity.class, bankIntent);
        pickRow((ListView) bank.findViewById(R.id.listView), "中国工商银行");
        deliver(form, bankIntent, bank);
        click(form, R.id.layout_zhihang);
        Intent branchIntent = started(ChangeBankCardZhihangActivity.class);
        // The branch picker receives the code of the city picked earlier.
        assertEquals("330100", branchIntent.getStringExtra("cityId"));
        ChangeBankCardZhihangActivity branch = start(ChangeBankCardZhihangActivity.class, branchIntent);
        type(branch, R.id.et_search, "滨江");
        pickRow((ListView) branch.findViewById(R.id.listView), "中国工商银行杭州滨江支行");
        deliver(form, branchIntent, branch);
        type(form, R.id.et_kahao, "6222021202001112223");
        // The card field groups digits in fours as they are typed; 19 digits end in a group of
        // three.
        assertEquals("6222 0212 0200 1112 223", ((TextView) form.findViewById(R.id.et_kahao)).getText().toString());
        click(form, R.id.submit);
        waitToast("添加成功");
        JsonObject card = first("bankCards", "acctId", "6222021202001112223");
        // The saved card holds the branch picked and the province of the chosen city.
        assertEquals("102331000022", card.get("branchId").getAsString());
        assertEquals("330000", card.get("provinceCode").getAsString());
    }

    // ------------------------------------------------------------------ W10 account password with lock

    @Test
    public void accountPasswordCheckCountsFailuresAndPasses() {
        logIn();
        ChangeBankcardPwsActivity a = start(ChangeBankcardPwsActivity.class, null);
        type(a, R.id.advance_input_pwd, "wrong1");
        click(a, R.id.submit);
        // One wrong password leaves four more tries, so the server allows five before locking.
        waitDialog("密码错误，您还可以输入4次");
        type(a, R.id.advance_input_pwd, "cg123456");
        click(a, R.id.submit);
        // The method reference works as the Callable<Boolean> that waitFor polls.
        assertTrue(AppDriver.waitFor(a::isFinishing));
        // RESULT_OK is the result set once the correct account password is accepted.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void lockedAccountIsToldToCallService() {
        logIn();
        // Five recorded failures on the logged-in user count as locked, so the dialog appears on
        // opening, without any submit.
        first("users", "uid", "1001").addProperty("pwdFailures", 5);
        start(ChangeBankcardPwsActivity.class, null);
        waitDialog("您的账号已经锁定，请联系客服解除锁定");
    }

    // ------------------------------------------------------------------ W11 real-name record

    @Test
    public void realNameRecordShowsTheDataAndOffersChangeWhileUnderReview() {
        logIn();
        RealNameInformationActivity a = start(RealNameInformationActivity.class,
                new Intent().putExtra("realNameStatus", 1).putExtra("authType", 1));
        // The ID number is shown masked, with only its first four and last four digits.
        waitShows(a, "3301**********1234");
        assertTrue(shows(a, "陈光") && shows(a, "13800001001") && shows(a, "认证中") && shows(a, "身份证"));
        clickTitleRight(a);
        Intent change = started(FillinRealNameInfoActivity.class);
        // The change action opens the real-name form with type 2.
        assertEquals(2, change.getIntExtra("type", 0));
    }

    // ------------------------------------------------------------------ W12 submit real name with a photo

    @Test
    public void submitCompanyRealNameWithAPickedPhoto() throws Exception {
        logIn();
        LifeCircleAuthenticationActivity choose = start(LifeCircleAuthenticationActivity.class, new Intent().putExtra("type", 1));
        click(choose, R.id.company_auth);
        Intent formIntent = started(FillinRealNameInfoActivity.class);
        // Choosing company verification passes authType 2, which makes the form ask for a business
        // licence.
        assertEquals(2, formIntent.getIntExtra("authType", 0));
        FillinRealNameInfoActivity form = start(FillinRealNameInfoActivity.class, formIntent);
        assertTrue(shows(form, "营业执照"));
        typeIn(form, R.id.nameInputItem, "晨光餐饮有限公司");
        typeIn(form, R.id.phoneInputItem, "13800001001");
        typeIn(form, R.id.shenfenInputItem, "91330100MA2B3C4D5E");
        clickTitleRight(form);
        // Submitting with no image is refused before any request is made.
        assertEquals("您还未上传图片", toast());

        click(form, R.id.addImageView);
        // The album choice in the photo dialog starts a picker for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        // getNextStartedActivityForResult removes the entry it returns, so the later call picks up
        // the crop request.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        File png = new File(AppDriver.app().getCacheDir(), "licence.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a small PNG to stand for the picked image.
            Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file URI makes the form start a crop for a result.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
        // The crop intent's output extra names the file the crop is expected to write, so the test
        // writes a JPEG there itself.
        Uri output = crop.getParcelableExtra("output");
        File cropped = new File(output.getPath());
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(318, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers the file's stream with the shadow content resolver, so the app can open the
        // output URI through its resolver.
        shadowOf(AppDriver.app().getContentResolver()).registerInputStream(output, new java.io.FileInputStream(cropped));
        // No result data is passed; the form reads the image from the output URI it chose.
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, null);
        ImageView photo = (ImageView) form.findViewById(R.id.addImageView);
        assertTrue(AppDriver.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable));

        clickTitleRight(form);
        waitToast("提交成功，请等待审核");
        JsonObject real = first("realNames", "companyId", "1");
        assertEquals("晨光餐饮有限公司", real.get("accountName").getAsString());
        // The submitted photo is stored on the server under the name saved in the real-name
        // record.
        assertNotNull(StandInServer.file(real.get("idcardphoto").getAsString()));
        assertEquals(1, company().get("realNameStatus").getAsInt());
        // Submitting puts the company under review (status 1) with company type 2.
        assertEquals(2, company().get("realNameStatusType").getAsInt());
    }

    // ------------------------------------------------------------------ M1 collect by scanner gun, M3 success and print

    static LifeCaptureActivity scanWithGun(Intent captureIntent, String code) {
        LifeCaptureActivity scan = start(LifeCaptureActivity.class, captureIntent);
        // This tap switches the capture screen to scanner-gun input, which reads into the hidden
        // bluetooth field.
        click(scan, R.id.layout_saomiao);
        EditText gun = (EditText) scan.findViewById(R.id.bluetooth);
        gun.setText(code);
        // The Enter key ends the code, as a scanner gun does, and triggers the charge.
        gun.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return scan;
    }

    @Test
    public void collectByScannerGunThenPrintTheReceipt() {
        logIn();
        // Registers the printer under the service name the app looks up; this PrintManager records
        // each line in PRINTED_LINES.
        shadowOf(AppDriver.app()).setSystemService("iboxpay_print", new PrintManager(AppDriver.app()));
        GetMoneyActivity keypad = start(GetMoneyActivity.class, new Intent().putExtra("flag", 7));
        // The keypad types into the focused field.
        keypad.findViewById(R.id.et_money).requestFocus();
        ((android.widget.GridView) keypad.findViewById(R.id.gridview_keyboard)).performItemClick(null, 5, 5);
        click(keypad, R.id.tv_zero);
        assertEquals("60", ((TextView) keypad.findViewById(R.id.et_money)).getText().toString());
        click(keypad, R.id.submit);
        Intent captureIntent = started(LifeCaptureActivity.class);
        // The amount travels to the capture screen as a string extra.
        assertEquals("60", captureIntent.getStringExtra("money"));
        scanWithGun(captureIntent, "134567890123456789");
        Intent doneIntent = started(GetMoneySuccessfully2.class);
        GetMoneySuccessfully2 done = start(GetMoneySuccessfully2.class, doneIntent);
        String orderNo = lastOrder().get("orderNo").getAsString();
        // Status 1 means the charge the scanned code created was paid.
        assertEquals(1, lastOrder().get("status").getAsInt());
        waitShows(done, "满50减5");
        // The 满50减5 discount takes 60.00 down to 55.00; the failure message lists the screen's
        // texts.
        assertTrue(shown(done).toString(), shows(done, "55.00") && shows(done, "60.00元"));
        // Printing runs asynchronously, so the test waits until the order number appears in the
        // printed lines.
        assertTrue(AppDriver.waitFor(() -> String.join("\n", PrintManager.PRINTED_LINES).contains(orderNo)));
        // Runs the success screen's delayed tasks due within 11 seconds before the continue button
        // is tapped.
        idle(11);
        click(done, R.id.payment_continue);
        // Continuing reopens the keypad with flag 7 kept.
        assertEquals(7, started(GetMoneyActivity.class).getIntExtra("flag", 0));
    }

    // ------------------------------------------------------------------ M6 customer's payment code

    /** The paths of the stand-in's calls, in order. */
    static List<String> paths() {
        // Lists each recorded call's path in the order the server received them.
        List<String> out = new ArrayList<>();
        for (Map<String, String> call : StandInServer.calls()) {
            out.add(call.get("_path"));
        }
        return out;
    }

    @Test
    public void alipayCodeIsChargedThenFoundByPolling() {
        logIn();
        Intent captureIntent = new Intent().putExtra("money", "30").putExtra("flag", 7).putExtra("isAilpay", true);
        // isAilpay true selects the other payment type for the same scan flow.
        LifeCaptureActivity scan = scanWithGun(captureIntent, "2812345678901234567");
        Intent done = started(GetMoneySuccessfully2.class);
        // 200 in the result extra marks a successful charge on the success screen.
        assertEquals(200, done.getIntExtra("result", 0));
        assertEquals(1, lastOrder().get("status").getAsInt());
        assertTrue(done.getStringExtra("json").contains(lastOrder().get("orderNo").getAsString()));
        // The charge is sent with type 3 here, and the order query uses type 2.
        assertEquals("3", paramOf("pay/wxPay", "type"));
        assertEquals("2", paramOf("pay/queryOrder", "type"));
        // The capture screen finishes once the result screen starts.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void wechatPaymentAwaitingThePasswordIsPolled() {
        logIn();
        // With isAilpay false, the charge goes out with type 1.
        Intent captureIntent = new Intent().putExtra("money", "1200").putExtra("flag", 7).putExtra("isAilpay", false);
        scanWithGun(captureIntent, "134567890123456789");
        Intent done = started(GetMoneySuccessfully2.class);
        assertEquals(200, done.getIntExtra("result", 0));
        assertEquals("1", paramOf("pay/wxPay", "type"));
        // A queryOrder call shows the app polled for the payment instead of taking the first reply
        // as final; the message lists every path called.
        assertTrue(paths().toString(), paths().contains("pay/queryOrder"));
    }

    static String paramOf(String path, String name) {
        // Returns the parameter from the first call on the path, unlike AppDriver.lastCall, which
        // keeps the last; null if the path was never called.
        for (Map<String, String> call : StandInServer.calls()) {
            if (path.equals(call.get("_path"))) {
                return call.get(name);
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ M2 payment QR

    @Test
    public void showPaymentQrAndFindThePaymentByPolling() throws Exception {
        logIn();
        // money2 is an amount outside the discount, shown separately on the success screen.
        Intent captureIntent = new Intent().putExtra("money", "30").putExtra("money2", "10").putExtra("flag", 7).putExtra("isAilpay", true);
        LifeCaptureActivity scan = start(LifeCaptureActivity.class, captureIntent);
        click(scan, R.id.camera_image_qcode);
        Intent qrIntent = started(ScanMoneyActivity.class);
        ScanMoneyActivity qr = start(ScanMoneyActivity.class, qrIntent);
        ImageView code = (ImageView) qr.findViewById(R.id.scan_money_imageview_qrcode);
        // The QR image is drawn once the order reply arrives.
        assertTrue(AppDriver.waitFor(() -> code.getDrawable() != null));
        assertTrue(shows(qr, "30"));
        JsonObject order = lastOrder();
        // Showing a payment QR creates an order with payType 2.
        assertEquals(2, order.get("payType").getAsInt());
        // The test plays the paying customer, calling the scan endpoint with the order number over
        // real HTTP; the order counts as paid once this returns 200.
        HttpURLConnection phone = (HttpURLConnection) new URL(StandInServer.baseUrl() + "pay/scan?order_sn=" + order.get("orderNo").getAsString()).openConnection();
        assertEquals(200, phone.getResponseCode());
        // Runs the screen's polling for 21 seconds of looper time, long enough for it to see the
        // payment.
        idle(21);
        Intent done = started(GetMoneySuccessfully2.class);
        // The saoma extra marks a result reached through the QR path.
        assertTrue(done.getBooleanExtra("saoma", false));
        assertTrue(done.getStringExtra("json").contains(order.get("orderNo").getAsString()));
        // Both the QR screen and the capture screen finish on success.
        assertTrue(qr.isFinishing() && scan.isFinishing());
        GetMoneySuccessfully2 success = start(GetMoneySuccessfully2.class, done);
        // The 10 passed as money2 reappears as the amount outside the discount.
        assertTrue(shown(success).toString(), shows(success, "不参与优惠金额") && shows(success, "10.00元"));
    }

    // ------------------------------------------------------------------ M4 failure and coupon results

    @Test
    public void failedScanShowsTheReasonAndRescans() {
        logIn();
        Intent captureIntent = new Intent().putExtra("money", "20").putExtra("flag", 7).putExtra("isAilpay", false);
        // This code is rejected by the charge, so the failure result screen is shown.
        scanWithGun(captureIntent, "9988776655");
        Intent failIntent = started(GetMoneySuccessfullyActivity.class);
        GetMoneySuccessfullyActivity fail = start(GetMoneySuccessfullyActivity.class, failIntent);
        assertTrue(shows(fail, "付款码无效，请让顾客刷新付款码后重新扫描") && shows(fail, "重新扫描"));
        click(fail, R.id.success_button_get);
        Intent again = started(LifeCaptureActivity.class);
        // Rescanning reopens capture with the original amount of 20.
        assertEquals("20", again.getStringExtra("money"));
    }

    @Test
    public void couponResultOffersToCollectTheRest() {
        // Built straight from extras, with no login: a coupon result with flag 2.
        GetMoneySuccessfullyActivity a = start(GetMoneySuccessfullyActivity.class, new Intent().putExtra("flag", 2).putExtra("result", 200)
                .putExtra("money", "38.00").putExtra("discount", "10.00").putExtra("totalMoney", "48.00"));
        assertTrue(shows(a, "抵金成功10.00 元") && shows(a, "应收38.00 元"));
        click(a, R.id.success_button_get);
        // The remainder, 48.00 minus the 10.00 coupon, is 38.00, and it goes to the collect screen
        // with flag 1.
        Intent collect = started(com.meltara.app.morning.activity.money.CaptureActivity.class);
        assertEquals(1, collect.getIntExtra("flag", 0));
        assertEquals("38.00", collect.getStringExtra("money"));
    }

    // ------------------------------------------------------------------ M5 own QR card

    @Test
    public void ownQrCardShowsNameAndImages() {
        logIn();
        // The user info is fetched directly, so the screen receives the same extras the app would
        // pass.
        org.json.JSONObject info = AppDriver.post("LifeCircle/User/getUserInfo").optJSONObject("data");
        QCodeActivity a = start(QCodeActivity.class, new Intent().putExtra("headerpicString", info.optString("headerpic"))
                .putExtra("qrcodeString", info.optString("qrcode")).putExtra("usernameString", info.optString("username")));
        assertTrue(shows(a, "chenguang"));
        ImageView qr = (ImageView) a.findViewById(R.id.img_qcode);
        // The QR image loads asynchronously, so the test waits until a bitmap is set.
        assertTrue(AppDriver.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable));
    }
}
