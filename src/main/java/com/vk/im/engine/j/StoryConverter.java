/*
 * Converts a video described by VideoParams into a result Uri, optionally reporting progress
 * through a ProgressListener.
 */
package com.vk.im.engine.j;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.models.camera.VideoParams;

public interface StoryConverter {

    @NonNull
    Uri convert(@NonNull VideoParams params, @Nullable ProgressListener progressListener);
}
