package com.meltara.app.morning;

import android.app.Activity;
import android.content.Intent;

import com.meltara.app.morning.activity.IntroductionActivity;
import com.meltara.app.morning.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the stand-in server, launches the app from its launcher
 * activity under Robolectric, follows the screens it opens (tapping through the introduction as a
 * person would) and prints the screen it lands on: its class and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        AppDriver.freshServer();
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (int hops = 0; hops < 5; hops++) {
            if (screen instanceof IntroductionActivity) {
                screen.findViewById(R.id.submit).performClick();
            }
            final Activity current = screen;
            if (!AppDriver.waitFor(() -> current.isFinishing()
                    || org.robolectric.Shadows.shadowOf(AppDriver.app()).peekNextStartedActivity() != null)) {
                break;
            }
            Intent next = org.robolectric.Shadows.shadowOf(AppDriver.app()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            screen = AppDriver.open(next);
        }
        System.out.println("Landed on " + screen.getClass().getName());
        for (String text : AppDriver.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
