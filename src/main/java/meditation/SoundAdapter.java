/*
 * Shows the sounds in a mix, one row each with an icon, a volume bar from 0 to 100 and a remove
 * button. Each icon is found by drawable name through AdsUtil.getResourceId. A remove tap goes
 * through SoundRemoveClickListener to removeListener, and a volume change goes through
 * VolumeChangeListener to volumeListener. Both carry the row position captured when the row was
 * bound.
 */
package meditation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrebex.meditation.music.R;

import java.util.ArrayList;

import model.SoundItem;
import utils.AdsUtil;

public final class SoundAdapter extends RecyclerView.Adapter {
    public final Context context;

    /**
     * Not assigned here. It is read on each remove tap, so it must be set before the user
     * interacts.
     */
    public SoundRemoveListener removeListener;

    /**
     * Not assigned here. It is read on every progress change of any row's bar.
     */
    public VolumeListener volumeListener;

    public ArrayList<SoundItem> sounds = new ArrayList<>();

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SoundViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sound_add, viewGroup, false));
    }

    @Override
    public final int getItemCount() {
        return sounds.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SoundViewHolder soundViewHolder = (SoundViewHolder) viewHolder;
        // The item's icon field is a drawable resource name, not an id, so it is resolved at each
        // bind.
        soundViewHolder.icon.setImageResource(
                AdsUtil.getResourceId(context, "drawable", sounds.get(i).icon));
        soundViewHolder.volumeBar.setMax(100);
        // Volume is held as a fraction. For example, 0.35f gives progress 35, and because the cast
        // truncates, 0.999f gives 99.
        soundViewHolder.volumeBar.setProgress((int) (sounds.get(i).volume * 100.0f));
        soundViewHolder.removeButton.setOnClickListener(new SoundRemoveClickListener(this, i));
        soundViewHolder.volumeBar.setOnSeekBarChangeListener(new VolumeChangeListener(this, i));
    }

    public interface SoundRemoveListener {
        void onRemoveClick(int position);
    }

    public interface VolumeListener {
        void onVolumeChanged(int position, int volume);
    }

    public final class SoundViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView icon;
        public final AppCompatImageView removeButton;
        public final SeekBar volumeBar;

        public SoundViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.imgSound1);
            this.removeButton = view.findViewById(R.id.imgSound1Remove);
            this.volumeBar = view.findViewById(R.id.seekSound1);
        }
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public SoundAdapter(Context context, ArrayList<SoundItem> arrayList) {
        this.context = context;
        this.sounds = arrayList;
    }
}
