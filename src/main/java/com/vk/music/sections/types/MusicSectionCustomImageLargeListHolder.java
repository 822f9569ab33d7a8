/*
 * Large custom-image section holder for lists; it adds nothing but the fixed resource id it passes
 * to the parent constructor.
 */
package com.vk.music.sections.types;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

public final class MusicSectionCustomImageLargeListHolder extends MusicSectionCustomImageHolder {
    public MusicSectionCustomImageLargeListHolder(@NonNull final ViewGroup parent) {
        super(2131558636, parent);
    }
}
