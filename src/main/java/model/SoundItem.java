/*
 * Holds one extra sound; all fields are public and mutable, so changing volume changes the object
 * every holder shares.
 */
package model;

/**
 * One extra sound: the raw sound name, its volume (0..1) and its icon drawables.
 */
public class SoundItem {
    public float volume;
    public String name;
    public String icon;
    public String iconOff;

    public SoundItem(float volume, String name, String icon, String iconOff) {
        this.volume = volume;
        this.name = name;
        this.icon = icon;
        this.iconOff = iconOff;
    }
}
