/*
 * Handles a tap on a binaural category row. It builds a category key from the row position and
 * takes the name from the row's current label text. It stores both on the BinauralActivity reached
 * through the adapter's listener, then asks that activity to open the detail screen.
 */
package meditation;

import android.view.View;

import com.pelrebex.meditation.music.BinauralActivity;

import listeners.BinauralActivityHolder;

public final class BinauralCategoryClickListener implements View.OnClickListener {
    public final BinauralCategoryAdapter adapter;
    public final int position;
    public final BinauralCategoryAdapter.CategoryViewHolder holder;

    @Override
    public final void onClick(View view) {
        BinauralCategoryAdapter.CategoryListener listener = adapter.listener;
        // The label is read at tap time, so custom rows pass their title or the default name.
        String name = holder.label.getText().toString();
        BinauralActivityHolder activityHolder = (BinauralActivityHolder) listener;
        // Positions start at 0 but keys start at 1, so position 3 gives "binCat4".
        String category = "binCat" + (this.position + 1);
        BinauralActivity activity = activityHolder.activity;
        // The activity's current category and name are set first; openDetail passes them as the
        // intent extras and logs the analytics action.
        activity.currentCat = category;
        activity.currentName = name;
        activity.openDetail();
    }

    public BinauralCategoryClickListener(BinauralCategoryAdapter binauralCategoryAdapter, int i,
            BinauralCategoryAdapter.CategoryViewHolder categoryViewHolder) {
        this.adapter = binauralCategoryAdapter;
        this.position = i;
        this.holder = categoryViewHolder;
    }
}
