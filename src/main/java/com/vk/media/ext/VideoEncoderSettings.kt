/*
 * Pairs a video frame size with a bitrate, offers a low and a high preset, and lets either be sent
 * through an Android Parcel.
 */
package com.vk.media.ext

import android.os.Parcel
import android.os.Parcelable
import lib.media.core.MediaUtils

class VideoEncoderSettings(val frameSize: Int,
                           val bitrate: Int): Parcelable {

    /**
     * Reads frameSize first and then bitrate, the same order writeToParcel writes them; swapping
     * either side would mix up the two values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(frameSize)
        parcel.writeInt(bitrate)
    }

    companion object {
        /**
         * Both presets are built once, when the companion object is first used, so highQuality
         * keeps the maxVideoBitrate() value from that moment.
         */
        private val lowQuality = VideoEncoderSettings(frameSize = 432, bitrate = 1000_000)
        private val highQuality = VideoEncoderSettings(frameSize = 1280, bitrate = MediaUtils.maxVideoBitrate())

        @JvmField val CREATOR = object : Parcelable.Creator<VideoEncoderSettings> {
            override fun createFromParcel(parcel: Parcel): VideoEncoderSettings {
                return VideoEncoderSettings(parcel)
            }

            override fun newArray(size: Int): Array<VideoEncoderSettings?> {
                return arrayOfNulls(size)
            }
        }

        fun getLowQuality(): VideoEncoderSettings {
            return lowQuality
        }

        fun getHighQuality(): VideoEncoderSettings {
            return highQuality
        }
    }
}
