package com.pelrebex.meditation.music;

import android.content.Intent;

import com.pelrebex.meditation.music.utility.AppOpenManager;

public final class OpenMainActivityRunnable implements Runnable {

	public final LogoScaleAnimationListener logoListener;

	public OpenMainActivityRunnable(LogoScaleAnimationListener listener) {
		this.logoListener = listener;
	}

	@Override
	public void run() {
		// While an app-open ad is showing, MainActivity is not started; this splash is stored as
		// pendingActivity and waitingForAd is set instead.
		if(!AppOpenManager.isAdShowing) {
			SplashActivity activity = this.logoListener.animatorListener.layoutListener.splashActivity;
			activity.startActivity(new Intent(activity, MainActivity.class));
			activity.finish();
		} else {
			AppOpenManager.waitingForAd = true;
			SplashActivity activity = this.logoListener.animatorListener.layoutListener.splashActivity;
			AppOpenManager.pendingActivity = activity;
		}
	}
}
