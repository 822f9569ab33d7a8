/*
 * A generic RecyclerView holder that hands view lookup and filling to an ItemBinder and dispatches
 * clicks and long clicks by view id to registered listeners. At construction it sets itself as
 * handler on each view whose id has a listener, then asks the binder for the ViewRefs it keeps.
 * bind stores the item and position, rewinds the ViewRefs and lets the binder fill the views;
 * clicks before the first bind are ignored because no item is stored yet. ViewHolderBuilder
 * collects the settings and inflates the layout.
 */
package com.vk.music.view.v;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import me.grishka.appkit.views.UsableRecyclerView;

@Deprecated
public class ItemViewHolder<Item> extends UsableRecyclerView.SimpleViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private final ViewRefs viewRefs;
    private final ItemBinder<Item> binder;
    private final SparseArray<ItemClickListener<Item>> clickListeners;
    private final SparseArray<ItemLongClickListener<Item>> longClickListeners;

    private Item item = null;
    /**
     * Stays -1 until the first bind.
     */
    private int position = -1;

    public static final class ViewHolderBuilder<Item> {
        private int layoutRes;
        private ItemBinder<Item> binder;
        private SparseArray<ItemClickListener<Item>> clickListeners;
        private SparseArray<ItemLongClickListener<Item>> longClickListeners;
        private ViewInitializer viewInitializer;

        public ViewHolderBuilder<Item> setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /**
         * A later listener for the same view id replaces the earlier one.
         */
        public ViewHolderBuilder<Item> addClickListener(int viewId, ItemClickListener<Item> clickListener) {
            if (clickListeners == null) {
                clickListeners = new SparseArray<>();
            }
            clickListeners.put(viewId, clickListener);
            return this;
        }

        public ViewHolderBuilder<Item> setBinder(ItemBinder<Item> binder) {
            this.binder = binder;
            return this;
        }

        public ViewHolderBuilder<Item> setClickListener(ItemClickListener<Item> clickListener) {
            // Registers under key -1, which the holder maps to the whole item view.
            return addClickListener(-1, clickListener);
        }

        ItemViewHolder<Item> createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            // Both checks run on every holder creation, so a missing layout or binder fails when
            // the first row is created, not at build time.
            if (layoutRes == 0) throw new NullPointerException("layout must not be 0");
            if (binder == null) throw new NullPointerException("binder must not be null");
            View itemView = inflater.inflate(layoutRes, parent, false);
            if (viewInitializer != null) {
                viewInitializer.initView(itemView);
            }
            return new ItemViewHolder<>(itemView, binder, clickListeners, longClickListeners);
        }

        public interface ViewInitializer {

            void initView(View view);
        }
    }

    public ItemViewHolder(View itemView, ItemBinder<Item> binder, SparseArray<ItemClickListener<Item>> clickListeners, SparseArray<ItemLongClickListener<Item>> longClickListeners) {
        super(itemView);
        this.binder = binder;
        this.clickListeners = clickListeners;

        // a key of -1 stands for the item view itself
        if (clickListeners != null) {
            for (int i = 0, size = clickListeners.size(); i < size; i++) {
                int viewId = clickListeners.keyAt(i);
                // Ids not found in the layout are skipped, so their listeners never fire.
                View view = viewId == -1 ? itemView : itemView.findViewById(viewId);
                if (view != null)
                    view.setOnClickListener(this);
            }
        }

        this.longClickListeners = longClickListeners;
        if (longClickListeners != null) {
            for (int i = 0, size = longClickListeners.size(); i < size; i++) {
                int viewId = longClickListeners.keyAt(i);
                View view = viewId == -1 ? itemView : itemView.findViewById(viewId);
                if (view != null)
                    view.setOnLongClickListener(this);
            }
        }

        // The ViewRefs is made once, after the listeners are attached, and rewound on every bind.
        viewRefs = binder.createViewRefs(itemView);
    }

    @CallSuper
    public void bind(@NonNull Item item, int position) {
        this.item = item;
        this.position = position;
        ItemBinder<Item> binder = this.binder;
        ViewRefs viewRefs = this.viewRefs;
        // Rewinding first lets the binder read views from the start, in the order createViewRefs
        // added them.
        viewRefs.reset();
        binder.bindItem(viewRefs, item, position);
    }

    @Override
    public void onClick(View v) {
        if (clickListeners != null && item != null) {
            // The clicked view's own id picks the listener; the item view registered under -1
            // matches only when it has no id, since View.NO_ID is -1.
            clickListeners.get(v.getId()).onItemClick(v, item, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListeners != null && item != null) {
            // Returns the listener's answer on whether the long click is consumed; false before
            // any bind or without listeners.
            return longClickListeners.get(v.getId()).onItemLongClick(v, item, position);
        } else {
            return false;
        }
    }

    public interface ItemClickListener<Item> {

        void onItemClick(@NonNull View view, @NonNull Item item, int position);
    }

    public interface ItemLongClickListener<Item> {

        boolean onItemLongClick(@NonNull View view, @NonNull Item item, int position);
    }

    public interface ItemBinder<Item> {

        void bindItem(@NonNull ViewRefs viewRefs, @NonNull Item item, int position);

        @NonNull
        ViewRefs createViewRefs(@NonNull View itemView);
    }
}
