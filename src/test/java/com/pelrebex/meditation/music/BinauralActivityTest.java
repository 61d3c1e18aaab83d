/*
 * Robolectric tests of the binaural list. Preset categories are written as Gson JSON under binCat
 * keys, and a RecyclerView is laid out by hand so its rows can be read and clicked. The tests
 * check row titles and colours, custom entries with and without a title, the start of the detail
 * screen with its extras and analytics log, and that the interstitial and banner load only for
 * non-premium users.
 */
package com.pelrebex.meditation.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import meditation.BinauralCategoryAdapter;
import model.BinauralCategory;
import model.DurationOption;
import model.SoundItem;
import premium.PremiumStatus;
import utils.Constants;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class BinauralActivityTest {
    /**
     * The arrays are read together: entry i of IDS, TITLES and FREQ describes preset i, stored
     * under binCat(i+1). Each FREQ pair is the carrier frequency then the beat frequency.
     */
    static final String[] IDS = {"focus", "creativity", "relaxe", "sleep", "chanting", "intuition", "astral",
            "healing", "alpha", "intelligence", "euphoria"};
    static final int[] TITLES = {R.string.text_focus, R.string.text_creativity, R.string.text_relaxation,
            R.string.text_sleep, R.string.text_chanting, R.string.text_intuition, R.string.text_astral,
            R.string.text_healing, R.string.text_alpha, R.string.text_intelligence, R.string.text_euphoria};
    static final float[][] FREQ = {{263f, 14f}, {180f, 10.6f}, {136.1f, 6f}, {141.27f, 3.4f}, {432f, 4.5f},
            {211.44f, 5.5f}, {140f, 6.3f}, {150f, 8f}, {306.9f, 9.3f}, {492f, 13f}, {210.42f, 20f}};

    /** The presets MainActivity writes on its first run. */
    static void storePresets(Context ctx) {
        // Presets 0 to 10 go to binCat1 through binCat11, each at full volume with balance 0.5.
        for (int i = 0; i < 11; i++) {
            BinauralCategory c = new BinauralCategory();
            c.title = ctx.getString(TITLES[i]);
            c.id = "bin_" + IDS[i] + "_back";
            c.description = "";
            c.volume = 1.0f;
            c.carrierFrequency = FREQ[i][0];
            c.beatFrequency = FREQ[i][1];
            c.balance = 0.5f;
            PreferenceHelper.putString(ctx, "binCat" + (i + 1), new Gson().toJson(c));
        }
        // The stored count is one more than the number of entries; the first test stores 13
        // entries with a count of 14 and expects 13 rows.
        PreferenceHelper.putInt(ctx, "binCatCount", 12);
    }

    /** Part of the lists MainActivity's LoadDataTask fills. */
    static void fillLists() {
        // Each list is cleared before it is filled, because the lists are static and would
        // otherwise keep items from earlier runs.
        Constants.MUSIC_ITEMS.clear();
        Constants.MUSIC_ITEMS.add(new SoundItem(0.4f, "m_accordion", "ic_accordion_fill", "ic_accordion_nofil"));
        Constants.MUSIC_ITEMS.add(new SoundItem(0.4f, "m_bass", "ic_bass_fill", "ic_bass_nofill"));
        Constants.MUSIC_ITEMS.add(new SoundItem(0.4f, "m_flute", "ic_flute_fill", "ic_flute_nofill"));
        Constants.NATURE_ITEMS.clear();
        Constants.NATURE_ITEMS.add(new SoundItem(0.4f, "n_fire", "ic_fire_fill", "ic_fire_nofill"));
        Constants.BIRD_ITEMS.clear();
        Constants.BIRD_ITEMS.add(new SoundItem(0.4f, "a_birds", "ic_bird_1_fill", "ic_bird_1_nofil"));
        Constants.TIMER_OPTIONS.clear();
        Constants.TIMER_OPTIONS.add(new DurationOption("No timer", 0));
        Constants.TIMER_OPTIONS.add(new DurationOption("Custom", 0));
        Constants.TIMER_OPTIONS.add(new DurationOption("5 min", 300));
        Constants.GONG_OPTIONS.clear();
        Constants.GONG_OPTIONS.add(new DurationOption("No gong", 0));
        Constants.GONG_OPTIONS.add(new DurationOption("15 s", 15));
    }

    /**
     * Lays the list out at 1000 by 20000 px so every row is bound; without a layout pass,
     * findViewHolderForAdapterPosition returns null.
     */
    static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    @After
    public void tearDown() {
        PremiumStatus.setPremium(false);
    }

    @Test
    public void listShowsPresetsOpensPlayerAndLoadsInterstitial() {
        Context ctx = RuntimeEnvironment.getApplication();
        storePresets(ctx);
        BinauralCategory named = new BinauralCategory();
        named.title = "Evening";
        named.isCustom = true;
        // binCat12 is a custom category with a title. binCat13 is raw JSON with no title, and its
        // row falls back to the default category name.
        PreferenceHelper.putString(ctx, "binCat12", new Gson().toJson(named));
        PreferenceHelper.putString(ctx, "binCat13", "{\"isCustom\":true,\"carrierFrequency\":200}");
        PreferenceHelper.putInt(ctx, "binCatCount", 14);

        BinauralActivity activity = Robolectric.buildActivity(BinauralActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.recBinaural);
        // 13 rows: the eleven presets plus the two custom entries.
        assertEquals(13, rv.getAdapter().getItemCount());
        TextView focus = ((BinauralCategoryAdapter.CategoryViewHolder) row(rv, 0)).label;
        assertEquals("Focus", focus.getText().toString());
        // Each preset has its own text colour; Focus uses focus_color.
        assertEquals(ctx.getColor(R.color.focus_color), focus.getCurrentTextColor());
        assertEquals("Evening", ((BinauralCategoryAdapter.CategoryViewHolder) row(rv, 11)).label.getText().toString());
        assertEquals(ctx.getString(R.string.text_cat_name),
                ((BinauralCategoryAdapter.CategoryViewHolder) row(rv, 12)).label.getText().toString());

        activity.infoButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Row 2 is the relaxation preset. Its click passes key binCat3 and its title as extras and
        // logs an analytics event naming binaural_relaxation.
        row(rv, 2).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BinauralDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("binCat3", intent.getStringExtra("currentCat"));
        assertEquals("Relaxation", intent.getStringExtra("currentName"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("binaural_relaxation"));

        // Idling runs the posted ad loading, after which the interstitial exists and a banner
        // AdView is the first child of adsLayout.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.interstitialAd);
        assertTrue(((LinearLayout) activity.findViewById(R.id.adsLayout)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void premiumUserGetsNoInterstitial() {
        // Premium is set before the activity is built, so creation and the idle that follows load
        // no interstitial; tearDown clears it for later tests.
        PremiumStatus.setPremium(true);
        BinauralActivity activity = Robolectric.buildActivity(BinauralActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.interstitialAd);
    }
}
