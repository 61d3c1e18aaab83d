/*
 * Holds the preference keys under which categories are stored, and the static lists of sound items
 * and duration options that other code fills and reads. Because the lists are static, their
 * contents live for the whole process, and tests clear them before refilling.
 */
package utils;

import java.util.ArrayList;

import model.DurationOption;
import model.SoundItem;

/**
 * Preference keys of the stored categories and the shared lists MainActivity fills.
 */
public final class Constants {
    public static final String CAT1 = "cat1", CAT2 = "cat2", CAT3 = "cat3", CAT4 = "cat4", CAT5 = "cat5",
            CAT6 = "cat6", CAT7 = "cat7", CAT8 = "cat8", CAT10 = "cat10", CAT11 = "cat11", CAT12 = "cat12",
            CAT13 = "cat13", CAT14 = "cat14", CAT15 = "cat15", CAT16 = "cat16", CAT17 = "cat17", CAT18 = "cat18";

    /**
     * The binCat keys follow "binCat" + n for n from 1 to 11, which is how the tests build them by
     * index.
     */
    public static final String BIN_FOCUS = "binCat1", BIN_CREATIVITY = "binCat2", BIN_RELAXATION = "binCat3",
            BIN_SLEEP = "binCat4", BIN_CHANTING = "binCat5", BIN_INTUITION = "binCat6", BIN_ASTRAL = "binCat7",
            BIN_HEALING = "binCat8", BIN_ALPHA = "binCat9", BIN_INTELLIGENCE = "binCat10", BIN_EUPHORIA = "binCat11";

    /**
     * final fixes only the reference: the contents are cleared and refilled in place, so every
     * holder of the list sees the change.
     */
    public static final ArrayList<SoundItem> BIRD_ITEMS = new ArrayList<>();
    public static final ArrayList<SoundItem> MUSIC_ITEMS = new ArrayList<>();
    public static final ArrayList<SoundItem> NATURE_ITEMS = new ArrayList<>();
    public static final ArrayList<DurationOption> TIMER_OPTIONS = new ArrayList<>();
    public static final ArrayList<DurationOption> GONG_OPTIONS = new ArrayList<>();
}
