/*
 * Observer that receives the AudioMsgPlayer whose state changed.
 */
package com.vk.im.ui.r.a;

import androidx.annotation.NonNull;

public interface AudioMsgPlayerListener
{
    void onPlayerChanged(@NonNull AudioMsgPlayer sender);
}
