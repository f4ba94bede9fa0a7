package com.meltara.app.morning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.meltara.app.morning.activity.life.HomeRedMoneyActivity;
import com.meltara.app.morning.activity.life.LaKeShenQiActivity;
import com.meltara.app.morning.activity.life.LifeEvaluateListActivity;
import com.meltara.app.morning.activity.life.LifeEvaluateManager;
import com.meltara.app.morning.activity.life.PushActivity;
import com.meltara.app.morning.activity.user.LoadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Marketing: menus, pushes, red packets, notices, discounts and reviews. */
@RunWith(RobolectricTestRunner.class)
public class MarketingJobsTest {
    @Before
    public void server() {
        AppDriver.freshServer();
    }

    static void owner() {
        LoadActivity login = Robolectric.buildActivity(LoadActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("chenguang");
        ((EditText) login.findViewById(R.id.password)).setText("cg123456");
        login.findViewById(R.id.submit).performClick();
        AppDriver.nextStarted();
    }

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
        org.json.JSONObject info = AppDriver.post("comment/info");
        assertEquals(info.getString("myCommentCount") + "条", count.getText().toString());
        assertEquals("超过" + info.getString("commentRank") + "商户",
                ((TextView) summary.findViewById(R.id.life_evaluate_manager_power)).getText().toString());
        summary.findViewById(R.id.life_evaluate_manager_detail).performClick();
        assertEquals(LifeEvaluateListActivity.class.getName(), started());
    }
}
