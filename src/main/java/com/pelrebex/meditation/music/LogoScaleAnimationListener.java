/*
 * Waits for the splash logo's scale animation to end, then after a further 300 ms runs
 * OpenMainActivityRunnable, which reaches SplashActivity through the kept RevealAnimatorListener.
 */
package com.pelrebex.meditation.music;

import android.os.Handler;
import android.view.animation.Animation;

public final class LogoScaleAnimationListener implements Animation.AnimationListener {

	public final RevealAnimatorListener animatorListener;

	public LogoScaleAnimationListener(RevealAnimatorListener listener) {
		this.animatorListener = listener;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * The no-argument Handler binds to the calling thread's looper; animation callbacks arrive on
	 * the main thread, so the runnable runs there too.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		(new Handler()).postDelayed(new OpenMainActivityRunnable(this), 300L);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
