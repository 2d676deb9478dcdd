// Stand-in for LeanCloud's push service (com.avos.avoscloud), whose push server, which sends to
// devices, cannot be had here. It keeps the activity the app registers for tapped pushes, and
// deliver() does the push server's part on this device: it posts the payload as a notification
// whose tap starts that activity with the payload under "com.avos.avoscloud.Data".
package com.avos.avoscloud;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PushService {
    private static Class<? extends Activity> callback;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> activity) {
        callback = activity;
    }

    /** Posts a push with this payload (its JSON text), as the push server's message does. */
    public static void deliver(Context context, String payload) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, callback).putExtra("com.avos.avoscloud.Data", payload)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = (int) System.currentTimeMillis();
        PendingIntent tap = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "push");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(payload)
                .setContentIntent(tap)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
