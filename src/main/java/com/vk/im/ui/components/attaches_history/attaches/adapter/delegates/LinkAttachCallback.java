/*
 * Receives open, copy and plain item taps on a link list entry; open and copy get the link attach
 * itself.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates;

import android.view.View;

import com.vk.im.engine.models.attaches.AttachLink;
import com.vk.im.engine.models.attaches.HistoryAttach;

public interface LinkAttachCallback
{

    void onOpenClick(AttachLink attach);

    void onCopyClick(AttachLink attach);

    void onItemClick(View view, HistoryAttach attach);
}
