/*
 * Drives the account screens through their views under Robolectric and checks both what the
 * screens show and what StandInServer.data() records afterwards. Every test starts with
 * AppDriver.freshServer and ends with AppDriver.dropRequests, and all but the password-reset test
 * log in first with AppDriver.logIn. Asynchronous replies are awaited with AppDriver.waitFor
 * rather than assumed. The static helpers here, and those borrowed from StoreServiceJobsTest for
 * dialogs, toasts, child screens and activity results, carry the shared steps.
 */
package com.meltara.app.morning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.meltara.app.morning.activity.user.ChangePassword;
import com.meltara.app.morning.activity.user.ForgetPwdActivity;
import com.meltara.app.morning.activity.user.ForgetPwdInputCodeActivity;
import com.meltara.app.morning.activity.user.ForgetPwdInputUsernameActivity;
import com.meltara.app.morning.activity.user.LoadActivity;
import com.meltara.app.morning.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Account jobs (U): forgotten password by SMS code, changing the password, account info and
 * avatar, the service-fee refund, print, push and voice settings, the store payment QR, feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Before
    public void server() {
        // Runs before each test so every test starts from the same server data.
        AppDriver.freshServer();
    }

    @After
    public void dropRequests() {
        // Runs after each test, pass or fail.
        AppDriver.dropRequests();
    }

    /**
     * Scans the server's users array for the username; returns null when none matches, and a
     * matching user without smsCode makes get return null and the call fail.
     */
    static String smsCodeOf(String username) {
        for (com.google.gson.JsonElement e : StandInServer.data().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("username").getAsString().equals(username)) {
                return e.getAsJsonObject().get("smsCode").getAsString();
            }
        }
        return null;
    }

    /**
     * Sets the text directly, so no key events or editor actions fire.
     */
    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void resetAForgottenPasswordBySmsCodeThenLogInWithIt() {
        LoadActivity login = Robolectric.buildActivity(LoadActivity.class).setup().get();
        type(login, R.id.username, "chenguang");
        // The username typed on the login screen must reach the first reset screen, as the next
        // assertion checks.
        login.findViewById(R.id.forget_pwd).performClick();
        ForgetPwdInputUsernameActivity first = AppDriver.open(AppDriver.nextStarted());
        assertEquals("chenguang", ((EditText) first.findViewById(R.id.input_username_et)).getText().toString());
        first.findViewById(R.id.input_username_submit).performClick();
        Intent second = AppDriver.nextStarted();
        // The phone extra is expected masked, with the middle four digits hidden.
        assertEquals("138****1001", second.getStringExtra("phone"));
        ForgetPwdInputCodeActivity code = AppDriver.open(second);
        // A wrong code first: its error dialog must appear and be closed with the negative button
        // before the real code is tried.
        type(code, R.id.forget_pwd_getcode_et, "000000");
        code.findViewById(R.id.input_pwd_submit).performClick();
        StoreServiceJobsTest.press(StoreServiceJobsTest.dialog("验证码错误"), DialogInterface.BUTTON_NEGATIVE);
        // The real code is read from the server data instead of being fixed in the test.
        type(code, R.id.forget_pwd_getcode_et, smsCodeOf("chenguang"));
        code.findViewById(R.id.input_pwd_submit).performClick();
        ForgetPwdActivity reset = AppDriver.open(AppDriver.nextStarted());
        type(reset, R.id.input_pwd_et, "new12345");
        // A one-character mismatch between the two fields is caught on the screen with a toast.
        type(reset, R.id.input_repwd_et, "new1234");
        reset.findViewById(R.id.input_pwd_submit).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.input_repwd_et, "new12345");
        reset.findViewById(R.id.input_pwd_submit).performClick();
        // Success finishes the screen, and the login that follows proves the server stored the new
        // password.
        assertTrue(StoreServiceJobsTest.toastIs("密码重置成功，请重新登录"));
        assertTrue(reset.isFinishing());
        AppDriver.logIn("chenguang", "new12345");
    }

    @Test
    public void changeTheLoginPassword() {
        AppDriver.logIn("chenguang", "cg123456");
        ChangePassword a = Robolectric.buildActivity(ChangePassword.class).setup().get();
        type(a, R.id.old_password, "cg123456");
        // Five characters, under the six-character minimum, so the length toast comes first.
        type(a, R.id.new_password, "cg123");
        type(a, R.id.new_password2, "cg123");
        a.findViewById(R.id.change_password_submit).performClick();
        assertEquals("请输入6-20位的密码", ShadowToast.getTextOfLatestToast());
        // Valid new passwords with a wrong old one isolate the old-password error.
        type(a, R.id.old_password, "wrong999");
        type(a, R.id.new_password, "cg654321");
        type(a, R.id.new_password2, "cg654321");
        a.findViewById(R.id.change_password_submit).performClick();
        assertTrue(StoreServiceJobsTest.toastIs("旧密码错误"));
        // Only the old password is corrected; the new fields keep their earlier valid values.
        type(a, R.id.old_password, "cg123456");
        a.findViewById(R.id.change_password_submit).performClick();
        assertTrue(StoreServiceJobsTest.toastIs("密码修改成功"));
        assertTrue(a.isFinishing());
        // Logs in directly with the lower-case MD5 of the new password and expects result 200.
        assertEquals(200, AppDriver.post("LifeCircle/User/login", "username", "chenguang",
                "password", com.meltara.app.morning.util.MyUtil.getMD5("cg654321").toLowerCase()).optInt("result"));
    }

    // ------------------------------------------------------------------ U3-U8

    static com.google.gson.JsonObject user(String username) {
        // Returns the users entry whose username matches, found through StoreServiceJobsTest.find.
        return StoreServiceJobsTest.find("users", "username", username);
    }

    /** Album pick of a small PNG the test writes, answered to the screen that asked for it. */
    static void pickPhoto(android.app.Activity a, String name) throws Exception {
        // Takes item 1 of the latest alert dialog, then answers the waiting screen with RESULT_OK
        // and the file URI of a PNG written under the cache directory.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        StoreServiceJobsTest.answer(a, android.app.Activity.RESULT_OK, new Intent().setData(
                android.net.Uri.fromFile(StoreServiceJobsTest.png(new java.io.File(AppDriver.app().getCacheDir(), name)))));
    }

    /** The store list of the picker's first city. */
    static android.widget.ListView firstCityStores(android.app.Activity picker) {
        final android.widget.ListView outer = picker.findViewById(R.id.listview);
        // Waits until the outer list has a row past its headers, then returns the nested list
        // inside that first row.
        assertTrue(AppDriver.waitFor(() -> outer.getChildCount() > outer.getHeaderViewsCount()));
        return outer.getChildAt(outer.getHeaderViewsCount()).findViewById(R.id.listView);
    }

    @Test
    public void accountInfoChangeTheAvatarAndOpenThePersonalQr() throws Exception {
        AppDriver.logIn("chenguang", "cg123456");
        com.meltara.app.morning.util.SPUtils.put(AppDriver.app(), "selectLifeCicle", false);
        com.meltara.app.morning.activity.user.UserInformationActivity a =
                Robolectric.buildActivity(com.meltara.app.morning.activity.user.UserInformationActivity.class).setup().get();
        // The info screen must show the account's phone before its other texts are read.
        assertTrue(StoreServiceJobsTest.shows(a, "13800001001"));
        java.util.List<String> shown = AppDriver.texts(a.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("晨光小馆") && shown.contains("城东服务商") && shown.contains("长期")
                && shown.contains("boss@chenguang.example"));
        // the avatar: album pick, then UCrop hands back its output
        a.findViewById(R.id.img_head).performClick();
        pickPhoto(a, "face.png");
        // The crop request is taken from the shadow and answered with a second PNG as the crop's
        // output URI.
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(com.yalantis.ucrop.UCrop.REQUEST_CROP, crop.requestCode);
        android.net.Uri out = android.net.Uri.fromFile(StoreServiceJobsTest.png(new java.io.File(AppDriver.app().getCacheDir(), "face_crop.png")));
        shadowOf(a).receiveResult(crop.intent, android.app.Activity.RESULT_OK, new Intent().putExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI, out));
        assertTrue(StoreServiceJobsTest.toastIs("头像修改成功"));
        // The server stores the avatar under a key starting with the company folder, with
        // non-empty file bytes behind it.
        String key = user("chenguang").get("headerpic").getAsString();
        assertTrue(key.startsWith("company1/") && StandInServer.file(key).length > 0);
        // the personal QR screen gets what the info reply gave
        a.findViewById(R.id.erweima).performClick();
        Intent qr = AppDriver.nextStarted();
        assertEquals(com.meltara.app.morning.activity.money.QCodeActivity.class.getName(), qr.getComponent().getClassName());
        // Checks only the ending of the QR path.
        assertTrue(qr.getStringExtra("qrcodeString").endsWith("files/qr_company1.png"));
        assertEquals("chenguang", qr.getStringExtra("usernameString"));
    }

    @Test
    public void applyForTheServiceFeeRefundWithAContractPhoto() throws Exception {
        AppDriver.logIn("chenguang", "cg123456");
        com.meltara.app.morning.activity.user.UserInformationActivity info =
                Robolectric.buildActivity(com.meltara.app.morning.activity.user.UserInformationActivity.class).setup().get();
        // The fee amount and the not-applied status must both show before the refund screen opens.
        assertTrue(StoreServiceJobsTest.shows(info, "服务费:1000.00"));
        assertTrue(AppDriver.texts(info.getWindow().getDecorView()).contains("未申请"));
        com.meltara.app.morning.activity.user.MarginActivity a = StoreServiceJobsTest.child(info, R.id.margin);
        assertTrue(AppDriver.texts(a.getWindow().getDecorView()).toString().contains("2099-12-31"));
        a.findViewById(R.id.margin_submit).performClick();
        // Submitting without a contract photo is refused with a toast.
        assertEquals("请选择合同图片", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.add_margin_img_bt).performClick();
        pickPhoto(a, "contract.png");
        a.findViewById(R.id.margin_submit).performClick();
        // Submission completes asynchronously, so the test waits for the screen to finish.
        assertTrue(AppDriver.waitFor(a::isFinishing));
        StoreServiceJobsTest.back(info, a);
        // Back on the info screen the status reads as awaiting review, and a dialog must be
        // showing.
        assertTrue(StoreServiceJobsTest.shows(info, "等待审核"));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        com.google.gson.JsonObject fee = StandInServer.data().getAsJsonObject("serviceFees").getAsJsonObject("1");
        // Fee record 1 moves to status 1 and keeps a non-empty contract file.
        assertEquals(1, fee.get("status").getAsInt());
        assertTrue(StandInServer.file(fee.get("contractPic").getAsString()).length > 0);
    }

    @Test
    public void receiptPrintSettingsAreSaved() {
        AppDriver.logIn("chenguang", "cg123456");
        org.robolectric.android.controller.ActivityController<com.meltara.app.morning.activity.user.PrintActivity> c =
                Robolectric.buildActivity(com.meltara.app.morning.activity.user.PrintActivity.class).setup();
        com.meltara.app.morning.activity.user.PrintActivity a = c.get();
        StoreServiceJobsTest.typeIn(a, R.id.print_merchant_name, "晨光小馆人民路");
        a.findViewById(R.id.print_is_auto_img).performClick();
        a.findViewById(R.id.printMerchant).performClick();
        a.findViewById(R.id.printCustomer).performClick(); // the only copy left
        // Turning off the last copy must raise the at-least-one-copy dialog; the customer copy
        // stays on, as the saved true below shows.
        StoreServiceJobsTest.dialog("至少打印一联");
        a.findViewById(R.id.merchant_order_number).performClick();
        StoreServiceJobsTest.rightClick(a);
        // Pause and stop run the lifecycle of leaving the screen before the preferences are read.
        c.pause().stop();
        android.content.Context app = AppDriver.app();
        // Each default passed to get is the opposite of the expected value, so a missing key fails
        // the assertion.
        assertEquals("晨光小馆人民路", com.meltara.app.morning.util.SPUtils.get(app, "merchantName", ""));
        assertEquals(false, com.meltara.app.morning.util.SPUtils.get(app, "isAutoPrint", true));
        assertEquals(false, com.meltara.app.morning.util.SPUtils.get(app, "isPrintMerchant", true));
        assertEquals(true, com.meltara.app.morning.util.SPUtils.get(app, "isPrintCustomer", false));
        assertEquals(true, com.meltara.app.morning.util.SPUtils.get(app, "isMerchantOrderNumber", false));
    }

    @Test
    public void pushAndVoiceSettingsAndWhichStoresPush() {
        AppDriver.logIn("chenguang", "cg123456");
        com.meltara.app.morning.activity.user.UserSetActivity a =
                Robolectric.buildActivity(com.meltara.app.morning.activity.user.UserSetActivity.class).setup().get();
        // Waits in turn for the voice switch tag, the getPushStores call and the storesJson field
        // before checking the screen.
        assertTrue(AppDriver.waitFor(() -> a.findViewById(R.id.voice_push).getTag() != null));
        assertTrue(AppDriver.waitFor(() -> StandInServer.calls().stream().anyMatch(m -> "push/getPushStores".equals(m.get("_path")))));
        assertTrue(AppDriver.waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(a, "storesJson") != null));
        assertTrue(StoreServiceJobsTest.shows(a, "全部门店"));
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.push_rel).getVisibility());
        a.findViewById(R.id.voice_push).performClick();
        // The tap must set voicePush to 0 on the server while emsCnplPush stays 1.
        assertTrue(AppDriver.waitFor(() -> "0".equals(String.valueOf(user("chenguang").get("voicePush")))));
        assertEquals(1, AppDriver.post("push/getPushConfig").optJSONObject("data").optInt("emsCnplPush"));
        // the stores: untick 人民路店 in the picker
        com.meltara.app.morning.activity.life.LifePushStoreSelectActivity picker = StoreServiceJobsTest.child(a, R.id.push_stores);
        // A null view is enough for performItemClick; row 0 of the first city's list is the store
        // being unticked.
        firstCityStores(picker).performItemClick(null, 0, 0);
        StoreServiceJobsTest.rightClick(picker);
        assertTrue(StoreServiceJobsTest.toastIs("设置成功"));
        StoreServiceJobsTest.back(a, picker);
        // The setting screen must now show one store.
        assertTrue(StoreServiceJobsTest.shows(a, "1家"));
        // opened again later (past the reply cache's 3 s), the list reads the field the picker wrote
        final long later = System.currentTimeMillis() + 3100;
        // The return value is not asserted; the call only lets the clock pass the cache window.
        AppDriver.waitFor(() -> System.currentTimeMillis() > later);
        com.meltara.app.morning.activity.user.UserSetActivity again =
                Robolectric.buildActivity(com.meltara.app.morning.activity.user.UserSetActivity.class).setup().get();
        assertTrue(StoreServiceJobsTest.shows(again, "1家"));
        // the cached config comes first; the refreshed one (voice off) must land before the tap
        assertTrue(AppDriver.waitFor(() -> Integer.valueOf(R.drawable.icon_not_check).equals(again.findViewById(R.id.voice_push).getTag())));
        // the master switch turns both off
        again.findViewById(R.id.fukuan_switch).performClick();
        // The master switch writes emsCnplPush 0 and hides the push row.
        assertTrue(AppDriver.waitFor(() -> "0".equals(String.valueOf(user("chenguang").get("emsCnplPush")))));
        assertEquals(android.view.View.GONE, again.findViewById(R.id.push_rel).getVisibility());
    }

    @Test
    public void showSaveAndSwitchTheStorePaymentQr() {
        AppDriver.logIn("chenguang", "cg123456");
        com.meltara.app.morning.activity.user.StoreCodeActivity first =
                Robolectric.buildActivity(com.meltara.app.morning.activity.user.StoreCodeActivity.class).setup().get();
        // no store chosen yet: the owner picks one first
        assertTrue(first.isFinishing());
        // With no store chosen, the screen finishes and starts the store picker for a result.
        assertEquals(com.meltara.app.morning.activity.life.LifeStoreCodeSelect.class.getName(),
                shadowOf(first).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Writes the choice the picker would save, then opens a fresh screen.
        com.meltara.app.morning.util.SPUtils.put(AppDriver.app(), "storeCodeSelectId", "12");
        com.meltara.app.morning.util.SPUtils.put(AppDriver.app(), "storeCodeSelectName", "晨光小馆(解放路店)");
        com.meltara.app.morning.activity.user.StoreCodeActivity a =
                Robolectric.buildActivity(com.meltara.app.morning.activity.user.StoreCodeActivity.class).setup().get();
        android.widget.ImageView code = a.findViewById(R.id.store_code_img);
        // Waits for the QR image before checking the store name.
        assertTrue(AppDriver.waitFor(() -> code.getDrawable() != null));
        assertTrue(AppDriver.texts(a.getWindow().getDecorView()).contains("晨光小馆(解放路店)"));
        a.findViewById(R.id.save_store_code).performClick();
        StoreServiceJobsTest.dialog("已成功保存到相册");
        // The saved image is named after the store id under external storage.
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "YoudianImg/12.jpg").length() > 0);
        // switching: the picker saves the new store, then the code reloads
        a.findViewById(R.id.store_code_change).performClick();
        // Stands in for the picker: store the new id and name, then answer the pending request
        // with RESULT_OK.
        com.meltara.app.morning.util.SPUtils.put(AppDriver.app(), "storeCodeSelectId", "11");
        com.meltara.app.morning.util.SPUtils.put(AppDriver.app(), "storeCodeSelectName", "晨光小馆(人民路店)");
        StoreServiceJobsTest.answer(a, android.app.Activity.RESULT_OK, new Intent());
        assertTrue(StoreServiceJobsTest.shows(a, "晨光小馆(人民路店)"));
        // The last server call must carry the new store id.
        assertTrue(AppDriver.waitFor(() -> "11".equals(StandInServer.calls().get(StandInServer.calls().size() - 1).get("storeId"))));
    }

    @Test
    public void aCashiersPaymentQrIsTheirOwnStore() {
        AppDriver.logIn("xiaoli", "xl123456");
        com.meltara.app.morning.activity.user.StoreCodeActivity a =
                Robolectric.buildActivity(com.meltara.app.morning.activity.user.StoreCodeActivity.class).setup().get();
        assertTrue(StoreServiceJobsTest.shows(a, "晨光小馆(人民路店)"));
        // For the cashier account the screen fills in the store id itself, and the change button
        // is hidden.
        assertEquals("11", com.meltara.app.morning.util.SPUtils.get(AppDriver.app(), "storeCodeSelectId", ""));
        android.widget.ImageView code = a.findViewById(R.id.store_code_img);
        assertTrue(AppDriver.waitFor(() -> code.getDrawable() != null));
        assertEquals(android.view.View.GONE, a.findViewById(R.id.store_code_change).getVisibility());
    }

    @Test
    public void feedbackFromTheSettingsRowAndTheFeedbackChat() {
        AppDriver.logIn("chenguang", "cg123456");
        com.meltara.app.morning.activity.user.LifeCircleSuggestionActivity s =
                Robolectric.buildActivity(com.meltara.app.morning.activity.user.LifeCircleSuggestionActivity.class).setup().get();
        StoreServiceJobsTest.rightClick(s);
        // An empty submission is refused with a toast.
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        type(s, R.id.suggestion_content, "希望增加按月导出账单");
        StoreServiceJobsTest.rightClick(s);
        assertTrue(StoreServiceJobsTest.toastIs("提交成功，感谢您的反馈"));
        assertTrue(s.isFinishing());
        // The first stored feedback must carry the typed text and the account's uid.
        com.google.gson.JsonObject f = StandInServer.data().getAsJsonArray("feedbacks").get(0).getAsJsonObject();
        assertEquals("希望增加按月导出账单", f.get("content").getAsString());
        assertEquals("1001", f.get("uid").getAsString());

        // the feedback chat: a message is listed; the contact needs a phone or an e-mail
        com.meltara.app.morning.activity.user.SuggestionActivity chat =
                Robolectric.buildActivity(com.meltara.app.morning.activity.user.SuggestionActivity.class).setup().get();
        // The message is sent through the send editor action, not a button, and the field must be
        // empty afterwards.
        EditText input = chat.findViewById(R.id.feedback_context);
        input.setText("扫码枪偶尔无反应");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        android.widget.ListView replies = chat.findViewById(R.id.reply_listview);
        assertTrue(AppDriver.waitFor(() -> replies.getAdapter().getCount() == 1));
        // The single list item is a Reply whose content is the sent text.
        assertEquals("扫码枪偶尔无反应", ((com.umeng.fb.model.Reply) replies.getAdapter().getItem(0)).content);
        assertEquals("", input.getText().toString());
        chat.findViewById(R.id.userinfo_lin).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(R.id.reply_submit).performClick();
        // Submitting the contact dialog empty is refused with a toast.
        assertEquals("电话和邮箱至少需要填写一个", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.user_context)).setText("13800001001");
        d.findViewById(R.id.reply_submit).performClick();
        // The phone entered in the dialog must show up on the chat screen.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(chat.getWindow().getDecorView()).contains("13800001001")));
        // the contact dialog asks for the keyboard from its timer thread
        android.view.inputmethod.InputMethodManager keyboard = (android.view.inputmethod.InputMethodManager)
                chat.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // Awaited rather than asserted at once, since the keyboard request comes from another
        // thread.
        assertTrue(AppDriver.waitFor(() -> org.robolectric.Shadows.shadowOf(keyboard).isSoftInputVisible()));
    }
}
