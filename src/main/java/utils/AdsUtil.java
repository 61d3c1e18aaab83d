/*
 * Static helpers that read preferences through PreferenceHelper. applyTheme sets the app-wide
 * night mode. applyLanguage swaps the locale in the activity's resources. updateNotification
 * cancels and reschedules one daily AlarmManager broadcast to ReminderReceiver. The other helpers
 * look up resource ids by name and report premium status.
 */
package utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.Calendar;
import java.util.Locale;

import premium.PremiumStatus;

/**
 * Screen set-up (theme, language), the daily reminder and resource look-ups by name.
 */
public final class AdsUtil {

    /** Night mode from "selectedColor": 0 follows the system, 1 light, 2 dark. */
    public static void applyTheme(Activity activity) {
        int selectedColor = PreferenceHelper.getInt(activity, "selectedColor", 0);
        // Any stored value other than 1 or 2, including the default 0, follows the system.
        AppCompatDelegate.setDefaultNightMode(selectedColor == 1 ? AppCompatDelegate.MODE_NIGHT_NO
                : selectedColor == 2 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Applies the language stored in "whichLanguage" once the user has chosen one. */
    public static void applyLanguage(Activity activity) {
        // Until "isLanguageChanged" is true the system locale is left alone, and "en" is used only
        // when the language key is missing.
        if (!PreferenceHelper.getBoolean(activity, "isLanguageChanged", false)) return;
        Locale locale = new Locale(PreferenceHelper.getString(activity, "whichLanguage", "en"));
        Locale.setDefault(locale);
        Resources res = activity.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        // Changes only resources looked up after this call, so it has to run before the screen
        // inflates its layout.
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    /** Schedules the daily reminder at "notificationTime", or cancels it when "showNotification" is off. */
    public static void updateNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and target each time yield a matching PendingIntent, so cancel
        // removes any alarm set earlier.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, ReminderReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        // Missing means on: only a stored false leaves the alarm cancelled.
        if (!PreferenceHelper.getBoolean(context, "showNotification", true)) return;
        // Expects "H:mm" digits, as TimeClickListener stores them; "08:00" gives 8 and 0.
        String[] time = PreferenceHelper.getString(context, "notificationTime", "08:00").split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time already past today, or equal to now, moves to tomorrow: at 09:30 with "08:00",
        // the first alarm is tomorrow at 08:00.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_YEAR, 1);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static int getResourceId(Context context, String type, String name) {
        // Returns 0 when no resource of that type and name exists in the app's package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static boolean isPremiumUser(Context context) {
        // The result comes only from PremiumStatus.isPremium().
        return PremiumStatus.isPremium();
    }
}
