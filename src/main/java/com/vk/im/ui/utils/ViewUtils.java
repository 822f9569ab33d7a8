/*
 * Tests what fraction of a View's area is visible on screen against a threshold between 0 and 1.
 */
package com.vk.im.ui.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

public class ViewUtils
{
    /**
     * One Rect per thread, reused on every call instead of being allocated each time.
     */
    private static final ThreadLocal<Rect> rectCache = new ThreadLocal<Rect>()
    {
        @Override
        protected Rect initialValue()
        {
            return new Rect();
        }
    };

    public static boolean isAtLeastVisible(@NonNull View frame, @FloatRange(from = 0.0D, to = 1.0D) float partialVisible)
    {
        Rect rect = rectCache.get();
        frame.getGlobalVisibleRect(rect);
        // A 100x200 view with a 100x100 visible part gives 0.5, which passes a threshold of 0.5. A
        // zero-area view with nothing visible gives 0/0, which is NaN, so the result is false.
        return ((float)(rect.width() * rect.height())) / ((float)(frame.getHeight() * frame.getWidth())) >= partialVisible;
    }
}
