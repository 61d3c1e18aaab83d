/*
 * Delayed step posted by SixthPresetClickListener for users without premium; it reaches
 * MainActivity's sheet behavior and overlay through that listener.
 */
package com.pelrebex.meditation.music;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SixthPresetPremiumRunnable implements Runnable {

	public final SixthPresetClickListener listener;

	public SixthPresetPremiumRunnable(SixthPresetClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// Opens the premium sheet unless it is already expanded.
		BottomSheetBehavior behavior = this.listener.activity.bottomSheetBehavior;
		if(behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
			behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			// 0 is View.VISIBLE and toast duration 0 is Toast.LENGTH_SHORT; an already expanded
			// sheet gets no overlay change or toast, so repeated taps add nothing.
			this.listener.activity.sheetOverlay.setVisibility(0);
			AppCompatActivity activity = this.listener.activity;
			Toast.makeText(activity, activity.getResources().getString(R.string.text_premium_message), 0).show();
		}
	}
}
