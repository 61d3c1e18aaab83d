/*
 * Backs a RecyclerView strip with a list of sounds held by reference, inflating one
 * row_detail_sound row per sound. Each bound row shows the drawable named by its sound's icon, and
 * taps on any row go to the single listener field.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrebex.meditation.music.R;

import java.util.ArrayList;

import model.SoundItem;
import utils.AdsUtil;

/**
 * The strip of the current sounds on a player screen; a tap on any of them calls listener.
 */
public final class DetailSoundAdapter extends RecyclerView.Adapter<DetailSoundAdapter.SoundViewHolder> {
    public final Context context;
    /**
     * Held by reference, not copied: when the caller changes this list, it must also notify the
     * adapter before rows reflect the change.
     */
    public final ArrayList<SoundItem> sounds;
    public View.OnClickListener listener;

    public DetailSoundAdapter(Context context, ArrayList<SoundItem> sounds) {
        this.context = context;
        this.sounds = sounds;
    }

    @Override
    public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SoundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_detail_sound, parent, false));
    }

    @Override
    public void onBindViewHolder(SoundViewHolder holder, int position) {
        // The icon is looked up by its drawable name at bind time; getIdentifier yields 0 for a
        // name with no drawable.
        holder.icon.setImageResource(AdsUtil.getResourceId(context, "drawable", sounds.get(position).icon));
        // The listener is read when each row is bound, so it must be set before binding; rows
        // bound earlier keep whatever was set then.
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    public static final class SoundViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;

        public SoundViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imgSound);
        }
    }
}
