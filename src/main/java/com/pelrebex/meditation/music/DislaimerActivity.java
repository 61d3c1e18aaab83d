/*
 * Shows the disclaimer layout and does nothing else; onCreate only inflates activity_disclaimer.
 */
package com.pelrebex.meditation.music;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plain screen showing the disclaimer text, opened from the settings screen's disclaimer row.
 */
public class DislaimerActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
    }
}
