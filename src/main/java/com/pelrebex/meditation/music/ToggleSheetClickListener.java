/*
 * Click listener that posts ToggleSheetRunnable on MainActivity's bottom sheet view, so the sheet
 * opens or closes 100 ms after the click.
 */
package com.pelrebex.meditation.music;

import android.view.View;

public final class ToggleSheetClickListener implements View.OnClickListener {

	public final MainActivity activity;

	public ToggleSheetClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.bottomSheetView.postDelayed(new ToggleSheetRunnable(this), 100L);
	}
}
