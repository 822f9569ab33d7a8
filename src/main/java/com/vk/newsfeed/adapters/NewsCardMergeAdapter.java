/*
 * Merges several card adapters into one list and keeps one display mode across them. setMode
 * stores the new mode, passes it to each wrapped adapter that is a NewsfeedItem, then rebinds the
 * whole list. The mode also decides whether item types go through MilkshakeCardHelper.
 */
package com.vk.newsfeed.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.vk.lists.PaginationHelper;
import com.vk.newsfeed.NewsfeedItem;
import com.vtosters.lite.ui.adapters.CardMergeAdapter;
import com.vtosters.lite.ui.adapters.MilkshakeCardHelper;

public final class NewsCardMergeAdapter extends CardMergeAdapter implements NewsfeedItem, PaginationHelper.PaginationListener {
    private final boolean milkshakeEnabled;
    private int mode;

    @Override
    public boolean isEmpty() {
        return this.getItemCount() == 0;
    }

    @Override
    public int getItemType(int position) {
        int itemType = super.getItemType(position);
        // In mode 0 the wrapped adapter's type is rewritten by MilkshakeCardHelper from the
        // milkshake flag and the position. Any other mode returns the type unchanged.
        return this.mode != 0 ? itemType : MilkshakeCardHelper.resolveItemType(this.milkshakeEnabled, true, itemType, position);
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    @Override
    public void setMode(int mode) {
        // Setting the current mode again does nothing, which avoids a needless full rebind.
        if(this.mode != mode) {
            this.mode = mode;
            int count = this.getAdaptersCount();

            int i;
            for (i = 0; i < count; ++i) {
                RecyclerView.Adapter wrapped = this.getAdapterAt(i);
                if (wrapped instanceof NewsfeedItem) {
                    NewsfeedItem mergeAdapter = (NewsfeedItem) wrapped;
                    mergeAdapter.setMode(mode);
                }
            }

            this.notifyDataSetChanged();
        }

    }

    public NewsCardMergeAdapter(boolean milkshakeEnabled) {
        // Starts with no wrapped adapters.
        super(new RecyclerView.Adapter[0]);
        this.milkshakeEnabled = milkshakeEnabled;
    }
}
