// Stand-in for LeanCloud's push SDK (com.avos.avoscloud), which no registry here serves and whose
// push service this machine cannot reach. This device's installation: an id generated once and
// kept in the app's preferences, and the values put on it, saved locally.
package com.avos.avoscloud;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AVInstallation {
    private static AVInstallation current;

    private final Map<String, Object> values = new HashMap<>();
    private final String installationId;

    private AVInstallation() {
        SharedPreferences prefs = prefs();
        String id = prefs.getString("installationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("installationId", id).apply();
        }
        installationId = id;
    }

    private static SharedPreferences prefs() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences("avoscloud_installation", Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
        }
        return current;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public String getInstallationId() {
        return installationId;
    }

    /**
     * Keeps the values and reports success on the main thread.
     */
    public void saveInBackground(final SaveCallback callback) {
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            editor.putString("value." + entry.getKey(), String.valueOf(entry.getValue()));
        }
        editor.apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }
}
