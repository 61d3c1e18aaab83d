/*
 * Puts a loaded banner into its container layout and makes the container visible.
 */
package listeners;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Shows the banner in its layout once it has loaded.
 */
public final class AdViewListener extends AdListener {
    public final LinearLayout layout;
    public final AdView adView;

    public AdViewListener(LinearLayout layout, AdView adView) {
        this.layout = layout;
        this.adView = adView;
    }

    @Override
    public void onAdLoaded() {
        // Clearing the layout first keeps the banner from being added twice; addView throws when
        // the view already has a parent.
        layout.removeAllViews();
        layout.addView(adView);
        layout.setVisibility(View.VISIBLE);
    }
}
