/*
 * Lists available sounds as tappable icons. Each icon is found by drawable name through
 * AdsUtil.getResourceId. A tap passes the row position to SoundSelectListener through
 * SoundSelectClickListener, and every row gets the press effect from ViewEffects.
 */
package meditation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrebex.meditation.music.R;

import java.util.ArrayList;

import model.SoundItem;
import utils.AdsUtil;
import utils.ViewEffects;

public final class SoundListAdapter extends RecyclerView.Adapter {
    public final Context context;

    /**
     * Not assigned in this class. It is set by the owner and receives the position of the tapped
     * row.
     */
    public SoundSelectListener selectListener;

    public ArrayList<SoundItem> sounds = new ArrayList<>();

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SoundListViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sound_add_listing, viewGroup, false));
    }

    @Override
    public final int getItemCount() {
        return sounds.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SoundListViewHolder soundListViewHolder = (SoundListViewHolder) viewHolder;
        // The item's icon field holds a drawable name, which is turned into a resource id on each
        // bind.
        soundListViewHolder.icon.setImageResource(
                AdsUtil.getResourceId(this.context, "drawable", this.sounds.get(i).icon));
        // A new listener is created on each bind, and it keeps the position as it was at bind
        // time.
        soundListViewHolder.itemView.setOnClickListener(new SoundSelectClickListener(this, i));
        ViewEffects.applyPressEffect(soundListViewHolder.itemView);
    }

    public final class SoundListViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView icon;

        /**
         * Each row holds only one image view, looked up once by id.
         */
        public SoundListViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.imgSound1);
        }
    }

    public interface SoundSelectListener {
        void onSoundSelected(int position);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes appear after the adapter is
     * notified.
     */
    public SoundListAdapter(Context context, ArrayList<SoundItem> arrayList) {
        this.context = context;
        this.sounds = arrayList;
    }
}
