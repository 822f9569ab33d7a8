/*
 * A stateless search list row used as a single shared INSTANCE. Its id comes from the shared
 * MsgSearchListItem default.
 */
package com.vk.im.ui.components.msg_search.vc;

public final class EmptyItem implements MsgSearchListItem {

    public static final EmptyItem INSTANCE = new EmptyItem();

    /**
     * The private constructor keeps INSTANCE as the only object of this class.
     */
    private EmptyItem() {
    }

    @Override
    public int getItemId() {
        return MsgSearchListItem.DefaultImpls.getItemId(this);
    }
}
