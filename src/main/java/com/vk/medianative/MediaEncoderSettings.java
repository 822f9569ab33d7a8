/*
 * Mutable bag of encoder parameters with public fields, filled in by the caller; only the callback
 * is required at construction.
 */
package com.vk.medianative;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class MediaEncoderSettings {

    public final MediaNative.EncoderHandler.Callback callback;
    /**
     * Defaults to a portrait ratio, 9 / 16 = 0.5625.
     */
    public float aspectRatio = 9.0f / 16;
    public String inputFilePath;
    public String outputFilePath;
    public boolean mirror;
    public int frameRadius;
    public int videoBitrate;
    public int videoWidth;
    public int videoHeight;
    public int audioBitrate;
    /**
     * One key frame each second unless changed.
     */
    public int keyFrameIntervalSec = 1;
    public float audioVolume = 1f;
    /**
     * Music is silent by default, while the recorded audio keeps full volume.
     */
    public float musicVolume = 0f;
    public int musicDelay = 0;
    @Nullable
    public String musicFilePath;

    @Nullable
    public WeakReference<MediaNative.EncoderHandler> eventHandlerRef;

    @Nullable
    public float[] matrix = null;
    public boolean[] animatedLayers;

    public MediaEncoderSettings(@NonNull MediaNative.EncoderHandler.Callback callback) {
        this.callback = callback;
    }

    public void setEventHandler(@NonNull MediaNative.EncoderHandler eventHandler) {
        this.eventHandlerRef = new WeakReference<>(eventHandler);
    }
}
