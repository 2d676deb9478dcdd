package com.zalnerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnerix.base.webview.WebViewDelegate;
import com.zalnerix.global.AppSetting;
import com.zalnerix.model.UserInfoModel;
import com.zalnerix.ui.ac.LoginAc;
import com.zalnerix.ui.ac.MainAc;
import com.zalnerix.util.ui.MyToast;
import com.avos.avoscloud.PushService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.StandInServer;

/**
 * The host's part in runs and tests: the stand-in backend as the HTTP proxy, activities started
 * as Android would start them, and the main looper run while answers come in.
 */
public final class AppRun {
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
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
     * What a new process starts with: nobody logged in, no toast shown before, and the backend as
     * its data file has it.
     */
    public static void reset() {
        try {
            server().reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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

    /** Launches the app and logs in (as the demo agent); returns the home screen. */
    public static MainAc login() {
        return login("demo", "demo1234");
    }

    public static MainAc login(String name, String password) {
        Activity splash = launchApp();
        idle(Duration.ofSeconds(3));
        LoginAc login = next(splash);
        ((EditText) login.findViewById(R.id.etName)).setText(name);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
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
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user comes back from child to parent: the child's result goes to parent when parent
     * started it for one (startedFor), then parent is resumed.
     */
    public static void back(Activity parent, Intent startedFor, Activity child) {
        if (startedFor != null) {
            shadowOf(parent).receiveResult(startedFor, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        }
        controllers.get(parent).pause().resume();
    }

    /** Puts the logged-in agent on the paid "pro" plan (the backend never grants it). */
    public static void makePro() {
        try {
            java.lang.reflect.Field plan = UserInfoModel.class.getDeclaredField("plan");
            plan.setAccessible(true);
            plan.set(AppSetting.userInfo, "pro");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page's side of the app's bridge: posts a message as the page's script would. */
    public static void post(Activity activity, String message) {
        WebView webView = activity.findViewById(R.id.webView);
        ((WebViewDelegate.JSBridge) shadowOf(webView).getJavascriptInterface("jsnative")).postMessage(message);
        idle(Duration.ofMillis(10));
    }

    /**
     * The user answers the permission dialog the activity asked for last, and the system hands
     * the answer back as it does on a device.
     */
    public static void answerPermission(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
    }

    /** The latest popup window shown. */
    public static PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    /** Taps the row at index of the list in the popup showing now. */
    public static void pick(int index) {
        RecyclerView options = popup().getContentView().findViewById(R.id.listView);
        waitUntil(() -> options.findViewHolderForAdapterPosition(index) != null);
        options.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    /** Fills in the text dialog showing now and presses its OK. */
    public static void enter(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText(text);
        dialog.findViewById(R.id.btnOK).performClick();
    }

    /** Presses a tile of the home grid and returns the screen it opens. */
    public static <T extends Activity> T tile(Activity main, int index) {
        ((GridView) main.findViewById(R.id.gv)).performItemClick(null, index, index);
        return next(main);
    }

    /**
     * A push with this payload arrives and the user taps its notification (the only one showing);
     * returns the activity the tap starts.
     */
    public static <T extends Activity> T tapPush(String payload) {
        PushService.deliver(app(), payload);
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        if (shown.size() != 1) {
            throw new AssertionError(shown.size() + " notifications showing");
        }
        try {
            shown.get(0).contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        manager.cancelAll();
        return start(shadowOf(app()).getNextStartedActivity());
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

    /**
     * Runs the main looper for a moment of real time, for answers already on their way; its clock
     * goes on meanwhile.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            idle(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds (answers arrive on other threads); its clock
     * goes on meanwhile.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle(Duration.ofMillis(10));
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
