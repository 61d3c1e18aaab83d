/*
 * Holds one meditation category: its title, drawable id, raw sound key, volume, premium flag and
 * list of extra sounds.
 */
package model;

import java.util.ArrayList;

/**
 * A stored meditation category: id is its background drawable, key its raw sound.
 */
public class Category {
    public String title;
    public String id;
    public String key;
    public float volume;
    public boolean premium;
    public ArrayList<SoundItem> sounds = new ArrayList<>();
}
