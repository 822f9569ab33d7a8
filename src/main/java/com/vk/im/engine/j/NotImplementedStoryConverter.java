/*
 * A StoryConverter shared through the INSTANCE singleton whose convert never returns a Uri: every
 * call throws kotlin.NotImplementedError, whatever the params or listener.
 */
package com.vk.im.engine.j;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.models.camera.VideoParams;

import kotlin.NotImplementedError;

public final class NotImplementedStoryConverter implements StoryConverter {

    @NonNull
    public static final NotImplementedStoryConverter INSTANCE = new NotImplementedStoryConverter();

    /**
     * Private constructor keeps INSTANCE the only object of this class.
     */
    private NotImplementedStoryConverter() {
    }

    @NonNull
    @Override
    public Uri convert(@NonNull VideoParams params, @Nullable ProgressListener progressListener) {
        throw new NotImplementedError();
    }
}
