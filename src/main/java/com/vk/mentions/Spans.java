/*
 * Styling hooks that set a span's color and whether it is underlined.
 */
package com.vk.mentions;

public interface Spans {
    void setColor(int color);

    void setUnderlined(boolean underlined);
}
