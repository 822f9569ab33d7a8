/*
 * Scales a video's size so the whole video fits inside the view's measured size, keeping its
 * aspect ratio, and hands that size and a fit type to the view. fitVideoToViewDefault fills in
 * FIT_ONE_DIMEN_SMART when the caller leaves the fit type out.
 */
package com.vk.media.player.video.view;

import com.vk.media.player.video.VideoResizer;

public final class VideoTextureViewFitter {
    public static final void fitVideoToView(VideoTextureView view, int videoWidth, int videoHeight, VideoResizer.VideoFitType contentScaleType) {
        // The smaller ratio fits the whole video inside the view. Example: view 1080x1920, video
        // 1280x720 gives k = min(0.84375, 2.667) = 0.84375, so the size becomes 1080x608.
        float k = Math.min(((float) view.getMeasuredWidth()) / ((float) videoWidth), ((float) view.getMeasuredHeight()) / ((float) videoHeight));
        // Before the view's first measure pass its measured size is 0, which gives k = 0 and a 0x0
        // video size.
        view.setVideoSize(kotlin.math.MathKt.roundToInt(((float) videoWidth) * k), kotlin.math.MathKt.roundToInt(((float) videoHeight) * k));
        view.setContentScaleType(contentScaleType);
    }

    // Uses FIT_ONE_DIMEN_SMART when bit 4 of the mask marks the scale type as omitted
    public static void fitVideoToViewDefault(VideoTextureView view, int videoWidth, int videoHeight, VideoResizer.VideoFitType contentScaleType, int defaultMask, Object unused) {
        // The value 4 in the mask marks the scale type argument as omitted.
        if ((defaultMask & 4) != 0) {
            contentScaleType = VideoResizer.VideoFitType.FIT_ONE_DIMEN_SMART;
        }
        fitVideoToView(view, videoWidth, videoHeight, contentScaleType);
    }
}
