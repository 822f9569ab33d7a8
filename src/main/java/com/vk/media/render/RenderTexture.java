/*
 * Wraps a SurfaceTexture built on a GL texture id, so that frames a producer draws can be latched
 * along with their transform matrix. attach must be called first. Until then getSurfaceTexture is
 * null and update returns false. Attaching a different id releases the old SurfaceTexture and
 * makes a new one, so a producer must fetch getSurfaceTexture again after that.
 */
package com.vk.media.render;

import android.graphics.SurfaceTexture;

/**
 * The texture a producer (the player) draws into: a SurfaceTexture on an external texture id,
 * whose frames the renderer takes. Part of the renderer stand-in: with no GL context, taking a
 * frame only latches its transform.
 */
public class RenderTexture {

    /** Told when the texture fails. */
    public interface TextureErrorListener {
        void onTextureError(Renderer.Error error, Throwable throwable);
    }

    /** What can go wrong with the texture. */
    public static class Renderer {
        public enum Error {
            ERROR_EGL, ERROR_TEXTURE
        }
    }

    private final TextureErrorListener errorListener;
    private SurfaceTexture surfaceTexture;
    private int textureId;

    public RenderTexture(TextureErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /** Binds the texture to the id of a drawable's texture; a new SurfaceTexture is made for it. */
    public void attach(int textureId) {
        // Attaching the same id while a SurfaceTexture exists does nothing, so a repeated attach
        // keeps the producer's surface valid.
        if (this.textureId == textureId && surfaceTexture != null) {
            return;
        }
        this.textureId = textureId;
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textureId);
    }

    public int getTextureId() {
        return textureId;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /** Latches the newest frame and its transform into matrix. */
    public boolean update(float[] matrix) {
        // The field is read once into a local so that the null check and the calls below use the
        // same instance.
        SurfaceTexture texture = surfaceTexture;
        if (texture == null) {
            return false;
        }
        try {
            texture.updateTexImage();
            // matrix needs room for 16 floats, the 4x4 transform that getTransformMatrix fills.
            texture.getTransformMatrix(matrix);
            return true;
        } catch (Throwable e) {
            if (errorListener != null) {
                errorListener.onTextureError(Renderer.Error.ERROR_EGL, e);
            }
            return false;
        }
    }
}
