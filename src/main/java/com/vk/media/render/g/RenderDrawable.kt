/*
 * Wraps an external-texture EGL drawable whose frames go either to a test drawer or to the base
 * drawing path. Because test mode is fixed off, every frame takes the base path. The factory
 * builds the drawable and binds the given render texture to it.
 */
package com.vk.media.render.g

import android.util.Log

import com.vk.media.gles.EglDrawable
import com.vk.media.gles.EglTexture
import com.vk.media.render.RenderTexture

class RenderDrawable(texture: EglTexture) : EglDrawable(texture) {
    private val testDrawer = EglDrawable.TestDrawer()
    fun getTestDrawer(): EglDrawable.TestDrawer {
        return testDrawer
    }

    // Test drawing is switched off, frames always go through the regular path
    val isTestMode: Boolean
        get() = false

    override fun drawFrame(textureId: Int, vertices: FloatArray, texCoords: FloatArray, flip: EglDrawable.Flip) {
        if (isTestMode) {
            testDrawer.draw()
        }
        else {
            super.drawFrame(textureId, vertices, texCoords, flip)
        }
    }

    companion object {
        fun create(texture: RenderTexture): RenderDrawable? {
            return try {
                // The program type is TEXTURE_EXT, and the render texture is attached to this
                // drawable's texture id. If anything throws, the error is logged and the factory
                // returns null, so callers must handle a null drawable.
                RenderDrawable(EglTexture(EglTexture.ProgramType.TEXTURE_EXT)).apply {
                    texture.attach(textureId())
                }
            }
            catch (e: Throwable) {
                Log.e("RenderDrawable", "cant't init error=$e")
                null
            }
        }
    }
}
