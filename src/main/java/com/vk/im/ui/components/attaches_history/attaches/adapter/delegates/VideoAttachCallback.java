/*
 * Receives a tap on a video item's menu, and a tap on the item's view.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates;

import android.view.View;

import com.vk.im.engine.models.attaches.HistoryAttach;

public interface VideoAttachCallback
{

    void onMenuClick(HistoryAttach attach);

    void onItemClick(View view, HistoryAttach attach);
}
