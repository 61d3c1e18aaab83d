/*
 * Clears AdsConstants.reviewRequested when the review task finishes; the task's result is never
 * checked, so success and failure act alike.
 */
package com.pelrebex.meditation.music;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import utils.AdsConstants;

/**
 * Once the review flow ends, the player's controls may hide again.
 */
public final class ReviewCompleteListener implements OnCompleteListener<Void> {
    @Override
    public void onComplete(Task<Void> task) {
        AdsConstants.reviewRequested = false;
    }
}
