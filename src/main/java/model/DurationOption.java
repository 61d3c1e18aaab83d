/*
 * Holds a label and a length in seconds; selected starts false.
 */
package model;

/**
 * A timer or gong choice: its label and its length in seconds.
 */
public class DurationOption {
    public String label;
    public int seconds;
    public boolean selected;

    public DurationOption(String label, int seconds) {
        this.label = label;
        this.seconds = seconds;
    }
}
