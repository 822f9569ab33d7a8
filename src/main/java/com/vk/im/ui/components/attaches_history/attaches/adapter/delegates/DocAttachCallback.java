/*
 * Receives taps on a document list item: a preview tap with its position and a View-to-View
 * function, and a plain item tap.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates;

import android.view.View;

import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.attaches.HistoryAttach;

import kotlin.jvm.functions.Function1;

public interface DocAttachCallback
{
    void onPreviewClick(AttachDoc attach, int position, Function1<? super View, ? extends View> callback);

    void onItemClick(View view, HistoryAttach attach);
}
