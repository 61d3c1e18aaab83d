/*
 * Handles a tap on the notification time on the settings screen. While SettingActivity's
 * notificationEnabled flag is on, it opens a 24-hour time picker set to the current hour and
 * minute, and TimeSetListener receives the picked time. While the flag is off, it shows a short
 * toast instead.
 */
package com.pelrebex.meditation.music.activity;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Toast;

import com.pelrebex.meditation.music.R;

import java.util.Calendar;
import java.util.Locale;

public final class NotificationTimeClickListener implements View.OnClickListener {
    public final SettingActivity activity;

    public NotificationTimeClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.notificationEnabled) {
            Calendar mCurrentTime = Calendar.getInstance(Locale.ENGLISH);
            int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mCurrentTime.get(Calendar.MINUTE);
            // The final true selects 24-hour mode. HOUR_OF_DAY gives 0–23, so 15:40 opens the
            // picker at 15:40.
            TimePickerDialog mTimePicker = new TimePickerDialog(activity, new TimeSetListener(this), hour, minute, true);
            mTimePicker.setTitle(activity.getResources().getString(R.string.text_set_time));
            mTimePicker.show();
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.text_turn_on_notification), Toast.LENGTH_SHORT).show();
        }
    }
}
