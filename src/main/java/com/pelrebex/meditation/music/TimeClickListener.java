/*
 * Acts as both the click handler of the settings screen's notification time row and the picker's
 * result listener. A click while notifications are enabled opens a 24-hour picker with this object
 * as its callback. onTimeSet then shows the time, stores it and reschedules the daily alarm, in
 * that order.
 */
package com.pelrebex.meditation.music;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

import utils.AdsUtil;
import utils.PreferenceHelper;

/**
 * Opens a 24-hour time picker for the daily notification time while notifications are on, saves
 * the picked time as zero-padded HH:mm and reschedules the reminder. Otherwise a toast asks to turn
 * notifications on.
 */
public final class TimeClickListener implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
    public final SettingActivity activity;

    public TimeClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // isEnabled is the settings screen's notification switch state at the moment of the click.
        if (activity.isEnabled) {
            // The picker starts at the current clock time, not at the stored one.
            Calendar now = Calendar.getInstance(Locale.ENGLISH);
            // The last argument selects the 24-hour view, and this object receives the chosen time
            // in onTimeSet.
            TimePickerDialog picker = new TimePickerDialog(activity, this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
            picker.setTitle(activity.getResources().getString(R.string.text_set_time));
            picker.show();
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.text_turn_on_notification), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Locale.ENGLISH keeps Latin digits in the stored time whatever the default locale.
        String time = String.format(Locale.ENGLISH, "%02d:%02d", hourOfDay, minute);
        activity.time.setText(time);
        // Stored before updateNotification runs, because that method reads "notificationTime" from
        // preferences rather than taking the time as an argument.
        PreferenceHelper.putString(activity, "notificationTime", time);
        AdsUtil.updateNotification(activity);
    }
}
