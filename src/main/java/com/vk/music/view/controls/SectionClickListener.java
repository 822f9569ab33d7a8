/*
 * Click listener set on a MusicSectionAudioSpecialHolder card; each click opens that holder's
 * bound section using the clicked view's context.
 */
package com.vk.music.view.controls;

import android.view.View;

public final class SectionClickListener implements View.OnClickListener {
    private final MusicSectionAudioSpecialHolder holder;

    public SectionClickListener(final MusicSectionAudioSpecialHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(final View view) {
        holder.openSection(view);
    }
}
