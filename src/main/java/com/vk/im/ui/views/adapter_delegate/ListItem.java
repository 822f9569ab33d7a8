package com.vk.im.ui.views.adapter_delegate;

public interface ListItem {
    /** Items without their own id all report 0. */
    default int getItemId() {
        return 0;
    }

    final class DefaultImpls {
        /**
         * Fallback for implementers without their own id; every such item reports 0, so ids do not
         * tell them apart.
         */
        public static int getItemId(ListItem item) {
            return 0;
        }
    }
}
