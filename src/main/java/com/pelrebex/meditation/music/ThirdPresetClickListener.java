/*
 * Routes clicks for PRESET_3: users without premium get ThirdPresetPremiumRunnable posted 100 ms
 * later, and premium users must pass verifyPremiumData first.
 */
package com.pelrebex.meditation.music;

import android.view.View;

import k8.AdsConstants;
import k8.AdsUtil;

public final class ThirdPresetClickListener implements View.OnClickListener {

	public final MainActivity activity;

	public ThirdPresetClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		MainActivity activity = this.activity;
		if(!AdsUtil.isPremiumUser(activity)) {
			activity.bottomSheetView.postDelayed(new ThirdPresetPremiumRunnable(this), 100L);
		} else if(activity.verifyPremiumData()) {
			activity.currentCat = AdsConstants.PRESET_3;
			activity.currentName = activity.catLabel15.getText().toString();
			// The selection is stored on MainActivity first; the detail screen opens here only
			// when showInterstitialIfDue reports that no ad was shown.
			boolean adShown = activity.showInterstitialIfDue();
			if(!adShown) {
				activity.openDetailScreen();
			}
		}

	}
}
