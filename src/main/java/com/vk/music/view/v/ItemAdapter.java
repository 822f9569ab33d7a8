/*
 * A RecyclerView adapter over one list of items with a single view type, building every holder
 * from a shared ItemViewHolder.ViewHolderBuilder and reporting ids through an optional IdResolver.
 * The nested AdapterBuilder gathers layout, binder, click listener, id resolver and view type,
 * making the holder builder on first use; build fails if no holder setting was given. setItems
 * replaces the whole list and refreshes every row.
 */
package com.vk.music.view.v;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.grishka.appkit.views.UsableRecyclerView;

@Deprecated
public class ItemAdapter<Item> extends UsableRecyclerView.Adapter<ItemViewHolder<Item>> {

    private final LayoutInflater inflater;
    private final ItemViewHolder.ViewHolderBuilder<Item> viewHolderBuilder;
    private final IdResolver<Item> idResolver;
    private final int viewType;

    private final List<Item> items = new ArrayList<>();

    /**
     * Fluent setters return the builder itself; setLayout, setBinder and setClickListener all
     * write into one lazily made ViewHolderBuilder.
     */
    public static final class AdapterBuilder<Item> {

        private final LayoutInflater inflater;
        private ItemViewHolder.ViewHolderBuilder<Item> viewHolderBuilder;
        private IdResolver<Item> idResolver;
        private int viewType;

        public AdapterBuilder(@NonNull LayoutInflater inflater) {
            this.inflater = inflater;
        }

        private ItemViewHolder.ViewHolderBuilder<Item> getOrCreateViewHolderBuilder() {
            ItemViewHolder.ViewHolderBuilder<Item> viewHolderBuilder = this.viewHolderBuilder;
            if (viewHolderBuilder == null) {
                this.viewHolderBuilder = viewHolderBuilder = new ItemViewHolder.ViewHolderBuilder<>();
            }
            return viewHolderBuilder;
        }

        public AdapterBuilder<Item> setLayout(int layout) {
            getOrCreateViewHolderBuilder().setLayoutRes(layout);
            return this;
        }

        public AdapterBuilder<Item> setIdResolver(IdResolver<Item> idResolver) {
            this.idResolver = idResolver;
            return this;
        }

        public AdapterBuilder<Item> setBinder(ItemViewHolder.ItemBinder<Item> binder) {
            getOrCreateViewHolderBuilder().setBinder(binder);
            return this;
        }

        public AdapterBuilder<Item> setClickListener(ItemViewHolder.ItemClickListener<Item> clickListener) {
            getOrCreateViewHolderBuilder().setClickListener(clickListener);
            return this;
        }

        public ItemAdapter<Item> build() {
            // Only presence is checked here; a missing layout or binder is caught later, when
            // createViewHolder runs for the first row.
            if (viewHolderBuilder == null) throw new NullPointerException("viewHolderBuilder must not be null");
            return new ItemAdapter<>(inflater, viewHolderBuilder, idResolver, viewType);
        }

        /**
         * Stays 0 when never set.
         */
        public AdapterBuilder<Item> setViewType(int viewType) {
            this.viewType = viewType;
            return this;
        }
    }

    public ItemAdapter(LayoutInflater inflater, ItemViewHolder.ViewHolderBuilder<Item> viewHolderBuilder, IdResolver<Item> idResolver, int viewType) {
        this.inflater = inflater;
        this.viewHolderBuilder = viewHolderBuilder;
        this.idResolver = idResolver;
        this.viewType = viewType;
    }

    @Override
    public ItemViewHolder<Item> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is not used, since every row comes from the same builder.
        return viewHolderBuilder.createViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder<Item> holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public long getItemId(int position) {
        // Without a resolver every row reports id 0.
        return idResolver != null ? idResolver.resolveId(items.get(position)) : 0L;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * Items are added into the adapter's own list, so later changes to the passed collection don't
     * show; null just clears the list.
     */
    public final void setItems(@Nullable Collection<Item> items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
