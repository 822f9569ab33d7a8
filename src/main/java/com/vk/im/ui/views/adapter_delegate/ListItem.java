package com.vk.im.ui.views.adapter_delegate;

public interface ListItem {
    int getItemId();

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
