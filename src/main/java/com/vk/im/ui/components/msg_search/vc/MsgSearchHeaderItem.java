/*
 * A search list item for a header. Its id comes from the shared MsgSearchListItem default, and it
 * keeps no fields.
 */
package com.vk.im.ui.components.msg_search.vc;

import androidx.annotation.NonNull;

public final class MsgSearchHeaderItem implements MsgSearchListItem {

    public MsgSearchHeaderItem(int startMsgId, @NonNull String title) {

    }

    @Override
    public int getItemId() {
        return MsgSearchListItem.DefaultImpls.getItemId(this);
    }
}
