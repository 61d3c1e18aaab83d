/*
 * Saves the binaural player's state as a new custom preset in preferences. The preset copies the
 * session's fields but takes both frequencies from the activity. It is stored as JSON under the
 * next free "binCat" index, and the count is raised after the write.
 */
package listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrebex.meditation.music.BinauralDetailActivity;
import com.pelrebex.meditation.music.R;

import java.util.ArrayList;

import model.BinauralCategory;
import utils.PreferenceHelper;

/**
 * Save in the name dialog: stores the player's current mix and frequencies as a new custom preset
 * under the next "binCat" key and raises "binCatCount", so the list shows it.
 */
public final class SaveNameListener implements View.OnClickListener {
    public final BinauralDetailActivity activity;
    public final EditText nameField;

    public SaveNameListener(BinauralDetailActivity activity, EditText nameField) {
        this.activity = activity;
        this.nameField = nameField;
    }

    @Override
    public void onClick(View view) {
        BinauralCategory session = activity.session;
        BinauralCategory preset = new BinauralCategory();
        String name = nameField.getText().toString();
        // An empty name stores no title, so the list shows the default name.
        preset.title = name.isEmpty() ? null : name;
        // Every custom preset gets this fixed id, so all of them use the same background drawable.
        preset.id = "bin_custom_back";
        preset.description = session.description;
        preset.volume = session.volume;
        // Taken from the activity, not the session, because ApplyBinauralListener writes changed
        // frequencies to the activity only.
        preset.carrierFrequency = activity.carrierFrequency;
        preset.beatFrequency = activity.beatFrequency;
        preset.balance = session.balance;
        preset.backgroundMusic = session.backgroundMusic;
        preset.musicVolume = session.musicVolume;
        // A new list, so later changes to the session's list do not change the preset; the
        // SoundItems inside are shared but are serialized right away.
        preset.sounds = new ArrayList<>(session.sounds);
        preset.isCustom = true;

        // The keys run from binCat0 to binCat(count-1): with a count of 2, this writes "binCat2"
        // and then stores 3.
        int count = PreferenceHelper.getInt(activity, "binCatCount", 0);
        PreferenceHelper.putString(activity, "binCat" + count, new Gson().toJson(preset));
        PreferenceHelper.putInt(activity, "binCatCount", count + 1);
        activity.saveNameDialog.dismiss();
        Toast.makeText(activity, activity.getResources().getString(R.string.text_saved), Toast.LENGTH_SHORT).show();
    }
}
