/*
 * Process-wide static flags and aliases for lists and names from Constants. The screens read them,
 * and ReviewCompleteListener clears reviewRequested.
 */
package utils;

import java.util.ArrayList;

import model.DurationOption;
import model.SoundItem;

/**
 * Flags and shared lists read by the screens; the lists are the very objects of Constants.
 */
public final class AdsConstants {
    /**
     * These fields alias the same list objects as Constants, so a change made through either name
     * is seen through both.
     */
    public static final ArrayList<DurationOption> durations = Constants.TIMER_OPTIONS;
    public static final ArrayList<DurationOption> reminders = Constants.GONG_OPTIONS;
    public static final ArrayList<SoundItem> musicSounds = Constants.MUSIC_ITEMS;
    public static final ArrayList<SoundItem> natureSounds = Constants.NATURE_ITEMS;
    public static final ArrayList<SoundItem> animalSounds = Constants.BIRD_ITEMS;

    /**
     * Mutable static flags; they live only as long as the process and reset to these values on
     * restart.
     */
    public static boolean reviewRequested = false;
    public static boolean isTestMode = false;
    public static boolean adsEnabled = true;

    /**
     * CATEGORY_1 to CATEGORY_11 are the Constants values under new names.
     */
    public static final String CATEGORY_1 = Constants.BIN_FOCUS, CATEGORY_2 = Constants.BIN_CREATIVITY,
            CATEGORY_3 = Constants.BIN_RELAXATION, CATEGORY_4 = Constants.BIN_SLEEP, CATEGORY_5 = Constants.BIN_CHANTING,
            CATEGORY_6 = Constants.BIN_INTUITION, CATEGORY_7 = Constants.BIN_ASTRAL, CATEGORY_8 = Constants.BIN_HEALING,
            CATEGORY_9 = Constants.BIN_ALPHA, CATEGORY_10 = Constants.BIN_INTELLIGENCE, CATEGORY_11 = Constants.BIN_EUPHORIA;

    /**
     * ACTION_n is numbered like CATEGORY_n; ACTION_12 has no CATEGORY counterpart.
     */
    public static final String ACTION_1 = "binaural_focus", ACTION_2 = "binaural_creativity",
            ACTION_3 = "binaural_relaxation", ACTION_4 = "binaural_sleep", ACTION_5 = "binaural_chanting",
            ACTION_6 = "binaural_intuition", ACTION_7 = "binaural_astral", ACTION_8 = "binaural_healing",
            ACTION_9 = "binaural_alpha", ACTION_10 = "binaural_intelligence", ACTION_11 = "binaural_euphoria",
            ACTION_12 = "binaural_custom";
}
