/*
 * Wraps an EglTexture in a new EglDrawable on every call, with nothing cached or shared between
 * calls.
 */
package com.vk.media.render;

import com.vk.media.gles.EglDrawable;
import com.vk.media.gles.EglTexture;

/** Makes the renderers' drawables (the GL stand-ins, which draw nothing). */
public final class RenderUtils {
    private RenderUtils() {
    }

    /** A drawable of the texture. */
    public static EglDrawable createTextureDrawable(EglTexture texture) {
        return new EglDrawable(texture);
    }
}
