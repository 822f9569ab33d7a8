/*
 * Memory-maps a model file read through a content URI, and keeps a TensorFlow Lite interpreter,
 * its options and the model buffer for subclasses. run and runForMultipleInputsOutputs use
 * whatever setInterpreter last supplied, and do nothing while it is null.
 */
package com.vk.ml.model.a

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.net.Uri
import java.io.FileInputStream
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import org.tensorflow.lite.Interpreter

abstract class NNModel {

	protected fun getModelBuffer(): MappedByteBuffer? {
		return modelBuffer
	}

	protected fun loadModelFromUri(context: Context, uriStr: String) : MappedByteBuffer? {
		try {
			val uri = Uri.parse(uriStr)
			// A null descriptor is turned into an exception so the catch returns null, as it does
			// for any parse, open or map failure.
			return mapFile(context.contentResolver.openAssetFileDescriptor(uri, "r") ?: throw NullPointerException())

		} catch (ex: Exception) {
			return null
		}
	}

	private fun mapFile(fileDescriptor: AssetFileDescriptor) : MappedByteBuffer? {
		try {
			val startOffset = fileDescriptor.startOffset
			val declaredLength = fileDescriptor.length
			val inputStream = FileInputStream(fileDescriptor.fileDescriptor)
			return inputStream.use {
				// With an unknown length the map runs to the end of the file, and closing the
				// stream in use leaves the mapping valid.
				inputStream.channel.map(FileChannel.MapMode.READ_ONLY, startOffset,
					if (declaredLength == AssetFileDescriptor.UNKNOWN_LENGTH) inputStream.channel.size() - startOffset else declaredLength)
			}
		} catch (e: Exception) {
			return null
		}
	}

	private var interpreter: Interpreter? = null
	private val options = Interpreter.Options()

	protected fun run(input: Any, output: Any) {
		interpreter?.run(input, output)
	}

	protected fun runForMultipleInputsOutputs(inputs: Array<Any>, outputs: Map<Int, Any>) {
		interpreter?.runForMultipleInputsOutputs(inputs, outputs)
	}

	protected fun setInterpreter(newInterpreter: Interpreter?) {
		interpreter = newInterpreter
	}

	protected fun getOptions(): Interpreter.Options {
		return options
	}

	protected fun setModelBuffer(value: MappedByteBuffer) {
		modelBuffer = value
	}

	private var modelBuffer: MappedByteBuffer? = null

}
