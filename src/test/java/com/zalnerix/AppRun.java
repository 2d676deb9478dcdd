package com.zalnerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zalnerix.global.AppSetting;
import com.zalnerix.model.UserInfoModel;
import com.zalnerix.ui.ac.LoginAc;
import com.zalnerix.ui.ac.MainAc;
import com.zalnerix.util.ui.MyToast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StandInServer;

/**
 * The host's part in runs and tests: the stand-in backend as the HTTP proxy, activities started
 * as Android would start them, and the main looper run while answers come in.
 */
public final class AppRun {
    private static StandInServer server;

    /** Starts the stand-in backend once per JVM and makes it the proxy. */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * What a new process starts with: nobody logged in, no toast shown before.
     */
    public static void reset() {
        server();
        AppSetting.userInfo = new UserInfoModel();
        MyToast.str = "";
        MyToast.resid = 0;
    }

    /** The requests the backend got for this path, oldest first. */
    public static List<StandInServer.Request> requests(String path) {
        List<StandInServer.Request> list = new ArrayList<>();
        synchronized (server().requests) {
            for (StandInServer.Request request : server().requests) {
                if (request.path.equals(path)) {
                    list.add(request);
                }
            }
        }
        return list;
    }

    /** Launches the app and logs in as the demo agent; returns the home screen. */
    public static MainAc login() {
        Activity splash = launchApp();
        idle(Duration.ofSeconds(3));
        LoginAc login = next(splash);
        ((EditText) login.findViewById(R.id.etName)).setText("demo");
        ((EditText) login.findViewById(R.id.etPassword)).setText("demo1234");
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's launcher activity, started as the home screen would. */
    public static Activity launchApp() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity the given one asked for last; null when it asked for none. */
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Runs the main looper, letting the given time pass on its clock. */
    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper for a moment of real time, for answers already on their way. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
