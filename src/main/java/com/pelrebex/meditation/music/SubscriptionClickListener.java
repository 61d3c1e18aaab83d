/*
 * Handles the subscription row on the settings screen by expanding the screen's bottom sheet and
 * showing its dim view.
 */
package com.pelrebex.meditation.music;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Opens the subscription bottom sheet with the dim overlay behind it.
 */
public final class SubscriptionClickListener implements View.OnClickListener {
    public final SettingActivity activity;

    public SubscriptionClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The sheet and the overlay change together, so whatever closes the sheet has to hide
        // dimView as well.
        activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        activity.dimView.setVisibility(View.VISIBLE);
    }
}
