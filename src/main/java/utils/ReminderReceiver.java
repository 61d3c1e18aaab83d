/*
 * Runs when the reminder broadcast arrives, makes sure the notification channel exists, and posts
 * one notification that opens the app's launcher activity when tapped.
 */
package utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelrebex.meditation.music.R;

/**
 * Daily reminder alarm: posts a notification that opens the app.
 */
public final class ReminderReceiver extends BroadcastReceiver {
    /**
     * Both ids are fixed, so a new reminder replaces one still showing rather than stacking beside
     * it.
     */
    public static final String CHANNEL_ID = "daily_reminder";
    public static final int NOTIFICATION_ID = 102;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0 (API 26). Creating a channel again with an existing
        // id makes no duplicate, so this runs on every broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name_music), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent each time.
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent openApp = PendingIntent.getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notification once it is tapped.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.app_name_music))
                .setContentIntent(openApp)
                .setAutoCancel(true)
                .build());
    }
}
