/*
 * Walks the member recharge-bonus, consumption-cashback and card-template forms through their
 * submit checks one rule at a time. Each step fills one more field, taps submit and reads the
 * toast that tap raised. The test then confirms that no add request went out while any check
 * failed. Only when every check passes does it read back the parameters the form posted. server()
 * gives each test a fresh server and a logged-in session before it runs. The form helpers (start,
 * type, typeItem, tiers, pickStores, calls) are shared with MemberJobsTest, and lastCall returns
 * the parameters of the latest request to a path.
 */
package com.meltara.app.morning;

import static com.meltara.app.morning.MemberJobsTest.calls;
import static com.meltara.app.morning.AppDriver.lastCall;
import static com.meltara.app.morning.MemberJobsTest.pickStores;
import static com.meltara.app.morning.MemberJobsTest.start;
import static com.meltara.app.morning.MemberJobsTest.tiers;
import static com.meltara.app.morning.MemberJobsTest.type;
import static com.meltara.app.morning.MemberJobsTest.typeItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meltara.app.morning.activity.member.MemberConsumeActivity;
import com.meltara.app.morning.activity.member.MemberRechargeActivity;
import com.meltara.app.morning.activity.member.MemberTemplateActivity;
import com.meltara.app.morning.view.LeftRightItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The checks the member-activity and card-template forms make before they post, in their order. */
@RunWith(RobolectricTestRunner.class)
public class MemberRulesTest {
    /**
     * Runs before every test so each form starts from the same served data and an active login.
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
     * Taps the view with the given id and returns the text of the latest toast shown so far, which
     * is the message the form's check raised for that tap.
     */
    static String submit(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rechargeBonusChecksNameTiersTimesAndStores() {
        MemberRechargeActivity a = start(MemberRechargeActivity.class);
        // With every field empty, the name is the first rule checked, so its message comes first.
        assertEquals("活动名称不能为空", submit(a, R.id.member_activity_submit));
        typeItem(a, R.id.member_activity_name, "充值送");
        // Three decimals are rejected as they are typed. The field keeps "100.456" cut to two
        // places, "100.45", which is the first tier amount posted later.
        type(a, R.id.member_recharge_amount, "100.456");
        assertEquals("最多只能输入两位小数", ShadowToast.getTextOfLatestToast());
        assertEquals("100.45", ((EditText) a.findViewById(R.id.member_recharge_amount)).getText().toString());
        type(a, R.id.member_recharge_send, "10");
        // The third tap hits the limit of three tiers: it only toasts, and tiers() stays at 3.
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.add_recharge_item).performClick();
        }
        assertEquals("最多添加3组活动", ShadowToast.getTextOfLatestToast());
        assertEquals(3, tiers(a, R.id.add_charge_contain));
        ViewGroup contain = a.findViewById(R.id.add_charge_contain);
        // The container's children are addressed by index. Tapping delete_content under child 6
        // drops the count from 3 to 2, and child 5 then holds the amount and send fields of the
        // tier the test keeps.
        contain.getChildAt(6).findViewById(R.id.delete_content).performClick();
        assertEquals(2, tiers(a, R.id.add_charge_contain));
        ((EditText) contain.getChildAt(5).findViewById(R.id.member_recharge_amount)).setText("300");
        // The second tier now has an amount but no send value, so the content rule fails before
        // the time rules are checked.
        assertEquals("活动内容不能为空", submit(a, R.id.member_activity_submit));
        ((EditText) contain.getChildAt(5).findViewById(R.id.member_recharge_send)).setText("30");
        assertEquals("开始时间不能为空", submit(a, R.id.member_activity_submit));
        // Choosing "forever" hides the end-time field and clears the start-time rule, so the next
        // failing check is the store list.
        a.findViewById(R.id.member_activity_forever_img).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.member_activity_endtime).getVisibility());
        assertEquals("门店不能为空", submit(a, R.id.member_activity_submit));
        // None of the failed taps above may have reached the server.
        assertEquals(0, calls("lifecricleMember/addMemberActivity"));
        pickStores(a, "12");
        a.findViewById(R.id.member_activity_submit).performClick();
        // The request runs off the main thread, so the test waits until exactly one add call has
        // been recorded.
        assertTrue(AppDriver.waitFor(() -> calls("lifecricleMember/addMemberActivity") == 1));
        java.util.Map<String, String> sent = lastCall("lifecricleMember/addMemberActivity");
        // Tier values are joined with commas in tier order: amounts 100.45 and 300, bonuses 10 and
        // 30.
        assertEquals("100.45,300", sent.get("rechargeMoney"));
        assertEquals("10,30", sent.get("returnMoney"));
        assertEquals("0", sent.get("isNotice"));
        // With "forever" chosen, no start time is sent at all, rather than an empty one.
        assertFalse(sent.containsKey("startTime"));
    }

    @Test
    public void oneTierCashbackChecksContentAndTheLimitCount() {
        MemberConsumeActivity a = start(MemberConsumeActivity.class);
        // An amount with no return value fails the content rule, which this form checks before
        // anything else it shows here.
        typeItem(a, R.id.member_activity_name, "每满返");
        type(a, R.id.member_consume_amount, "50");
        assertEquals("请输入活动内容", submit(a, R.id.member_activity_submit));
        type(a, R.id.member_consume_return, "5");
        a.findViewById(R.id.member_activity_hint_forever).performClick();
        pickStores(a, "11");
        // The first tap turns on the return-count limit and leaves its count empty, so the count
        // rule is what fails.
        a.findViewById(R.id.member_activity_isbackconu_et).performClick();
        assertEquals("消费返现次数不能为空", submit(a, R.id.member_activity_submit));
        assertEquals(0, calls("lifecricleMember/addMemberActivity"));
        // The second tap turns the limit off again and hides its row, so submit goes through.
        a.findViewById(R.id.member_activity_isbackconu_et).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.member_activity_backconu).getVisibility());
        a.findViewById(R.id.member_activity_submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
        java.util.Map<String, String> sent = lastCall("lifecricleMember/addMemberActivity");
        // These values are what the form posts for this one-tier cashback with the limit switched
        // off: returnMode "2", counts "0" and returnCash "0".
        assertEquals("2", sent.get("returnMode"));
        assertEquals("0", sent.get("counts"));
        assertEquals("0", sent.get("returnCash"));
    }

    @Test
    public void templateChecksNamePhoneAndUsage() {
        final MemberTemplateActivity a = start(MemberTemplateActivity.class);
        final LeftRightItem name = a.findViewById(R.id.member_template_name);
        // The name item fills from the template fetched on start, so the test waits for that
        // before overwriting it; otherwise a late reply could undo the edits.
        assertTrue(AppDriver.waitFor(() -> !name.getValueText().isEmpty()));
        name.getValueTv().setText("");
        assertEquals("会员卡名称不能为空！", submit(a, R.id.submitButton));
        // Ten characters twice plus one more makes 21, one over the 20-character limit.
        name.getValueTv().setText("一二三四五六七八九十一二三四五六七八九十一");
        assertEquals("会员卡名称最多20个字！", submit(a, R.id.submitButton));
        name.getValueTv().setText("会员卡");
        // An empty value clears the phone item so its rule is the next to fail.
        typeItem(a, R.id.member_template_phone, "");
        assertEquals("客服电话不能为空！", submit(a, R.id.submitButton));
        typeItem(a, R.id.member_template_phone, "4008206688");
        type(a, R.id.member_template_instruction, "");
        assertEquals("使用说明不能为空！", submit(a, R.id.submitButton));
        // No template save is sent while a required field is invalid.
        assertEquals(0, calls("LifeCircle/member/setTemplate"));
    }
}
