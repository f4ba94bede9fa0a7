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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Account jobs (U): forgotten password by SMS code, changing the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Before
    public void server() {
        AppDriver.freshServer();
    }

    static String smsCodeOf(String username) {
        for (com.google.gson.JsonElement e : StandInServer.data().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("username").getAsString().equals(username)) {
                return e.getAsJsonObject().get("smsCode").getAsString();
            }
        }
        return null;
    }

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void resetAForgottenPasswordBySmsCodeThenLogInWithIt() {
        LoadActivity login = Robolectric.buildActivity(LoadActivity.class).setup().get();
        type(login, R.id.username, "chenguang");
        login.findViewById(R.id.forget_pwd).performClick();
        ForgetPwdInputUsernameActivity first = AppDriver.open(AppDriver.nextStarted());
        assertEquals("chenguang", ((EditText) first.findViewById(R.id.input_username_et)).getText().toString());
        first.findViewById(R.id.input_username_submit).performClick();
        Intent second = AppDriver.nextStarted();
        assertEquals("138****1001", second.getStringExtra("phone"));
        ForgetPwdInputCodeActivity code = AppDriver.open(second);
        type(code, R.id.forget_pwd_getcode_et, "000000");
        code.findViewById(R.id.input_pwd_submit).performClick();
        StoreServiceJobsTest.press(StoreServiceJobsTest.dialog("验证码错误"), DialogInterface.BUTTON_NEGATIVE);
        type(code, R.id.forget_pwd_getcode_et, smsCodeOf("chenguang"));
        code.findViewById(R.id.input_pwd_submit).performClick();
        ForgetPwdActivity reset = AppDriver.open(AppDriver.nextStarted());
        type(reset, R.id.input_pwd_et, "new12345");
        type(reset, R.id.input_repwd_et, "new1234");
        reset.findViewById(R.id.input_pwd_submit).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.input_repwd_et, "new12345");
        reset.findViewById(R.id.input_pwd_submit).performClick();
        assertTrue(StoreServiceJobsTest.toastIs("密码重置成功，请重新登录"));
        assertTrue(reset.isFinishing());
        StoreServiceJobsTest.logIn("chenguang", "new12345");
    }

    @Test
    public void changeTheLoginPassword() {
        StoreServiceJobsTest.logIn("chenguang", "cg123456");
        ChangePassword a = Robolectric.buildActivity(ChangePassword.class).setup().get();
        type(a, R.id.old_password, "cg123456");
        type(a, R.id.new_password, "cg123");
        type(a, R.id.new_password2, "cg123");
        a.findViewById(R.id.change_password_submit).performClick();
        assertEquals("请输入6-20位的密码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.old_password, "wrong999");
        type(a, R.id.new_password, "cg654321");
        type(a, R.id.new_password2, "cg654321");
        a.findViewById(R.id.change_password_submit).performClick();
        assertTrue(StoreServiceJobsTest.toastIs("旧密码错误"));
        type(a, R.id.old_password, "cg123456");
        a.findViewById(R.id.change_password_submit).performClick();
        assertTrue(StoreServiceJobsTest.toastIs("密码修改成功"));
        assertTrue(a.isFinishing());
        assertEquals(200, AppDriver.post("LifeCircle/User/login", "username", "chenguang",
                "password", com.meltara.app.morning.util.MyUtil.getMD5("cg654321").toLowerCase()).optInt("result"));
    }
}
