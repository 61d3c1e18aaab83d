/*
 * Runs the delayed toggle posted by ToggleSheetClickListener, reading MainActivity's
 * bottomSheetBehavior and sheetOverlay through that listener.
 */
package com.pelrebex.meditation.music;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class ToggleSheetRunnable implements Runnable {

	public final ToggleSheetClickListener listener;

	public ToggleSheetRunnable(ToggleSheetClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// Expands the sheet when it is not expanded, otherwise hides it.
		MainActivity activity = this.listener.activity;
		BottomSheetBehavior behavior = activity.bottomSheetBehavior;
		// Any state other than expanded, including collapsed, hidden or mid-drag, leads to
		// expanding.
		if(behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
			behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			this.listener.activity.sheetOverlay.setVisibility(0);
		} else {
			// 8 is View.GONE and 0 is View.VISIBLE, so the overlay shows while the sheet is
			// expanded and is removed when the sheet hides.
			activity.sheetOverlay.setVisibility(8);
			this.listener.activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		}
	}
}
