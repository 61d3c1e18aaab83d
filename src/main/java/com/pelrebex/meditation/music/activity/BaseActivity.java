/*
 * Routes the back button through two overridable steps; with neither overridden, back simply
 * finishes the screen. A subclass that overrides checkRateAndAds decides for itself whether and
 * when to finish.
 */
package com.pelrebex.meditation.music.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Back goes through handleBackPressed and checkRateAndAds, which screens override, then finishes.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the platform's default back handling does not
        // run.
        handleBackPressed();
    }

    public void handleBackPressed() {
        checkRateAndAds();
    }

    public void checkRateAndAds() {
        finish();
    }
}
