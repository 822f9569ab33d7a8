/*
 * Helpers for an H.264 (AVC) MediaCodec encoder: they create one, build its format and configure
 * it for surface or buffer input. Both configure helpers write the colour format into the
 * MediaFormat they are given, so isDynamicFormat on that same object reports which input mode was
 * chosen last.
 */
package common.utils.media.decoder

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat

/** The H.264 video encoder of the recorders: making, describing and configuring it. */
class DecoderUtils {
    companion object {
        private const val MIME = MediaFormat.MIMETYPE_VIDEO_AVC

        /** The device's H.264 encoder, or null when it has none. */
        fun createEncoder(): MediaCodec? = try {
            // Any failure, such as the device lacking a matching codec, yields null instead of an
            // exception.
            MediaCodec.createEncoderByType(MIME)
        } catch (e: Exception) {
            null
        }

        /** A format of the given size, bitrate and frame rate, with a key frame every second. */
        fun createFormat(width: Int, height: Int, bitrate: Int, fps: Int): MediaFormat =
            MediaFormat.createVideoFormat(MIME, width, height).apply {
                setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
                setInteger(MediaFormat.KEY_FRAME_RATE, fps)
                // The interval is counted in seconds, so at 30 fps every 30th frame is a key
                // frame.
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            }

        /** The encoder takes its frames from an input surface. */
        fun configureForSurface(encoder: MediaCodec, format: MediaFormat) {
            // configure must be called before createInputSurface and start on the codec.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
            // The two nulls mean no output surface and no encryption, as an encoder needs.
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        }

        /** The encoder takes YUV 4:2:0 frames in its input buffers, laid out as the codec chooses. */
        fun configureForBuffers(encoder: MediaCodec, format: MediaFormat) {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        }

        /** Whether the input buffers' layout is the codec's choice (flexible YUV) rather than fixed. */
        fun isDynamicFormat(format: MediaFormat): Boolean =
            format.containsKey(MediaFormat.KEY_COLOR_FORMAT) &&
                format.getInteger(MediaFormat.KEY_COLOR_FORMAT) == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
    }
}
