/*
 * Robolectric tests that drive the withdrawal and bank-card screens against a local server through
 * AppDriver, using helper steps from BankMoneyJobsTest and MemberJobsTest. Each test logs in,
 * starts one activity with its extras, types and clicks, then checks a toast, a dialog, the next
 * activity, a recorded request parameter or the server's stored data. The server is reset before
 * each test and recorded requests are dropped after it, so neither stored cards nor lastCall
 * results carry from one test to the next.
 */
package com.meltara.app.morning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.meltara.app.morning.activity.advance.AdvanceActivity;
import com.meltara.app.morning.activity.bank.AddPersonalBankCardActivity;
import com.meltara.app.morning.activity.bank.BankInputPayMoneyActivity;
import com.meltara.app.morning.activity.bank.ChangeBankCardActivity;
import com.meltara.app.morning.activity.bank.ChangeBankCardYinhangActivity;
import com.meltara.app.morning.standin.StandInServer;
import com.meltara.app.morning.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules and error paths the withdrawal and bank-card jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BankMoneyRulesTest {
    @Before
    public void server() {
        // Starting from reset data keeps the balance and card counts asserted below the same in
        // every test.
        AppDriver.freshServer();
    }

    @After
    public void dropRequests() {
        // Without this, lastCall in a later test could return a request made by an earlier one.
        AppDriver.dropRequests();
    }

    /** Amount checks toast in order, and the button stays usable after a rejected amount. */
    @Test
    public void withdrawAmountChecksKeepTheButtonUsable() {
        BankMoneyJobsTest.logIn();
        AdvanceActivity form = BankMoneyJobsTest.start(AdvanceActivity.class, null);
        // The form must have loaded the available balance before the over-limit check can compare
        // against it; 2000 is above 1280.50, which triggers the second toast.
        BankMoneyJobsTest.waitShows(form, "1280.50");
        AppDriver.type(form, R.id.advance_input_money, "5");
        BankMoneyJobsTest.click(form, R.id.advance_submit);
        assertEquals("每笔提现至少10.00元", BankMoneyJobsTest.toast());
        // The button staying clickable after a rejection is what lets the next two clicks reach
        // the checks again.
        assertTrue(form.findViewById(R.id.advance_submit).isClickable());
        AppDriver.type(form, R.id.advance_input_money, "2000");
        BankMoneyJobsTest.click(form, R.id.advance_submit);
        assertEquals("取出金额不能大于可提现金额", BankMoneyJobsTest.toast());
        // A lone "." has no digits, so it is reported as a missing amount rather than as one below
        // the minimum.
        AppDriver.type(form, R.id.advance_input_money, ".");
        BankMoneyJobsTest.click(form, R.id.advance_submit);
        assertEquals("请输入提现金额", BankMoneyJobsTest.toast());
    }

    /** A search typed after a load-more lists only its matches, from the first page. */
    @Test
    public void bankSearchAfterLoadMoreShowsOnlyTheMatches() {
        BankMoneyJobsTest.logIn();
        ChangeBankCardYinhangActivity picker = BankMoneyJobsTest.start(ChangeBankCardYinhangActivity.class, null);
        final XListView list = picker.findViewById(R.id.listView);
        assertTrue(AppDriver.waitFor(() -> BankMoneyJobsTest.rowOf(list, "中国工商银行") >= 0));
        // The second bank only appears once a later page has been appended to the first.
        MemberJobsTest.tapLoadMore(list);
        assertTrue(AppDriver.waitFor(() -> BankMoneyJobsTest.rowOf(list, "兴业银行") >= 0));
        AppDriver.type(picker, R.id.et_search, "招商");
        // Waiting for the first-page bank to disappear shows the search replaced the rows instead
        // of adding to them.
        assertTrue(AppDriver.waitFor(() -> BankMoneyJobsTest.rowOf(list, "中国工商银行") < 0));
        assertTrue(BankMoneyJobsTest.rowOf(list, "招商银行") >= 0);
        // The search request asks for page 1, so paging restarts instead of continuing from the
        // loaded-more page.
        assertEquals("1", AppDriver.lastCall("bank/unionPayBankList").get("pages"));
    }

    /** A card number the server cannot place asks to retype or pick the bank by hand. */
    @Test
    public void unknownCardOffersTheBankPicker() {
        BankMoneyJobsTest.logIn();
        // With the existing card removed, the add screen starts from a user who has no card.
        BankMoneyJobsTest.removeCard();
        AddPersonalBankCardActivity add = BankMoneyJobsTest.start(AddPersonalBankCardActivity.class, new Intent().putExtra("realName", "陈光"));
        AppDriver.type(add, R.id.cardNumberEditText, "6999001234567890");
        BankMoneyJobsTest.click(add, R.id.submitButton);
        // The positive button of the unrecognised-card dialog is the choice that opens the manual
        // bank picker.
        BankMoneyJobsTest.waitDialog("未能识别该卡所属银行").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BankMoneyJobsTest.started(ChangeBankCardYinhangActivity.class);
    }

    /** A wrong SMS code keeps the card waiting and says so. */
    @Test
    public void wrongBindingCodeIsRefused() {
        BankMoneyJobsTest.logIn();
        BankMoneyJobsTest.removeCard();
        // Posting the binding directly leaves a card waiting for its SMS code before the code
        // screen opens.
        AppDriver.post("bank/binding/bindCard", "bindType", "1", "superBankCode", "105100000017", "bankName", "中国建设银行",
                "acctId", "6217001234567890123", "mobilePhone", "13800001001");
        BankInputPayMoneyActivity code = BankMoneyJobsTest.start(BankInputPayMoneyActivity.class, new Intent().putExtra("shouldTiming", false));
        BankMoneyJobsTest.waitShows(code, "验证码已发送");
        AppDriver.type(code, R.id.codeEditText, "000000x");
        BankMoneyJobsTest.click(code, R.id.submitButton);
        BankMoneyJobsTest.waitDialog("验证码错误，请重新输入");
        // Status 0 after the refusal shows the card is still waiting and was not bound.
        assertEquals(0, BankMoneyJobsTest.first("bankCards", "acctId", "6217001234567890123").get("status").getAsInt());
    }

    /** The card-number length check counts digits, not the grouping spaces. */
    @Test
    public void shortCardNumberIsRefusedDespiteItsSpaces() {
        BankMoneyJobsTest.logIn();
        ChangeBankCardActivity form = BankMoneyJobsTest.start(ChangeBankCardActivity.class,
                new Intent().putExtra("cityName", "杭州市").putExtra("bankName", "中国工商银行").putExtra("branchName", "中国工商银行杭州滨江支行")
                        .putExtra("cityId", "330100").putExtra("bankId", "102100099996").putExtra("branchId", "102331000022").putExtra("provinceId", "330000"));
        // These are 13 digits; the length check counts only digits, so grouping spaces in the
        // field cannot push the number past the limit.
        AppDriver.type(form, R.id.et_kahao, "6222021202003");
        BankMoneyJobsTest.click(form, R.id.submit);
        assertEquals("请输入正确的银行卡号", BankMoneyJobsTest.toast());
        // Still one card, so the refused number was never sent on as a new card.
        assertEquals(1, StandInServer.data().getAsJsonArray("bankCards").size());
    }
}
