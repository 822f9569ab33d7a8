/*
 * Differs from its parent only in fixing the program type to plain 2D textures rather than
 * external ones.
 */
package com.vk.media.gles;

/**
 * Stand-in for the YUV texture program (no GL context can be had here): a texture of camera
 * frames given as YUV pixels; it compiles no shader.
 */
public class YUVTexture extends EglTexture {
    public YUVTexture() {
        super(ProgramType.TEXTURE_2D);
    }
}
