/*
 * Marks the rows of the message-search list as ListItem types. Its DefaultImpls.getItemId simply
 * forwards to ListItem.DefaultImpls.getItemId, and each item class in this package returns that
 * value from its own getItemId.
 */
package com.vk.im.ui.components.msg_search.vc;

import com.vk.im.ui.views.adapter_delegate.ListItem;

public interface MsgSearchListItem extends ListItem {
    final class DefaultImpls {
        public static int getItemId(MsgSearchListItem instance) {
            return ListItem.DefaultImpls.getItemId(instance);
        }
    }
}
