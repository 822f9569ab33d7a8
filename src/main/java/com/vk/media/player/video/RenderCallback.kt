/*
 * Groups the contracts between a GL player holder and its renderer. The host takes the view's
 * surface, exposes the texture the player draws into, and accepts render sizes and transforms. The
 * error callback reports rendering failures.
 */
package com.vk.media.player.video

import android.graphics.SurfaceTexture
import android.view.TextureView

/** What a GL player holder and its renderer tell each other. */
interface RenderCallback {

    /** The renderer between the player and the view. */
    interface RenderHost {
        /** The listener to set on the view: it hands the view's surface to the renderer. */
        val surfaceTextureListener: TextureView.SurfaceTextureListener

        fun hasRenderVideo(): Boolean

        /** The texture the player draws into, or null before the renderer has one. */
        fun getSurfaceTexture(): SurfaceTexture?

        fun setRenderSize(width: Int, height: Int)

        fun onSurfaceAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int)

        fun setTransform(matrix: FloatArray?)
    }

    /** Told when rendering fails. */
    interface ErrorCallback {
        fun onPlayerError(error: Throwable?)
    }
}
