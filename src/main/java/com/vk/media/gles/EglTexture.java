/*
 * Gives each texture a distinct id from one process-wide counter and records its program type and
 * its mirroring and waiting flags.
 */
package com.vk.media.gles;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the GL texture program (no GL context can be had here): it hands out a texture id
 * and compiles no shader.
 */
public class EglTexture {

    /** The kind of texture the program samples. */
    public enum ProgramType {
        TEXTURE_2D, TEXTURE_EXT
    }

    /**
     * Atomic, so textures made on different threads still get distinct ids. The first id is 1,
     * which leaves 0 free to mean no texture, as EglDrawable uses it.
     */
    private static final AtomicInteger ids = new AtomicInteger();

    private final ProgramType type;
    private final int textureId = ids.incrementAndGet();

    public EglTexture(ProgramType type) {
        this.type = type;
    }

    private boolean mirrored;
    private boolean waiting;

    public int textureId() {
        return textureId;
    }

    /** The time of the frame the texture holds; the stand-in holds none. */
    public long timestamp() {
        return 0;
    }

    /** Whether the texture is drawn mirrored, and whether it waits for its render target. */
    public void setFlags(boolean mirrored, boolean waiting) {
        this.mirrored = mirrored;
        this.waiting = waiting;
    }
}
