/*
 * Wraps an optional texture. The id it reports comes from that texture, and a release that
 * includes the program drops the texture.
 */
package com.vk.media.gles;

/**
 * Stand-in for the GL drawable (no GL context can be had here): it keeps its texture and draws
 * nothing.
 */
public class EglDrawable {

    /** How a frame is flipped when drawn. */
    public enum Flip {
        /**
         * Tells the draw calls which axis, if any, to mirror the frame along.
         */
        NO_FLIP, VERTICAL, HORIZONTAL
    }

    /** Draws a test pattern instead of the frame; the stand-in draws nothing. */
    public static class TestDrawer {
        public void reset() {
        }

        public void draw() {
        }
    }

    /**
     * Null after the no-argument constructor or after release(true).
     */
    private EglTexture texture;

    public EglDrawable() {
    }

    public EglDrawable(EglTexture texture) {
        this.texture = texture;
    }

    /**
     * Answers 0 while no texture is held, for example after release(true).
     */
    public int textureId() {
        return texture != null ? texture.textureId() : 0;
    }

    public EglTexture getTexture() {
        return texture;
    }

    /** The drawable's GL program; the stand-in makes none. */
    protected int createProgram() {
        return 0;
    }

    public void drawTexture(int textureId, float[] mvpMatrix, float[] texMatrix, Flip flip) {
    }

    protected void draw(int program, float[] viewProj, float[] texProj, Flip flip, java.nio.ByteBuffer pixels, int width, int height) {
    }

    protected void draw(int program, float[] viewProj, float[] texProj, Flip flip, int textureId, int width, int height) {
    }

    public void drawFrame(int textureId, float[] vertices, float[] texCoords, Flip flip) {
    }

    /**
     * Only release(true) drops the texture. After release(false), textureId still returns the old
     * id.
     */
    public void release(boolean releaseProgram) {
        if (releaseProgram) {
            texture = null;
        }
    }
}
