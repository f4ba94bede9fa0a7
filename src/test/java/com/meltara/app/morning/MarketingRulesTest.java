/*
 * Covers error branches of the marketing screens, reusing the helpers of MarketingJobsTest and
 * CashierBillJobsTest against a server reset before each test. Tests change server data mid-run to
 * force refusals, then check toasts, form state and the recorded requests to see what the app sent
 * and what the server kept.
 */
package com.meltara.app.morning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meltara.app.morning.activity.discount.ReleaseDiscountActivity;
import com.meltara.app.morning.activity.life.AddPushActivity;
import com.meltara.app.morning.activity.life.LifeSelectShop2Activity;
import com.meltara.app.morning.activity.life.LifeSelectShopCompassActivity;
import com.meltara.app.morning.activity.life.NoticeActivity;
import com.meltara.app.morning.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

/** Marketing error paths and branches: refused loads, server-side checks, a push without a picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MarketingRulesTest {
    @Before
    public void server() {
        AppDriver.freshServer();
    }

    @After
    public void dropRequests() {
        AppDriver.dropRequests();
    }

    /**
     * "page" parameter of each request to the path, in the order the requests were recorded; a
     * request without that parameter adds null.
     */
    static List<String> pagesAsked(String path) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> c : StandInServer.calls()) {
            if (c.get("_path").equals(path)) {
                out.add(c.get("page"));
            }
        }
        return out;
    }

    @Test
    public void refusedNoticePageIsAskedAgainNotSkipped() {
        MarketingJobsTest.owner();
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        CashierBillJobsTest.waitText(notices, "五一期间正常营业，欢迎光临");
        // The owner loses the right meanwhile: the next page is refused.
        JsonObject owner = StandInServer.data().getAsJsonArray("users").get(0).getAsJsonObject();
        owner.addProperty("role_id", 5);
        owner.addProperty("role_type", 2);
        ((View) CashierBillJobsTest.find(AppDriver.root(notices), "查看更多").getParent()).performClick();
        CashierBillJobsTest.waitToast("您没有管理公告的权限");
        // The footer is ready again and asks for the same page.
        owner.addProperty("role_id", 0);
        owner.addProperty("role_type", 1);
        TextView more = CashierBillJobsTest.find(AppDriver.root(notices), "查看更多");
        // The footer must show its label again after the refusal, or it could not be tapped.
        assertTrue(AppDriver.texts(AppDriver.root(notices)).toString(), more != null);
        ((View) more.getParent()).performClick();
        assertTrue(AppDriver.waitFor(() -> pagesAsked("notice/list").size() == 3));
        assertEquals("[1, 2, 2]", pagesAsked("notice/list").toString());
    }

    @Test
    public void discountOutOfRangeIsRefusedAndTheFormStays() {
        MarketingJobsTest.owner();
        ReleaseDiscountActivity form = Robolectric.buildActivity(ReleaseDiscountActivity.class).setup().get();
        MarketingJobsTest.discountRow(form, 0).findViewById(R.id.release_the_discount_item_msg).performClick();
        // Picker row 1 is store 12, which the recorded request must carry.
        MarketingJobsTest.pickStores(form, LifeSelectShopCompassActivity.class, 1);
        ((EditText) MarketingJobsTest.discountRow(form, 1).findViewById(R.id.release_the_discount_item_msg_et)).setText("12");
        MarketingJobsTest.discountRow(form, 6).findViewById(R.id.release_the_discount_item_msg).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) ((ViewGroup) d.findViewById(R.id.whellView_lin)).getChildAt(0)).setCurrentItem(1);
        d.findViewById(R.id.dialog_time_right).performClick();
        int before = StandInServer.data().getAsJsonArray("discounts").size();
        form.findViewById(R.id.discount_submit).performClick();
        CashierBillJobsTest.waitToast("折扣须大于0且小于10");
        assertFalse(form.isFinishing());
        assertEquals("12", MarketingJobsTest.lastCall("admin/addLifeCircleDiscount").get("storeIds"));
        assertEquals(before, StandInServer.data().getAsJsonArray("discounts").size());
    }

    @Test
    public void pastedPushTextOverTheLimitIsCutTo80() {
        MarketingJobsTest.owner();
        AddPushActivity add = Robolectric.buildActivity(AddPushActivity.class).setup().get();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 90; i++) {
            text.append('折');
        }
        AppDriver.type(add, R.id.contentEditText, text.toString());
        assertEquals(80, ((EditText) add.findViewById(R.id.contentEditText)).length());
        assertEquals("字数超过限制", ShadowToast.getTextOfLatestToast());
        assertEquals("0", ((TextView) add.findViewById(R.id.numberTextView)).getText().toString());
    }

    @Test
    public void pushWithoutPictureIsConfirmedThenSentAsText() {
        MarketingJobsTest.owner();
        AddPushActivity add = Robolectric.buildActivity(AddPushActivity.class).setup().get();
        View submit = add.findViewById(R.id.submitTextView);
        AppDriver.type(add, R.id.contentEditText, "今晚八点后全场9折");
        submit.performClick();
        assertEquals("还未选择门店", ShadowToast.getTextOfLatestToast());
        ((View) add.findViewById(R.id.nameTextView).getParent()).performClick();
        android.content.Intent pick = AppDriver.nextStarted();
        LifeSelectShop2Activity picker = AppDriver.open(pick);
        final android.widget.ListView outer = picker.findViewById(R.id.listview);
        assertTrue(AppDriver.waitFor(() -> outer.getChildCount() > outer.getHeaderViewsCount()));
        ((android.widget.ListView) outer.getChildAt(outer.getHeaderViewsCount()).findViewById(R.id.listView)).performItemClick(null, 1, 0);
        shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        submit.performClick();
        assertEquals("您还未上传图片，不上传图片将以单文字方式推送",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The positive button accepts sending as text only, which submits the push.
        CashierBillJobsTest.alertButton(DialogInterface.BUTTON_POSITIVE);
        CashierBillJobsTest.waitToast("提交成功，审核通过后即可推送");
        assertTrue(add.isFinishing());
        JsonObject m = MarketingJobsTest.newest("messages");
        assertEquals("", m.get("pic").getAsString());
        assertEquals("[12]", m.get("storeIds").toString());
    }
}
