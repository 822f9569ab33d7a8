/*
 * Feeds a RecyclerView with carousel items, one CarouselItemHolder per item, and hands each new
 * holder the ref string given to the constructor. The list starts empty, so no rows show until
 * setItems is called. Each setItems call triggers a full rebind.
 */
package com.vk.newsfeed.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vk.dto.discover.carousel.CarouselItem;
import com.vk.newsfeed.holders.CarouselItemHolder;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CarouselItemsAdapter extends RecyclerView.Adapter<CarouselItemHolder> {

    private final String carouselRef;
    private List<CarouselItem> items;

    public CarouselItemsAdapter(String ref) {
        super();
        this.carouselRef = ref;
        this.items = CollectionsKt.emptyList();
    }

    @Override
    public void onBindViewHolder(CarouselItemHolder holder, int position) {
        holder.bind(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CarouselItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CarouselItemHolder(parent, carouselRef);
    }

    /**
     * Keeps the caller's list object itself, so later changes to it are not announced unless
     * setItems is called again.
     */
    public final void setItems(List<CarouselItem> value) {
        this.items = value;
        this.notifyDataSetChanged();
    }
}
