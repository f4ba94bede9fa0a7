/*
 * Robolectric tests of the service-fee row on the account screen. Each test resets the
 * StandInServer data, logs in through the login screen, edits the live fee record, then opens
 * UserInformationActivity. It checks whether the row is hidden, or whether tapping it opens
 * anything. After each test, in-flight requests are cancelled so no reply reaches the next test.
 */
package com.meltara.app.morning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.meltara.app.morning.activity.user.UserInformationActivity;
import com.meltara.app.morning.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Branches of the service-fee row on the account screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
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
     * Returns the live JsonObject inside the server data, so property changes made here alter what
     * the server sends next.
     */
    static JsonObject fee() {
        return StandInServer.data().getAsJsonObject("serviceFees").getAsJsonObject("1");
    }

    @Test
    public void pastTheRefundPeriodAnUnappliedFeeIsHiddenForGood() {
        // A date far in the past puts the unapplied fee outside the refund period; the wait below
        // passes once the record's isShow has become 0.
        fee().addProperty("time", "2020-01-01");
        UserInformationActivity a = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
        assertTrue(AppDriver.waitFor(() -> fee().get("isShow").getAsInt() == 0));
        assertEquals(android.view.View.GONE, a.findViewById(R.id.margin).getVisibility());
    }

    @Test
    public void aFeeWaitingForReviewShowsWithoutOpeningTheForm() {
        fee().addProperty("status", 1);
        UserInformationActivity a = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
        assertTrue(StoreServiceJobsTest.shows(a, " 等待审核 "));
        // Empties the queue of activities started for a result, so the check below only sees
        // starts caused by the tap.
        while (org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult() != null) {
            // the login's own start
        }
        a.findViewById(R.id.margin).performClick();
        // Null means tapping the waiting-for-review row started nothing, so no form was opened.
        assertEquals(null, org.robolectric.Shadows.shadowOf(a).peekNextStartedActivityForResult());
    }
}
