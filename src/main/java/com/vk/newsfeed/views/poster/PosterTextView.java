/*
 * A non-editable poster text view that forwards text size, constants, color and mention-parsing
 * settings to a PosterTextDelegate bound to it. It keeps the same delegate pattern as
 * PosterEditText.
 */
package com.vk.newsfeed.views.poster;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import com.vk.dto.newsfeed.entries.Poster;

public class PosterTextView extends AppCompatTextView implements PosterTextViews {

    private final PosterTextDelegate textDelegate = new PosterTextDelegate(this);

    public PosterTextView(Context context) {
        super(context);
    }

    @Override
    public void updateTextSize(int additionalSizeSp) {
        textDelegate.updateTextSize(additionalSizeSp);
    }

    public void setConstants(Poster.Constants constants) {
        textDelegate.setConstants(constants);
    }

    @Override
    public void setTextColor(int color) {
        // The base view is updated before the delegate receives the same color.
        super.setTextColor(color);
        textDelegate.setTextColor(color);
    }

    public void setWithMentionsParsing(boolean withMentionsParsing) {
        textDelegate.setWithMentionsParsing(withMentionsParsing);
    }
}
