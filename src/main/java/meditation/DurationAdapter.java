/*
 * Lists duration options as radio-style rows. Each row shows the option's label and a checked or
 * unchecked icon chosen from its selected flag. A tap passes the row position to
 * DurationSelectListener through DurationClickListener. The adapter never changes selected flags
 * itself, so updating the options and refreshing the rows is left to whoever receives the
 * callback.
 */
package meditation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrebex.meditation.music.R;

import java.util.ArrayList;

import model.DurationOption;

public final class DurationAdapter extends RecyclerView.Adapter {

    /**
     * Read when a row is tapped, not when it is bound. It must be set before the user taps,
     * because DurationClickListener calls it directly.
     */
    public DurationSelectListener listener;

    public ArrayList<DurationOption> durations = new ArrayList<>();

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new DurationViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_select_duration, viewGroup, false));
    }

    @Override
    public final int getItemCount() {
        return durations.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DurationViewHolder durationViewHolder = (DurationViewHolder) viewHolder;
        durationViewHolder.label.setText(durations.get(i).label);
        // The icon depends only on the option's selected flag, so after the flags change the rows
        // must be rebound before the icons update.
        durationViewHolder.icon.setImageResource(
                durations.get(i).selected ? R.drawable.ic_radio_button_checked
                        : R.drawable.ic_radio_button_unchecked);
        durationViewHolder.itemView.setOnClickListener(new DurationClickListener(this, i));
    }

    /**
     * Accepts a raw ArrayList and keeps it as is. Its elements are used as DurationOption during
     * binding, so an element of any other type fails there.
     */
    public DurationAdapter(ArrayList arrayList) {
        this.durations = arrayList;
    }

    public interface DurationSelectListener {
        void onDurationSelected(int position);
    }

    public final class DurationViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView icon;
        public final TextView label;

        public DurationViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.imgSelect);
            this.label = view.findViewById(R.id.txtText);
        }
    }
}
