/*
 * Shows binaural categories in a RecyclerView. Positions 0 to 10 are fixed built-in categories,
 * each with its own string, colour and icon resources. Any later position shows the title of the
 * BinauralCategory at that index, or a default name, in the custom colour and icon. The row count
 * comes from the list's size, yet the contents of the first eleven entries are never read. Each
 * bound row gets a press effect and a BinauralCategoryClickListener, which reports the position
 * and the shown label through the adapter's listener.
 */
package meditation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrebex.meditation.music.R;

import java.util.ArrayList;

import model.BinauralCategory;
import utils.ViewEffects;

public final class BinauralCategoryAdapter extends RecyclerView.Adapter {
    /**
     * Used to read the string and colour resources while binding.
     */
    public final Context context;

    /**
     * Not assigned in this class. BinauralCategoryClickListener casts it to BinauralActivityHolder
     * and reads its activity, so an object of any other type fails with ClassCastException when a
     * row is tapped.
     */
    public CategoryListener listener;

    /**
     * Supplies the row count. Its elements are read only for positions 11 and above.
     */
    public ArrayList<BinauralCategory> customCategories = new ArrayList<>();

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_binuaral_category, viewGroup, false));
    }

    @Override
    public final int getItemCount() {
        return customCategories.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) viewHolder;
        // The position fixes the category. The click listener later turns it into the key "binCat"
        // + (position + 1), so position 0 here is the focus row and maps to binCat1.
        if (i == 0) {
            categoryViewHolder.label.setText(context.getResources().getString(R.string.text_focus));
            categoryViewHolder.label.setTextColor(context.getResources().getColor(R.color.focus_color));
            categoryViewHolder.icon.setImageResource(R.drawable.bin_focus);
        } else if (i == 1) {
            categoryViewHolder.label.setText(context.getResources().getString(R.string.text_creativity));
            categoryViewHolder.label.setTextColor(context.getResources().getColor(R.color.creativity_color));
            categoryViewHolder.icon.setImageResource(R.drawable.bin_creativity);
        } else if (i == 2) {
            categoryViewHolder.label.setText(context.getResources().getString(R.string.text_relaxation));
            categoryViewHolder.label.setTextColor(context.getResources().getColor(R.color.relaxation_color));
            categoryViewHolder.icon.setImageResource(R.drawable.bin_relaxe);
        } else if (i == 3) {
            categoryViewHolder.label.setText(context.getResources().getString(R.string.text_sleep));
            categoryViewHolder.label.setTextColor(context.getResources().getColor(R.color.sleep_color));
            categoryViewHolder.icon.setImageResource(R.drawable.bin_sleep);
        } else if (i == 4) {
            categoryViewHolder.label.setText(context.getResources().getString(R.string.text_chanting));
            categoryViewHolder.label.setTextColor(context.getResources().getColor(R.color.chanting_color));
            categoryViewHolder.icon.setImageResource(R.drawable.bin_chanting);
        } else if (i == 5) {
            categoryViewHolder.label.setText(context.getResources().getString(R.string.text_intuition));
            categoryViewHolder.label.setTextColor(context.getResources().getColor(R.color.intuition_color));
            categoryViewHolder.icon.setImageResource(R.drawable.bin_intuition);
        } else if (i == 6) {
            categoryViewHolder.label.setText(context.getResources().getString(R.string.text_astral));
            categoryViewHolder.label.setTextColor(context.getResources().getColor(R.color.astral_color));
            categoryViewHolder.icon.setImageResource(R.drawable.bin_astral);
        } else if (i == 7) {
            categoryViewHolder.label.setText(context.getResources().getString(R.string.text_healing));
            categoryViewHolder.label.setTextColor(context.getResources().getColor(R.color.healing_color));
            categoryViewHolder.icon.setImageResource(R.drawable.bin_healing);
        } else if (i == 8) {
            categoryViewHolder.label.setText(context.getResources().getString(R.string.text_alpha));
            categoryViewHolder.label.setTextColor(context.getResources().getColor(R.color.alpha_color));
            categoryViewHolder.icon.setImageResource(R.drawable.bin_alpha);
        } else if (i == 9) {
            categoryViewHolder.label.setText(context.getResources().getString(R.string.text_intelligence));
            categoryViewHolder.label.setTextColor(context.getResources().getColor(R.color.intelligence_color));
            categoryViewHolder.icon.setImageResource(R.drawable.bin_intelligence);
        } else if (i == 10) {
            categoryViewHolder.label.setText(context.getResources().getString(R.string.text_euphoria));
            categoryViewHolder.label.setTextColor(context.getResources().getColor(R.color.euphoria_color));
            categoryViewHolder.icon.setImageResource(R.drawable.bin_euphoria);
        } else {
            // A custom category with a null title falls back to the generic text_cat_name string.
            if (customCategories.get(i).title == null) {
                categoryViewHolder.label.setText(context.getResources().getString(R.string.text_cat_name));
            } else {
                categoryViewHolder.label.setText(customCategories.get(i).title);
            }
            categoryViewHolder.label.setTextColor(context.getResources().getColor(R.color.custom_color));
            categoryViewHolder.icon.setImageResource(R.drawable.bin_custom);
        }
        // A new listener is created on each bind, and it keeps the position and holder as they
        // were at bind time.
        categoryViewHolder.itemView.setOnClickListener(
                new BinauralCategoryClickListener(this, i, categoryViewHolder));
        ViewEffects.applyPressEffect(categoryViewHolder.itemView);
    }

    /**
     * Declares no methods. The click listener relies on the concrete BinauralActivityHolder
     * instead.
     */
    public interface CategoryListener {

    }

    /**
     * Caches the row's icon and name views, looked up once by id when the holder is created.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView icon;
        public final TextView label;

        public CategoryViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.imgIcon);
            this.label = view.findViewById(R.id.txtName);
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it appear after the adapter
     * is notified.
     */
    public BinauralCategoryAdapter(Context context, ArrayList<BinauralCategory> arrayList) {
        this.context = context;
        this.customCategories = arrayList;
    }
}
