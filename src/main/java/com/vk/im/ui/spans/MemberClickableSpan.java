/*
 * Abstract clickable span whose text is drawn without an underline; subclasses supply onClick.
 */
package com.vk.im.ui.spans;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.NonNull;

public abstract class MemberClickableSpan extends ClickableSpan {
    /**
     * Does not call super, so ClickableSpan's link color is not applied either; the text keeps its
     * own color and the underline is switched off.
     */
    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        paint.setUnderlineText(false);
    }
}
