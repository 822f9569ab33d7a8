/*
 * View holder for a fake-audio section header. It writes the section's title and subtitle into two
 * text views, and it hides the view with id play once at construction, so binds never have to
 * touch that view.
 */
package com.vk.music.sections.types;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vk.dto.music.Section;
import com.vk.music.ui.common.MusicViewHolder;
import com.vtosters.lite.R;
import com.vtosters.lite.ViewUtils;

public final class MusicFakeAudioSectionHeaderHolder extends MusicViewHolder<Section> {
    private final TextView titleView;
    private final TextView subtitleView;

    public MusicFakeAudioSectionHeaderHolder(@NonNull final ViewGroup parent, final boolean isHorizontallyScrolled) {
        // The layout depends on whether the holder sits in a horizontally scrolled list; both
        // layouts need title, listens and play views, or the lookups below return null and
        // setVisibility throws.
        super(isHorizontallyScrolled ? 2131559336 : 2131559332, parent);
        titleView = this.itemView.findViewById(R.id.title);
        subtitleView = this.itemView.findViewById(R.id.listens);
        this.itemView.findViewById(R.id.play).setVisibility(View.GONE);
    }

    @Override
    public void bind(@NonNull Section item) {
        // Each bind only overwrites the two texts, so no other view state changes between items.
        ViewUtils.setText(titleView, item.title);
        ViewUtils.setText(subtitleView, item.subtitle, true);
    }
}
