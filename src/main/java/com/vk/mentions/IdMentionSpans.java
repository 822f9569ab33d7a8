/*
 * A mention span with a fixed id, a changeable color and a selected flag. updateDrawState turns
 * color and flag into paint color and underline each time the text is drawn, and the formatters
 * read the id.
 */
package com.vk.mentions;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;

/**
 * A clickable span for an id-based mention; a negative id means a club to the formatters.
 */
public class IdMentionSpans extends ClickableSpan implements Spans {
    /**
     * Written only through setUnderlined. It is false at construction, so a new span draws without
     * underline.
     */
    private boolean isSelected;
    private final int id;

    /**
     * The color is 0 when the provider has none, which keeps the link color set by
     * super.updateDrawState.
     */
    @ColorInt
    private int color;

    public IdMentionSpans(int id, int color) {
        this.id = id;
        this.color = color;
    }

    public final int getId() {
        return this.id;
    }

    @Override // com.vk.mentions.Spans
    public void setUnderlined(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getColor() {
        return this.color;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    @Override // com.vk.mentions.Spans
    public void setColor(int value) {
        this.color = value;
    }

    /**
     * Clicks do nothing here; the span is used for styling and formatting.
     */
    @Override // android.text.style.ClickableSpan
    public void onClick(View widget) {
    }

    @Override // android.text.style.ClickableSpan
    public void updateDrawState(TextPaint textPaint) {
        // super sets the paint to the link color and turns underline on, and the lines below then
        // override both.
        super.updateDrawState(textPaint);
        // Color 0 is a sentinel for "keep the default link color", so fully transparent black
        // can't be set.
        if (getColor() != 0) {
            textPaint.setColor(getColor());
        }
        // Selection shows as underline; unselected spans have the default link underline turned
        // off.
        textPaint.setUnderlineText(isSelected());
    }
}
