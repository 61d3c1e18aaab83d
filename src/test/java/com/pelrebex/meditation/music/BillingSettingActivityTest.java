/*
 * Robolectric tests of SettingActivity, each on a fresh activity from setUp. They cover the
 * notification toggle and time picker, the rows that start outside screens, the theme and language
 * dialogs, the purchase bottom sheet with back handling, and the billing callbacks that choose
 * which toast appears. Billing objects are built from JSON and the callbacks are called directly,
 * so the billing client never connects. The static purchase flag, default locale and night mode
 * are reset after each test because they outlive the activity.
 */
package com.pelrebex.meditation.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.pelrebex.meditation.music.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import listeners.BillingSetupCallback;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class BillingSettingActivityTest {

    private SettingActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        MyApplication.purchaseAcknowledged = false;
        Locale.setDefault(Locale.US);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Builds a result that carries only a response code, which is all the callbacks under test
     * read here.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Reads back the resource id the ImageView's drawable was created from, so icon state is
     * checked by resource rather than by pixels.
     */
    private static int resId(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * The shadow records alarms set through AlarmManager, so peekNextScheduledAlarm shows whether
     * a reminder is scheduled.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE));
    }

    private void idle() {
        // Advancing 2 s lets posted work, such as bottom-sheet state changes, finish before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void notificationToggleAndTimePickerStoreAndReschedule() {
        // The stored default is on, so the first click turns notifications off: the flag becomes
        // false, the icon switches, and no alarm remains.
        activity.icon.performClick();
        assertFalse(PreferenceHelper.getBoolean(activity, "showNotification", true));
        assertEquals(R.drawable.ic_notification_off, resId(activity.icon));
        assertNull(alarms().peekNextScheduledAlarm());
        // With notifications off, the time row shows a toast instead of the picker.
        activity.time.performClick();
        assertEquals(activity.getString(R.string.text_turn_on_notification), ShadowToast.getTextOfLatestToast());

        // A click on the whole row turns notifications back on, as the icon click did.
        activity.notificationLayout.performClick();
        assertEquals(R.drawable.ic_notification_on, resId(activity.icon));
        activity.time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowTimePickerDialog.getLatestDialog();
        // The picker is in 24-hour mode, and the time is shown and stored zero-padded as HH:mm, so
        // hour 7 and minute 5 become "07:05".
        assertTrue(((ShadowTimePickerDialog) shadowOf(picker)).getIs24HourView());
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", activity.time.getText().toString());
        assertEquals("07:05", PreferenceHelper.getString(activity, "notificationTime", null));
        // Confirming a time with notifications on schedules an alarm.
        assertNotNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void linkRowsOpenTheirTargets() {
        ShadowApplication app = shadowOf(activity.getApplication());
        // Each row's intent is checked by action, data or target class. More apps sends a VIEW
        // intent, share wraps its intent in a chooser, and the rate link ends with id= followed by
        // the package name.
        activity.moreAppLayout.performClick();
        assertEquals(Intent.ACTION_VIEW, app.getNextStartedActivity().getAction());
        activity.shareLayout.performClick();
        assertEquals(Intent.ACTION_CHOOSER, app.getNextStartedActivity().getAction());
        activity.rateUsLayout.performClick();
        assertTrue(app.getNextStartedActivity().getDataString().endsWith("id=" + activity.getPackageName()));
        activity.disclaimerLayout.performClick();
        assertEquals(DislaimerActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        // checkActivities(true) makes startActivity throw when nothing resolves the intent. The
        // toast that follows shows the privacy row catches that case.
        app.checkActivities(true);
        activity.privacyLayout.performClick();
        assertEquals(activity.getString(R.string.text_app_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageAndThemeDialogsMarkAndApplyChoice() {
        activity.themeLayout.performClick();
        // With nothing stored, the theme dialog marks the system option.
        assertEquals(R.drawable.ic_radio_button_checked, resId(activity.themeDialog.findViewById(R.id.imgSystem)));
        activity.themeDialog.findViewById(R.id.relDark).performClick();
        // Dark is stored as 2 under selectedColor and applied at once as MODE_NIGHT_YES; tearDown
        // sets the mode back to follow-system.
        assertEquals(2, PreferenceHelper.getInt(activity, "selectedColor", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        activity.languageLayout.performClick();
        // English is marked because tearDown keeps Locale.US as the default between tests.
        assertEquals(R.drawable.ic_radio_button_checked, resId(activity.languageDialog.findViewById(R.id.imgEnglish)));
        // Choosing German stores "de", restarts at MainActivity and finishes the settings screen.
        activity.languageDialog.findViewById(R.id.relGerman).performClick();
        assertEquals("de", PreferenceHelper.getString(activity, "whichLanguage", null));
        Intent restart = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sheetOpensAndClosesAndBackReportsPurchase() {
        // Opening the sheet expands it and shows dimView; a tap on dimView hides both again.
        activity.subscriptionLayout.performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.bottomSheetBehavior.getState());
        assertEquals(View.VISIBLE, activity.dimView.getVisibility());
        activity.dimView.performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.bottomSheetBehavior.getState());
        assertEquals(View.GONE, activity.dimView.getVisibility());

        // While the sheet is open, back closes the sheet, not the activity.
        activity.subscriptionLayout.performClick();
        idle();
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.dimView.getVisibility());

        // After the acknowledge listener reports OK, back finishes with RESULT_OK. The static
        // MyApplication flag stays false on this path, so the purchase is reported only through
        // the result code.
        activity.purchaseAckListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(MyApplication.purchaseAcknowledged);
    }

    @Test
    public void purchaseRowsNeedDetailsAndLaunchOnlyTheMatchingProduct() throws Exception {
        // With no product details loaded, a purchase row shows only the error toast.
        activity.removeAdsLayout.performClick();
        assertEquals(activity.getString(R.string.text_error_purchase), ShadowToast.getTextOfLatestToast());

        // Details for "removeads" are built from JSON; passing them through BillingSetupCallback
        // puts the price "$1" into the price text.
        SkuDetails removeAds = new SkuDetails("{\"productId\":\"removeads\",\"type\":\"inapp\",\"price\":\"$1\"}");
        new BillingSetupCallback(activity).onSkuDetailsResponse(result(BillingResponseCode.OK), Collections.singletonList(removeAds));
        assertEquals("$1", activity.monthlyPriceText.getText().toString());
        // Resetting the toasts lets the count show that the yearly row, with only removeads
        // details loaded, launches nothing and shows no toast.
        ShadowToast.reset();
        activity.yearlyRemoveLayout.performClick();
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        // The launch reaches the real, never connected client, which answers through onPurchasesUpdated.
        activity.removeAdsLayout.performClick();
        idle();
        assertEquals(activity.getString(R.string.text_error_purchase), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyPurchasedUnacknowledgedPurchasesAreAcknowledged() throws Exception {
        // In the JSON the library parses, purchaseState 0 means purchased and 4 means pending, so
        // only t1 is both purchased and unacknowledged.
        Purchase paid = new Purchase("{\"productId\":\"removeads\",\"purchaseToken\":\"t1\",\"purchaseState\":0,\"acknowledged\":false}", "s");
        Purchase done = new Purchase("{\"productId\":\"removeads\",\"purchaseToken\":\"t2\",\"purchaseState\":0,\"acknowledged\":true}", "s");
        Purchase pending = new Purchase("{\"productId\":\"removeads\",\"purchaseToken\":\"t3\",\"purchaseState\":4,\"acknowledged\":false}", "s");
        activity.onPurchasesUpdated(result(BillingResponseCode.OK), Arrays.asList(done, pending, paid));
        // A single success toast for the three purchases shows that the acknowledged and pending
        // ones are skipped.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.text_success_purchase), ShadowToast.getTextOfLatestToast());
        // The acknowledgement goes to the client, which is never connected here: nothing is paid.
        assertFalse(MyApplication.purchaseAcknowledged);
    }

    @Test
    public void failedPurchaseResultsShowCancelOrError() {
        // A user cancel shows its own toast, and other failure codes show the error toast.
        activity.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertEquals(activity.getString(R.string.text_cancel_purchase), ShadowToast.getTextOfLatestToast());
        activity.onPurchasesUpdated(result(BillingResponseCode.ITEM_UNAVAILABLE), null);
        assertEquals(activity.getString(R.string.text_error_purchase), ShadowToast.getTextOfLatestToast());
        // An OK result with a null purchase list also counts as an error, so it replaces the
        // cancel toast shown just before.
        activity.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        activity.onPurchasesUpdated(result(BillingResponseCode.OK), null);
        assertEquals(activity.getString(R.string.text_error_purchase), ShadowToast.getTextOfLatestToast());
    }
}
