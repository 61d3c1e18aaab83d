/*
 * Drives the middle of the splash sequence: when the circular reveal starts it shows
 * SplashActivity's frame, and when the reveal ends it shows the logo and scales it up, handing the
 * next step to LogoScaleAnimationListener.
 */
package com.pelrebex.meditation.music;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public final class RevealAnimatorListener implements Animator.AnimatorListener {

	public final RevealLayoutListener layoutListener;

	public RevealAnimatorListener(RevealLayoutListener listener) {
		this.layoutListener = listener;
	}

	@Override
	public void onAnimationStart(Animator animator) {
		SplashActivity activity = this.layoutListener.splashActivity;
		// The frame is shown when the reveal starts, after its start delay.
		activity.revealLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		// Grows the logo from 30% to full size on both axes around its own centre over 1000 ms;
		// fill-after keeps it at full size once the animation stops.
		Animation scaleAnimation = new ScaleAnimation(0.3f, 1f, 0.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setDuration(1000);

		SplashActivity splash = this.layoutListener.splashActivity;
		// The logo becomes visible only now, as its scaling starts, so it first appears at 30%
		// size.
		splash.logoView.setVisibility(View.VISIBLE);
		scaleAnimation.setAnimationListener(new LogoScaleAnimationListener(this));
		SplashActivity activity = this.layoutListener.splashActivity;
		activity.logoView.startAnimation(scaleAnimation);
	}

	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}
}
