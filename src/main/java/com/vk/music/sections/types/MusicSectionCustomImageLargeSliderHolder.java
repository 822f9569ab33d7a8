/*
 * Large custom-image section holder for sliders; it differs from the list variant only in the
 * resource id it passes.
 */
package com.vk.music.sections.types;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

public final class MusicSectionCustomImageLargeSliderHolder extends MusicSectionCustomImageHolder {
    public MusicSectionCustomImageLargeSliderHolder(@NonNull final ViewGroup parent) {
        super(2131558637, parent);
    }
}
