/*
 * Robolectric tests that click through SettingActivity's rows and dialogs and check what each
 * leaves behind: keys in the default SharedPreferences, alarms in ShadowAlarmManager, intents the
 * activity started, the app-wide night mode and locale, and the activity result. Every test builds
 * a fresh, resumed activity with start() and reads the same default preferences the activity
 * writes. Premium status, MyApplication.restartRequested, the "config." system properties, the
 * night mode and the default Locale are static or JVM-wide, so they outlive a single test. reset()
 * therefore puts all of them back after each test.
 */
package com.pelrebex.meditation.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;

import com.pelrebex.meditation.music.activity.*;
import com.pelrebex.meditation.music.activity.SettingActivity;
import com.zipoapps.premiumhelper.ui.splash.PHSplashActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

import config.RemoteSettings;
import premium.PremiumStatus;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Store page of this package: the share text must end with it, and the rate row must open it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.pelrebex.meditation.music";
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Captured when the test instance is made, before the test body runs, so reset() can restore
     * the default locale that the language test may change.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void reset() {
        PremiumStatus.setPremium(false);
        MyApplication.restartRequested = false;
        System.clearProperty("config.privacy_url");
        System.clearProperty("config.consent_required");
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        Locale.setDefault(locale);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are inflated and
     * their listeners set before any click.
     */
    private static SettingActivity start() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Gives the drawable resource id the image was set from, so a test can tell which state icon
     * or radio mark is showing.
     */
    private static int shownResId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void notificationToggleAndTimePickerRescheduleReminder() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        SettingActivity activity = start();
        // Notifications start enabled, since true is the default read, so clicking the icon turns
        // them off and must leave no reminder alarm.
        activity.notificationIcon.performClick();
        assertFalse(prefs.getBoolean("showNotification", true));
        assertEquals(R.drawable.ic_notification_off, shownResId(activity.notificationIcon));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // While notifications are off, tapping the time only shows this toast and opens no picker.
        activity.timeText.performClick();
        assertEquals(activity.getString(R.string.text_turn_on_notification), ShadowToast.getTextOfLatestToast());

        // Clicking the whole row toggles as well; turning notifications back on schedules exactly
        // one alarm.
        activity.notificationLayout.performClick();
        assertTrue(prefs.getBoolean("showNotification", false));
        assertEquals(1, alarms.getScheduledAlarms().size());
        activity.timeText.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(picker).getIs24HourView());
        // Picking 7:05 must be stored and shown zero-padded as 07:05.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", prefs.getString("notificationTime", null));
        assertEquals("07:05", activity.timeText.getText().toString());
        // The trigger time is compared as minute of day: 7 * 60 + 5 = 425.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(7 * 60 + 5, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        // getNextScheduledAlarm removed the alarm it returned, so an empty list proves that the
        // time change replaced the earlier alarm rather than adding a second one.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void rowsShareRateAndOpenConfiguredPages() {
        // Set before start() so the privacy row opens this address, while the terms row, left
        // unset, falls back to its key's default.
        System.setProperty("config.privacy_url", "http://127.0.0.1/privacy");
        SettingActivity activity = start();
        activity.shareLayout.performClick();
        // Share goes through a chooser, and the send intent itself travels in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
        activity.rateUsLayout.performClick();
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.privacyLayout.performClick();
        assertEquals("http://127.0.0.1/privacy", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.termsLayout.performClick();
        assertEquals(RemoteSettings.TERMS_URL.defaultValue, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.supportLayout.performClick();
        // Support is wrapped in a chooser too, and it holds a mailto intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void languageDialogMarksCurrentAndChoiceRestartsMain() {
        // commit() writes synchronously before the activity is created: French is stored as
        // chosen, and both first-load flags are false so the choice can be seen setting them back
        // to true.
        prefs.edit().putBoolean("isLanguageChanged", true).putString("whichLanguage", "fr")
                .putBoolean("isFirstLoad", false).putBoolean("isFirstLoadPremium", false).commit();
        SettingActivity activity = start();
        activity.languageLayout.performClick();
        // The dialog marks the stored language, French, as checked.
        assertEquals(R.drawable.ic_radio_button_checked, shownResId(activity.languageDialog.findViewById(R.id.imgFrench)));
        activity.languageDialog.findViewById(R.id.relGerman).performClick();
        assertEquals("de", prefs.getString("whichLanguage", null));
        assertTrue(prefs.getBoolean("isFirstLoad", false));
        assertTrue(prefs.getBoolean("isFirstLoadPremium", false));
        // Choosing a language restarts MainActivity with exactly these two flags, applies the
        // locale to the resources and finishes the settings screen.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void themeDialogMarksStoredThemeAndAppliesChoice() {
        SettingActivity activity = start();
        activity.themeLayout.performClick();
        // With no theme stored, the System option is marked.
        assertEquals(R.drawable.ic_radio_button_checked, shownResId(activity.themeDialog.findViewById(R.id.imgSystem)));
        activity.themeDialog.findViewById(R.id.relDark).performClick();
        // Choosing Dark stores 2 and sets the app-wide night mode, which reset() puts back.
        assertEquals(2, prefs.getInt("selectedColor", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void premiumStateDrivesSupportTitleRemoveAdsAndConsentRows() {
        // The controller is kept so that the same activity can be paused and resumed after the
        // premium state changes.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        assertEquals(activity.getString(R.string.contact_support_title), activity.supportTitle.getText().toString());
        assertEquals(View.GONE, activity.consentLayout.getVisibility());
        activity.removeAdsLayout.performClick();
        // Without premium, the remove-ads row shows the offer dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        PremiumStatus.setPremium(true);
        System.setProperty("config.consent_required", "true");
        // Pausing and resuming makes the activity show the new state: premium switches the support
        // title and hides remove-ads, and the property set to "true" shows the consent row.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.contact_vip_support_title), activity.supportTitle.getText().toString());
        assertEquals(View.GONE, activity.removeAdsLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.consentLayout.getVisibility());
        // Clears the recorded latest dialog, so the check below sees the consent dialog and not
        // the remove-ads offer still recorded from before.
        ShadowAlertDialog.reset();
        activity.consentLayout.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backReturnsOkOnlyWhenFlaggedAndMainRestartsThroughSplash() {
        SettingActivity plain = start();
        // Without the flag, the back arrow finishes with the default RESULT_CANCELED.
        plain.backNavigation.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(plain).getResultCode());
        assertTrue(plain.isFinishing());

        // Set before start(), so back returns RESULT_OK and clears the flag.
        MyApplication.restartRequested = true;
        SettingActivity flagged = start();
        flagged.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(flagged).getResultCode());
        assertFalse(MyApplication.restartRequested);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click starts SettingActivity for a result and records the request code that
        // receiveResult looks up by intent. The started intents are then cleared, so the next one
        // seen is the reaction to RESULT_OK: a restart through PHSplashActivity.
        main.settingsButton.performClick();
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(new Intent(main, SettingActivity.class), Activity.RESULT_OK, new Intent());
        assertEquals(PHSplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
