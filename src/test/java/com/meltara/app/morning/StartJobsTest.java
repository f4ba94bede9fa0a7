package com.meltara.app.morning;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.meltara.app.morning.activity.IntroductionActivity;
import com.meltara.app.morning.activity.WelcomeActivity;
import com.meltara.app.morning.activity.user.LoadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    @Before
    public void server() {
        AppDriver.freshServer();
    }

    @Test
    public void firstLaunchGoesThroughIntroductionToLogin() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent intro = AppDriver.nextStarted();
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        IntroductionActivity activity = AppDriver.open(intro);
        activity.findViewById(R.id.submit).performClick();
        assertEquals(LoadActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }
}
