package com.meltara.app.morning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meltara.app.morning.activity.user.LoadActivity;
import com.meltara.app.morning.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test-side helper shared by the tests and the start command: starts the stand-in server once
 * (which points Config at it before Config loads), and drives the app's main looper until what a
 * job waits for has happened.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts the stand-in server if needed and reloads its data. */
    public static void freshServer() {
        StandInServer.startOnce();
        StandInServer.reset();
    }

    /**
     * Cancels the app's Volley requests and runs the main looper until none is in flight, so no
     * reply of this test is delivered after it ends. Tests call it after each test.
     */
    public static void dropRequests() {
        try {
            final com.android.volley.RequestQueue queue = ((MorningApplication) app()).getRequestQueue();
            java.lang.reflect.Field field = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
            field.setAccessible(true);
            final java.util.Set<?> current = (java.util.Set<?>) field.get(queue);
            waitFor(() -> {
                queue.cancelAll(request -> true);
                synchronized (current) {
                    return current.isEmpty();
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, including delayed tasks, until the condition holds (10 s at most). A
     * condition that throws has not held yet; if it still throws at the end, that is the failure.
     */
    public static boolean waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                last = null;
            } catch (Exception e) {
                last = e;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (last != null) {
            throw new AssertionError(last);
        }
        return false;
    }

    /** Waits for the app to start an activity and returns its intent. */
    public static Intent nextStarted() {
        final Application app = app();
        if (!waitFor(() -> shadowOf(app).peekNextStartedActivity() != null)) {
            throw new AssertionError("no activity was started");
        }
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Launches the start screen with the intent and returns the first screen it starts; waits until
     * its routing thread has ended, so that thread touches nothing after the test.
     */
    public static Intent welcome(Intent intent) {
        Activity welcome = Robolectric.buildActivity(com.meltara.app.morning.activity.WelcomeActivity.class, intent).setup().get();
        try {
            java.lang.reflect.Field field = welcome.getClass().getDeclaredField("thread1");
            field.setAccessible(true);
            final Thread routing = (Thread) field.get(welcome);
            waitFor(() -> !routing.isAlive());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return nextStarted();
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts a form to the stand-in server as the app would, with the saved token; returns the reply. */
    public static org.json.JSONObject post(String path, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder("access_token=" + com.meltara.app.morning.util.SPUtils.get(app(), "access_token", ""));
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                body.append('&').append(keyValues[i]).append('=').append(java.net.URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StandInServer.startOnce() + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes("UTF-8"));
            try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return new org.json.JSONObject(in.next());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of every shown TextView under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            out.add("[" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Types the account into the login screen and taps 登录. */
    public static LoadActivity submitLogIn(String username, String password) {
        LoadActivity login = Robolectric.buildActivity(LoadActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.submit).performClick();
        return login;
    }

    /** Logs in through the login screen, as a person would, and takes the home screen's start. */
    public static void logIn(String username, String password) {
        submitLogIn(username, password);
        nextStarted();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The window of the activity, for texts() and lookups. */
    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    public static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The stand-in's (only) company, live. */
    public static JsonObject company() {
        return StandInServer.data().getAsJsonArray("companies").get(0).getAsJsonObject();
    }

    /** The params of the last call the stand-in received on the path, or null. */
    public static java.util.Map<String, String> lastCall(String path) {
        java.util.Map<String, String> last = null;
        for (java.util.Map<String, String> c : StandInServer.calls()) {
            if (c.get("_path").equals(path)) {
                last = c;
            }
        }
        return last;
    }
}
