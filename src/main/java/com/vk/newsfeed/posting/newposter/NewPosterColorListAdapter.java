/*
 * Binds a list of colour ints to NewPosterColorHolder cells and is also their single-choice
 * selection provider, so every holder reports its taps back to this adapter. The selection is a
 * plain position. select stores it and redraws all rows, and onBindViewHolder checks the row whose
 * position matches it.
 */
package com.vk.newsfeed.posting.newposter;

import android.view.ViewGroup;

import com.vk.attachpicker.base.SingleChoiceSelectionProvider;
import com.vk.core.util.ItemClickListener;
import com.vk.lists.SimpleAdapter;

import java.util.List;

/**
 * Color picker list holding exactly one selection, tracked by position rather than by color value.
 */
public final class NewPosterColorListAdapter extends SimpleAdapter<Integer, NewPosterColorHolder> implements SingleChoiceSelectionProvider<Integer, NewPosterColorHolder> {
    /**
     * Starts at 0, so the first color shows as selected until something else is chosen.
     */
    private int selectedIndex;
    private final ItemClickListener<Integer> clickListener;

    public NewPosterColorListAdapter(ItemClickListener<? super Integer> clickListener) {
        // The cast narrows the wildcard so the listener can be handed to each holder, whose
        // constructor takes an ItemClickListener of Integer.
        this.clickListener = (ItemClickListener<Integer>) clickListener;
    }

    @Override
    public void onBindViewHolder(NewPosterColorHolder holder, int position) {
        holder.bind(super.getItemAt(position));
        boolean selected;
        // Comparing positions means that after updateColors the same index stays checked, even if
        // it now holds a different color.
        if(position == this.selectedIndex) {
            selected = true;
        } else {
            selected = false;
        }

        holder.setChecked(selected);
    }

    @Override
    public boolean select(Integer item, int position, NewPosterColorHolder holder) {
        this.selectedIndex = position;
        // A full refresh is needed because the old and the new checked rows must both be redrawn.
        this.notifyDataSetChanged();
        // Every tap is accepted, including one on the row that is already selected, and that tap
        // still causes a full refresh.
        return true;
    }

    @Override
    public int getSelectedPosition() {
        return this.selectedIndex;
    }

    public final void updateColors(List<Integer> colors) {
        // Selection is not reset here; if the new list is shorter the index can point past its
        // end, so no row is checked.
        super.setItems(colors);
        // Every row is rebound against the new list, so the check follows whatever colour now sits
        // at the stored index.
        this.notifyDataSetChanged();
    }

    @Override
    public NewPosterColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter passes itself as the selection provider, so each holder's tap goes to select
        // here.
        return new NewPosterColorHolder(parent, this.clickListener, this);
    }
}
