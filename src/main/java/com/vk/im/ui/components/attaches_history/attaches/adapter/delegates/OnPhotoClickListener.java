/*
 * Receives short and long taps on a photo, identified by its position.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates;

public interface OnPhotoClickListener
{
    void onPhotoClick(int position);

    void onPhotoLongClick(int position);
}
