/*
 * Resizes a bitmap to the model's input size and packs its pixels into one reused direct buffer,
 * with the subclass's writePixel choosing how each pixel is encoded.
 */
package com.vk.ml.model.a

import android.graphics.Bitmap
import java.nio.ByteBuffer
import java.nio.ByteOrder

abstract class ImageNNModel (private val inputWidth: Int,
							 private val inputHeight: Int,
							 bytesPerChannel: Int,
							 channelCount: Int) : NNModel() {

	private val pixels = IntArray(inputWidth * inputHeight)
	private val inputBuffer = ByteBuffer.allocateDirect(inputWidth * inputHeight * bytesPerChannel * channelCount)

	init {
		inputBuffer.order(ByteOrder.nativeOrder())
	}

	protected fun convertBitmapToBuffer(bitmap: Bitmap): ByteBuffer {
		// Rewinds so each call refills the same buffer from the start, and every call returns that
		// same buffer.
		inputBuffer.rewind()

		bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

		for (i in 0 until inputWidth * inputHeight) {
			writePixel(pixels[i], inputBuffer)
		}

		return inputBuffer
	}

	protected abstract fun writePixel(pixel: Int, buffer: ByteBuffer)

	protected fun scaleBitmap(bitmap: Bitmap): Bitmap {
		if (bitmap.width == inputWidth && bitmap.height == inputHeight) {
			return bitmap
		}

		return Bitmap.createScaledBitmap(bitmap, inputWidth, inputHeight, false)
	}
}
