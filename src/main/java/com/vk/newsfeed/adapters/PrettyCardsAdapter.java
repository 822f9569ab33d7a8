/*
 * Shows pretty cards in a RecyclerView, one PrettyCardHolder per card. The list stays null until
 * setItems is first called. While it is null, getItemCount returns 0 and binding does nothing.
 * Each setItems call triggers a full rebind.
 */
package com.vk.newsfeed.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vk.newsfeed.holders.attachments.PrettyCardHolder;
import com.vtosters.lite.attachments.PrettyCardAttachment;

import java.util.List;

public final class PrettyCardsAdapter extends RecyclerView.Adapter<PrettyCardHolder> {

    private List<? extends PrettyCardAttachment.Card> items;

    @Override
    public void onBindViewHolder(PrettyCardHolder holder, int position) {
        // Reads the field once into a local, so the null check and the get use the same list.
        List<? extends PrettyCardAttachment.Card> items = this.items;
        if(items != null) {
            holder.bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        List<? extends PrettyCardAttachment.Card> items = this.items;
        return items != null ? items.size() : 0;
    }

    public final List<PrettyCardAttachment.Card> getItems() {
        // The cast drops the wildcard. This returns null before the first setItems.
        return (List)this.items;
    }

    @Override
    public PrettyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PrettyCardHolder(parent);
    }

    public final void setItems(List<? extends PrettyCardAttachment.Card> value) {
        this.items = value;
        this.notifyDataSetChanged();
    }
}
