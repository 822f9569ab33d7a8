/*
 * Inflates the same layout as DefaultErrorView, and offers only the context-only constructor.
 */
package com.vk.lists;

import android.content.Context;

/**
 * Error footer of a list: the error view of a failed next page.
 */
public class DefaultListErrorView extends DefaultErrorView {

    public DefaultListErrorView(Context context) {
        super(context);
    }

}
