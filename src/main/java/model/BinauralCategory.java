/*
 * Holds one binaural preset as stored in preferences via Gson: its frequencies, mix and extra
 * sounds. SaveNameListener builds custom presets of this type with isCustom set.
 */
package model;

import java.util.ArrayList;

/**
 * A stored binaural preset: id is its background drawable, backgroundMusic an optional raw sound.
 */
public class BinauralCategory {
    public String title;
    public String id;
    public String description;
    public float volume;
    public float carrierFrequency;
    public float beatFrequency;
    public float balance;
    public boolean premium;
    /**
     * Starts as an empty string, not null.
     */
    public String backgroundMusic = "";
    public float musicVolume;
    /**
     * Starts as an empty list, never null, so a new preset can be iterated or copied at once.
     */
    public ArrayList<SoundItem> sounds = new ArrayList<>();
    public boolean isCustom;
}
