/*
 * Holds the binaural list screen for the category grid adapter; the class adds no behavior beyond
 * keeping that reference.
 */
package listeners;

import com.pelrebex.meditation.music.BinauralActivity;

import meditation.BinauralCategoryAdapter;

/**
 * The binaural grid's row listener: holds the list screen, which opens the tapped preset.
 */
public final class BinauralActivityHolder implements BinauralCategoryAdapter.CategoryListener {
    public final BinauralActivity activity;

    public BinauralActivityHolder(BinauralActivity activity) {
        this.activity = activity;
    }
}
