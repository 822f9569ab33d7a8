/*
 * Reached through ImRootBridge.getPhotoViewerBridge; position and count come as plain ints.
 */
package com.vk.im.ui.p;

import android.content.Context;

/**
 * Opens a photo viewer for the given photo string.
 */
public interface ImPhotoViewerBridge {
    void openPhotoViewer(Context context, String photo, int position, int count);
}
