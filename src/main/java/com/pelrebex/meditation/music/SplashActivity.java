/*
 * Shows the launch screen and runs its animation chain: once the frame is laid out,
 * RevealLayoutListener plays a circular reveal, RevealAnimatorListener then scales in the logo,
 * LogoScaleAnimationListener waits 300 ms, and OpenMainActivityRunnable either starts MainActivity
 * and finishes this screen or, while an app-open ad is showing, records this screen in
 * AppOpenManager. The listeners reach the views through the public revealLayout and logoView
 * fields, so both must be assigned before the layout listener is added.
 */
package com.pelrebex.meditation.music;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.pelrebex.meditation.music.utility.AppOpenManager;

import utils.AdsUtil;

public class SplashActivity extends AppCompatActivity {


    public FrameLayout revealLayout;
    public AppCompatImageView logoView;


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Applied before setContentView, so whatever theme or language they set is in effect when
        // the layout is inflated.
        AdsUtil.applyTheme(this);
        AdsUtil.applyLanguage(this);
        setContentView(R.layout.activity_splash);


        AppCompatImageView backgroundImage = findViewById(R.id.imgBackground);
        logoView = findViewById(R.id.imgLogoName);
        revealLayout = findViewById(R.id.frameLayout);

        Animation scaleAnimation = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(1000);


        //Circular reveal of the frame once it has been laid out.
        revealLayout.addOnLayoutChangeListener(new RevealLayoutListener(this));

    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears the flag OpenMainActivityRunnable sets when an app-open ad was showing as the
        // splash sequence ended.
        AppOpenManager.wasInitialized = false;
    }



}
