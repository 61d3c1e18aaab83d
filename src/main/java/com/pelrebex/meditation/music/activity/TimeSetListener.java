/*
 * Receives the time picked in the dialog opened by NotificationTimeClickListener and writes it as
 * zero-padded 24-hour HH:mm. For example, 7 and 5 become "07:05". The value is shown in the
 * settings time text, stored under "notificationTime", and then AdsUtil.updateNotification is
 * called.
 */
package com.pelrebex.meditation.music.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Locale;

import utils.AdsUtil;
import utils.PreferenceHelper;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final NotificationTimeClickListener listener;

    public TimeSetListener(NotificationTimeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String hour = String.format(Locale.ENGLISH, "%02d", hourOfDay);
        String min = String.format(Locale.ENGLISH, "%02d", minute);
        listener.activity.timeText.setText(hour + ":" + min);
        PreferenceHelper.putString(listener.activity, "notificationTime", hour + ":" + min);
        AdsUtil.updateNotification(listener.activity);
    }
}
