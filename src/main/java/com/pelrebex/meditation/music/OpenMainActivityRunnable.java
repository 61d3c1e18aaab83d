package com.pelrebex.meditation.music;

import android.content.Intent;

import com.pelrebex.meditation.music.activity.MainActivity;
import com.pelrebex.meditation.music.utility.AppOpenManager;

public final class OpenMainActivityRunnable implements Runnable {

	public final LogoScaleAnimationListener logoListener;

	public OpenMainActivityRunnable(LogoScaleAnimationListener listener) {
		this.logoListener = listener;
	}

	@Override
	public void run() {
		// While an app-open ad is showing, MainActivity is not started; this splash is stored as
		// splashActivity and wasInitialized is set instead.
		if(!AppOpenManager.isShowingAd) {
			SplashActivity activity = this.logoListener.animatorListener.layoutListener.splashActivity;
			activity.startActivity(new Intent(activity, MainActivity.class));
			activity.finish();
		} else {
			AppOpenManager.wasInitialized = true;
			SplashActivity activity = this.logoListener.animatorListener.layoutListener.splashActivity;
			AppOpenManager.splashActivity = activity;
		}
	}
}
