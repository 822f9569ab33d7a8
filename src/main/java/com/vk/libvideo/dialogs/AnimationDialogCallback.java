/*
 * Lets an animated dialog ask its host for the content's bounds, visibility, aspect ratio and
 * scale type. The dialog also uses it to report show, dismiss and hide events.
 */
package com.vk.libvideo.dialogs;

import android.graphics.Rect;

import com.vk.media.player.video.VideoResizer;

public interface AnimationDialogCallback {
    void onDialogDismissStarted();

    boolean isContentVisible();

    float getContentRatio();

    void onDialogDismissed();

    void onDialogHidden();

    Rect getContentBounds();

    Rect getVisibleBounds();

    VideoResizer.VideoFitType getContentScaleType();

    void onDismissStarted(boolean animated);

    void onDialogShown();
}
