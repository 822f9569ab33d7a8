/*
 * A list row that stands for "more items loading", with the fixed id 1.
 */
package com.vk.im.ui.components.attaches_history.attaches.l;

import com.vk.im.ui.views.adapter_delegate.ListItem;

public final class LoadingItem implements ListItem {
    @Override
    public int getItemId() {
        return 1;
    }
}
