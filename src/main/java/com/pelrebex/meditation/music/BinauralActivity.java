/*
 * Shows the binaural categories saved in preferences as a two-column grid and starts
 * BinauralDetailActivity for the chosen one. Each onResume rebuilds the shared categories list
 * from stored JSON entries and attaches a fresh BinauralCategoryAdapter whose listener is a
 * BinauralActivityHolder over this activity. openDetail reads the public currentCat and
 * currentName fields, so they must be set before it is called, and then logs an analytics action
 * picked from currentCat. onCreate wires the back and info buttons and, for users without premium,
 * loads a banner and an interstitial ad.
 */
package com.pelrebex.meditation.music;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;

import java.util.ArrayList;

import listeners.AdViewListener;
import listeners.BinauralActivityHolder;
import listeners.InterstitialLoadListener;

import meditation.BinauralCategoryAdapter;

import model.BinauralCategory;

import utils.AdsConstants;
import utils.AdsUtil;
import utils.PreferenceHelper;

public class BinauralActivity extends AppCompatActivity {


    public RecyclerView recyclerView;
    public BinauralCategoryAdapter adapter;
    /**
     * Category key and display name that openDetail passes to BinauralDetailActivity; currentCat
     * must stay non-null, because openDetail calls equalsIgnoreCase on it.
     */
    public String currentCat = "";
    public String currentName = "";

    public final boolean adsEnabled = true;
    public ImageView infoButton;

    public InterstitialAd interstitialAd;

    /**
     * Owned by this activity and handed to each new adapter; onResume clears and refills it in
     * place.
     */
    public final ArrayList<BinauralCategory> categories = new ArrayList<>();



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView, so whatever theme or language they set is in effect when
        // the layout is inflated.
        AdsUtil.applyTheme(this);
        AdsUtil.applyLanguage(this);
        setContentView(R.layout.activity_binaural);


        infoButton = findViewById(R.id.imgInfo);

        ImageView backNavigationIcon = findViewById(R.id.imgBackNavigation);
        backNavigationIcon.setOnClickListener(v -> finish());

        infoButton.setOnClickListener(v -> {

            // A new view and dialog are built on every tap of the info button; nothing keeps a
            // reference to them afterwards.
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_binuaral_info, null);

            //Init alertdialog
            AlertDialog.Builder builder = new AlertDialog.Builder(BinauralActivity.this);
            builder.setView(dialogView);

            //Get Alertdialog Object
            AlertDialog dialog = builder.create();

            // getWindow is available once create has run; the transparent background lets the
            // inflated layout's own shape show instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //show Dialog
            dialog.show();

        });


        LinearLayout adsLayout = findViewById(R.id.adsLayout);
        // Cleared first so the layout holds at most the one banner added below.
        adsLayout.removeAllViews();
        // Both ads are requested only when AdsUtil.isPremiumUser is false; for premium users
        // adsLayout stays empty.
        if (!AdsUtil.isPremiumUser(this)) {
            if (adsEnabled) {
                AdView adView = new AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);

                adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

                adView.setAdListener(new AdViewListener(adsLayout, adView));

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                        new InterstitialLoadListener(this));
            }
        }

    }

    @Override
    public final void onBackPressed() {
        // finish is called without super.onBackPressed, so the back key simply closes this screen.
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

    }

    @Override
    public final void onResume() {
        super.onResume();

        // Cleared first because onResume runs on every return to this screen; without it the same
        // entries would be appended again.
        categories.clear();

        // Reads keys binCat1 up to binCat(count-1): a stored count of 4 loads binCat1, binCat2 and
        // binCat3, while a count of 0 or 1 skips the loop and leaves the grid empty.
        int count = PreferenceHelper.getInt(this, "binCatCount", 0);
        for (int i = 1; i < count; i++) {
            String key = "binCat" + i;
            String data = PreferenceHelper.getString(this, key, "");
            Gson parser = new Gson();

            BinauralCategory category = parser.fromJson(data, BinauralCategory.class);
            // Entries that fail to parse are skipped; one without a name keeps its row (the
            // adapter shows the default name), so each row's position still matches its key.
            if (category != null)
                categories.add(category);
        }

        recyclerView = findViewById(R.id.recBinaural);

        // A new adapter is built on every resume so the grid reflects entries changed while
        // another screen was in front.
        adapter = new BinauralCategoryAdapter(this, categories);
        adapter.listener = new BinauralActivityHolder(this);


        // Two columns, so five categories fill rows of 2, 2 and 1.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    // Reports the chosen action to analytics.
    public static void logAction(String toneLabel) {

        // Each call sends one event named action whose meditation_action parameter carries
        // toneLabel.
        Bundle bundle = new Bundle();
        bundle.putString("meditation_action", toneLabel);
        MyApplication.analytics.logEvent("action", bundle);
    }

    public final void openDetail() {
        // The detail screen receives currentCat and currentName as string extras under those same
        // key names.
        Intent intent = new Intent(BinauralActivity.this, BinauralDetailActivity.class);
        intent.putExtra("currentCat", currentCat);
        intent.putExtra("currentName", currentName);
        startActivity(intent);

        String toneLabel = null;
        // Matching ignores case; a currentCat equal to none of CATEGORY_1 to CATEGORY_11 falls
        // through to ACTION_12, so a label is always logged.
        if (currentCat.equalsIgnoreCase(AdsConstants.CATEGORY_1))
            toneLabel = AdsConstants.ACTION_1;
        else if (currentCat.equalsIgnoreCase(AdsConstants.CATEGORY_2))
            toneLabel = AdsConstants.ACTION_2;
        else if (currentCat.equalsIgnoreCase(AdsConstants.CATEGORY_3))
            toneLabel = AdsConstants.ACTION_3;
        else if (currentCat.equalsIgnoreCase(AdsConstants.CATEGORY_4))
            toneLabel = AdsConstants.ACTION_4;
        else if (currentCat.equalsIgnoreCase(AdsConstants.CATEGORY_5))
            toneLabel = AdsConstants.ACTION_5;
        else if (currentCat.equalsIgnoreCase(AdsConstants.CATEGORY_6))
            toneLabel = AdsConstants.ACTION_6;
        else if (currentCat.equalsIgnoreCase(AdsConstants.CATEGORY_7))
            toneLabel = AdsConstants.ACTION_7;
        else if (currentCat.equalsIgnoreCase(AdsConstants.CATEGORY_8))
            toneLabel = AdsConstants.ACTION_8;
        else if (currentCat.equalsIgnoreCase(AdsConstants.CATEGORY_9))
            toneLabel = AdsConstants.ACTION_9;
        else if (currentCat.equalsIgnoreCase(AdsConstants.CATEGORY_10))
            toneLabel = AdsConstants.ACTION_10;
        else if (currentCat.equalsIgnoreCase(AdsConstants.CATEGORY_11))
            toneLabel = AdsConstants.ACTION_11;
        else
            toneLabel = AdsConstants.ACTION_12;
        logAction(toneLabel);
    }
}
