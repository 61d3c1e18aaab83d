/*
 * Starts the splash screen's circular reveal once SplashActivity's frame has been laid out and its
 * size is known, then hands the reveal's start and end to RevealAnimatorListener.
 */
package com.pelrebex.meditation.music;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public final class RevealLayoutListener implements View.OnLayoutChangeListener {

	public final SplashActivity splashActivity;

	public RevealLayoutListener(SplashActivity activity) {
		this.splashActivity = activity;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Removed on the first call, so later layout passes cannot start the reveal again.
		view.removeOnLayoutChangeListener(this);
		SplashActivity activity = this.splashActivity;
		int centerX = activity.revealLayout.getWidth() / 2;
		SplashActivity splash = this.splashActivity;
		int centerY = splash.revealLayout.getHeight() / 2;
		// Half the diagonal reaches every corner: a 1080 x 1920 frame gives centre (540, 960) and
		// a radius of about 1101.5.
		float endRadius = (float)Math.hypot(centerX, centerY);

		SplashActivity host = this.splashActivity;
		Animator animator = ViewAnimationUtils.createCircularReveal(host.revealLayout, centerX, centerY, 0.0f, endRadius);

		animator.setDuration(1000L);
		// The frame becomes visible after this 300 ms delay, and the reveal then takes 1000 ms.
		animator.setStartDelay(300L);
		animator.addListener(new RevealAnimatorListener(this));

		animator.start();
	}
}
