/*
 * An editable poster text field that passes text size, poster constants, text color and
 * mention-parsing settings on to its own PosterTextDelegate. The three constructors only call the
 * matching base editor constructor, so setup is the same whichever one the inflater picks.
 */
package com.vk.newsfeed.views.poster;

import android.content.Context;
import android.util.AttributeSet;

import com.vk.common.view.SelectionChangeEditText;
import com.vk.dto.newsfeed.entries.Poster;

public class PosterEditText extends SelectionChangeEditText implements PosterTextViews {

    /**
     * Each view gets one delegate, created with this view as its target and kept for the view's
     * whole lifetime.
     */
    private final PosterTextDelegate textDelegate = new PosterTextDelegate(this);

    public PosterEditText(Context context) {
        super(context);
    }

    public PosterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void updateTextSize(int additionalSizeSp /*= 0*/) {
        textDelegate.updateTextSize(additionalSizeSp);
    }

    public void setConstants(Poster.Constants constants) {
        textDelegate.setConstants(constants);
    }

    @Override
    public void setTextColor(int color) {
        // The base view takes the color first, and then the delegate is given the same value.
        super.setTextColor(color);
        textDelegate.setTextColor(color);
    }

    public void setWithMentionsParsing(boolean withMentionsParsing) {
        textDelegate.setWithMentionsParsing(withMentionsParsing);
    }
}
