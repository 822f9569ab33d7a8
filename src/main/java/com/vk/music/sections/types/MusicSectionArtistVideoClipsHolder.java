/*
 * Artist variant of the video clip holder: it runs the parent's binding first, then, only for
 * MusicVideoFile items, hides the avatar and replaces the subtitle with formatted text.
 */
package com.vk.music.sections.types;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vk.core.utils.VideoFormatter;
import com.vk.dto.common.MusicVideoFile;
import com.vk.dto.common.VideoFile;
import com.vk.extensions.ViewExtKt;

public final class MusicSectionArtistVideoClipsHolder extends MusicSectionVideoClipsHolder {

    public MusicSectionArtistVideoClipsHolder(@NonNull final ViewGroup container) {
        super(container);
    }

    @Override
    public void bind(@NonNull VideoFile thumb) {
        super.bind(thumb);

        // Plain VideoFile items return here and keep only what the parent's bind set; the changes
        // below run after super.bind, so they take precedence.
        if (!(thumb instanceof MusicVideoFile)) return;
        ViewExtKt.setVisible(getAvatar(), false);
        getSubtitle().setText(VideoFormatter.formatSubtitle((MusicVideoFile)thumb));
    }
}
