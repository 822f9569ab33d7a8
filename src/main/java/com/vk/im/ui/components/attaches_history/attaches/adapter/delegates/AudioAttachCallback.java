/*
 * Receives two user actions on an audio list item: a tap on its play control, and a tap on the
 * item's view.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates;

import android.view.View;

import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioAttachListItem;

public interface AudioAttachCallback
{
    void onPlayClick(AudioAttachListItem audioAttachListItem);
    void onItemClick(View view, AudioAttachListItem audioAttachListItem);
}
