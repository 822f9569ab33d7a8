/*
 * Picks a playback quality for VideoFile objects and builds player sources, labels, subtitles and
 * icons from it. Everything shares one integer quality scale: -3 DASH, -2 HLS, -1 external or
 * unknown, and 2 through 8 for 240p up to 2160p. getVideoQuality combines the URLs a file has, the
 * display cap from playerType and a per-connection preference through clampQuality. saveQuality
 * writes that preference, and getQualityUrl turns a chosen code back into a URL. The remaining
 * helpers format durations and titles, map error and section codes, and broadcast album moves; the
 * init block tunes the Vigo network client once, on first use of any member.
 */
package com.vk.libvideo

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.annotation.WorkerThread
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import core.model.utils.ModelUtils
import com.vk.bridges.VideoBridge
import com.vk.core.drawable.TextDrawable
import com.vk.core.network.Network
import com.vk.core.network.utils.NetworkUtils
import com.vk.core.preference.Preference
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vk.dto.common.VideoFile
import com.vk.emoji.Emoji
import com.vk.media.player.PlayerTypes
import com.vk.media.player.video.VideoFileSource
import com.vk.metrics.eventtracking.VkTracker
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

object VideoUtils {
    /**
     * Read from the default preferences; markFastSeekTooltipShown sets the same key to true, so
     * this stays false until that call.
     */
    val isFastSeekTooltipShown: Boolean
        get() = Preference.getDefaultPrefs().getBoolean("video_fast_seek_tooltip", false)

    init {
        // Runs once, when the object is first touched; it takes connect and read timeouts from the
        // bridge, fixes the write timeout at one second, then stores the builder back.
        if (VideoBridge.get().isVigoEnabled()) {
            val Builder = Network.getClientBuilder(Network.ClientType.CLIENT_VIGO)
            Builder.connectTimeout(VideoBridge.get().getVigoConnectTimeout(), TimeUnit.MILLISECONDS)
            Builder.readTimeout(VideoBridge.get().getVigoReadTimeout(), TimeUnit.MILLISECONDS)
            Builder.writeTimeout(1000L, TimeUnit.MILLISECONDS)
            Network.setClientBuilder(Network.ClientType.CLIENT_VIGO, Builder)
        }
    }

    /**
     * Caps candidate by a connection-based limit, then raises the result to at least alternative,
     * so alternative wins if the two conflict. The limit is a saved per-connection choice (stored
     * by saveQuality as quality minus 2, hence the +2 here) or, with none saved, a default per
     * connection type. Example: on "lte" with nothing saved the limit is 5; candidate 6 and
     * alternative 3 give min(5, 6) = 5, then max(5, 3) = 5.
     */
    private fun clampQuality(candidate: Int, alternative: Int): Int {
        val bestConnectionType = NetworkUtils.getConnectionType()
        val saved = Preference.getAppPrefs().getInt("video_quality_$bestConnectionType", -1)
        val quality: Int

        quality = when {
            // -1 is the getInt default, meaning no choice has been saved for this connection type.
            saved != -1 -> saved + 2
            "edge" == bestConnectionType -> 2
            "3g" == bestConnectionType -> 4
            "wifi" != bestConnectionType && "ethernet" != bestConnectionType -> if ("lte" == bestConnectionType) 5 else 3
            else -> 8
        }

        val finalQuality = if (quality < candidate) quality else candidate

        return max(finalQuality, alternative)
    }

    @WorkerThread
    @JvmStatic
    fun getVideoQuality(videoFile: VideoFile): Int {
        if (videoFile.preferHls()) {
            return -2
        }

        val is240Empty = TextUtils.isEmpty(videoFile.url240)
        val is360Empty = TextUtils.isEmpty(videoFile.url360)
        val is480Empty = TextUtils.isEmpty(videoFile.url480)
        val is720Empty = TextUtils.isEmpty(videoFile.url720)
        val is1080Empty = TextUtils.isEmpty(videoFile.url1080)
        val is1440Empty = TextUtils.isEmpty(videoFile.url1440)
        val is2160Empty = TextUtils.isEmpty(videoFile.url2160)
        if (!is240Empty && is360Empty && is480Empty && is720Empty && is1080Empty && is1440Empty && is2160Empty) {
            return 2
        }
        if (is240Empty && !is360Empty && is480Empty && is720Empty && is1080Empty && is1440Empty && is2160Empty) {
            return 3
        }
        if (is240Empty && is360Empty && !is480Empty && is720Empty && is1080Empty && is1440Empty && is2160Empty) {
            return 4
        }
        if (is240Empty && is360Empty && is480Empty && !is720Empty && is1080Empty && is1440Empty && is2160Empty) {
            return 5
        }
        if (is240Empty && is360Empty && is480Empty && is720Empty && !is1080Empty && is1440Empty && is2160Empty) {
            return 6
        }
        if (is240Empty && is360Empty && is480Empty && is720Empty && is1080Empty && !is1440Empty && is2160Empty) {
            return 7
        }
        if (is240Empty && is360Empty && is480Empty && is720Empty && is1080Empty && is1440Empty && !is2160Empty) {
            return 8
        }

        // With several URLs: if only 360p and 720p exist and playerType is 6, max is 5 and min is
        // 3; max stays 5, and clampQuality(5, 3) on wifi with nothing saved returns 5.
        val playerQuality = playerType
        // The max is the highest available quality, including 1440p (7).
        // With no URLs at all, max falls back to 2 and min to 8.
        var maxQuality = if (!is2160Empty) 8 else if (!is1440Empty) 7 else if (!is1080Empty) 6 else if (!is720Empty) 5 else if (!is480Empty) 4 else if (!is360Empty) 3 else 2
        val minQuality = if (!is240Empty) 2 else if (!is360Empty) 3 else if (!is480Empty) 4 else if (!is720Empty) 5 else if (!is1080Empty) 6 else if (!is1440Empty) 7 else 8

        // The chosen quality never exceeds what the display supports.
        if (maxQuality >= playerQuality) {
            maxQuality = playerQuality
        }

        // The floor is the lowest available quality, lowered to playerQuality when the display cap
        // is below it.
        return clampQuality(maxQuality, min(minQuality, playerQuality))
    }

    @JvmStatic
    fun createLiveDrawable(resources: Resources): Drawable {
        // Defaults are 6dp text, padding 6 and colour -1, which as an ARGB int is opaque white.
        return createLiveDrawable(resources, 6.0f, 6.0f, -1)
    }

    @JvmStatic
    fun createLiveDrawable(resources: Resources, fontSizeDp: Float, paddingDp: Float, textColor: Int): Drawable {

        // LayerDrawable draws in array order, so the "LIVE" text sits on top of the background.
        val layers = arrayOf<Drawable>(
            resources.getDrawable(R.drawable.bg_video_live),
            TextDrawable(resources, "LIVE", Screen.dpFloat(fontSizeDp), paddingDp, textColor)
        )

        return LayerDrawable(layers)
    }

    @JvmStatic
    fun createVideoSource(videoFile: VideoFile, url: String?, quality: Int = -1, shuffle: Boolean = false,
                          cacheable: Boolean = false, secure: Boolean = false, target: String? = null, launchTime: Long = 0L): VideoFileSource {
        val key = videoFile.uniqueKey()
        val oid = videoFile.ownerId
        val vid = videoFile.videoId
        val duration = videoFile.duration
        val width = videoFile.width
        val height = videoFile.height

        // 0 for local files (checked first, so a local live file is still 0), 2 for remote live
        // streams, 1 for other remote videos.
        val type: Int

        if (videoFile.isLocal) {
            type = 0
        } else {
            type = if (videoFile.isLive()) {
                2
            } else {
                1
            }
        }

        return VideoFileSource(key, vid, oid, url, quality, duration, height, width, type,
                cacheable, shuffle, secure, target, launchTime, videoFile.playbackParams)
    }

    @JvmStatic
    fun processTitle(videoTitle: CharSequence): CharSequence {
        var formatted = videoTitle
        // If emoji replacement yields an empty result, the original title is kept.
        val maybeFormatted = Emoji.getInstance().replaceEmoji(videoTitle)
        if (!TextUtils.isEmpty(maybeFormatted)) {
            formatted = maybeFormatted
        }

        return formatted
    }

    @JvmStatic
    fun getSubtitle(context: Context, videoFile: VideoFile): String {
        return getSubtitle(context, videoFile, true)
    }

    @JvmStatic
    fun getSubtitle(context: Context, videoFile: VideoFile, imageWidth: Int): String {
        // Images at least 100dp wide count as square, which allows the platform name in the
        // subtitle.
        val squareImage = imageWidth >= Screen.dp(100f)
        return getSubtitle(context, videoFile, squareImage)
    }

    @JvmStatic
    fun getSubtitle(context: Context, videoFile: VideoFile, squareImage: Boolean): String {
        // Platform text appears only for square images. Upcoming and live states replace it
        // entirely, and for other videos the duration is appended. Example: platform "X" with
        // duration 90 gives "X · 1:30"; duration 0 leaves just "X".
        var subtitle = if (!TextUtils.isEmpty(videoFile.platform) && squareImage) videoFile.platform else ""

        if (videoFile.isUpcoming()) {
            subtitle = context.getString(R.string.video_live_upcoming)
        } else if (videoFile.isLive()) {
            subtitle = context.getString(R.string.video_live)
            subtitle = subtitle.toUpperCase()
        } else {
            val duration = videoFile.duration
            if (duration > 0) {
                val durationText = formatDuration(duration)

                subtitle = if (!TextUtils.isEmpty(subtitle)) {
                    "$subtitle \u00B7 $durationText"
                } else {
                    durationText
                }
            }
        }

        return subtitle
    }

    @JvmStatic
    fun getQualityUrl(videoFile: VideoFile?, quality: Int): String? {
        // A null file gives an empty string, while an unlisted quality, or -1 for a non-external
        // file, gives null.
        var url: String? = null
        if (videoFile == null) {
            return ""
        }

        when (quality) {
            -3 -> url = videoFile.dashUrl
            -2 -> url = videoFile.hlsUrl
            -1 -> url = if (videoFile.isExternal()) {
                videoFile.externalUrl
            } else {
                null
            }
            2 -> url = videoFile.url240
            3 -> url = videoFile.url360
            4 -> url = videoFile.url480
            5 -> url = videoFile.url720
            6 -> url = videoFile.url1080
            7 -> url = videoFile.url1440
            8 -> url = videoFile.url2160
        }

        return url
    }

    @JvmStatic
    fun getTitle(videoFile: VideoFile): CharSequence {
        return processTitle(videoFile.title)
    }

    @JvmStatic
    fun formatDuration(seconds: Int): String {
        // Negative input is treated as zero. Under an hour it prints m:ss, e.g. 125 -> "2:05";
        // otherwise h:mm:ss, e.g. 3725 -> "1:02:05".
        var duration = seconds
        if (duration < 0) {
            duration = 0
        }

        return if (duration < 3600) {
            String.format("%d:%02d", duration / 60, duration % 60)
        } else {
            String.format("%d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60)
        }
    }

    @StringRes
    @JvmStatic
    fun getErrorMessageRes(errorCode: Int): Int {
        // Maps player error codes to message strings; unlisted codes are reported to VkTracker and
        // fall back to the generic error string.
        when(errorCode) {
            1 -> {
                return R.string.video_err_decode
            }
            2 -> {
                return R.string.err_internal
            }
            8 -> {
                return R.string.video_not_supported_resolution
            }
            7 -> {
                return R.string.video_not_supported_flv
            }
            6 -> {
                return R.string.video_restricted_withdrawn
            }
            10 -> {
                return R.string.video_gl_error
            }
            9 -> {
                return R.string.err_video_not_converted
            }
            4 -> {
                return R.string.err_video_not_processed
            }
            -1 -> {
                return R.string.video_err_network
            }
            5 -> {
                return R.string.video_err_live_not_ready
            }
            else -> {
                VkTracker.logException(IllegalArgumentException("Unknown video error code: $errorCode"))
                return R.string.error
            }
        }
    }

    /**
     * A display-dependent ceiling on the same 2–8 scale, read again on every access;
     * getVideoQuality uses it to cap the chosen quality.
     */
    val playerType: Int
        get() = PlayerTypes.qualityForDisplay(AppContextHolder.context)

    @IdRes
    fun getQualityIconRes(quality: Int): Int {
        // 0 means there is no icon for the code; -1 and -3 have no entry here.
        var res = 0
        when (quality) {
            -2 -> res = R.id.video_quality_hls
            2 -> res = R.id.video_quality_240
            3 -> res = R.id.video_quality_360
            4 -> res = R.id.video_quality_480
            5 -> res = R.id.video_quality_720
            6 -> res = R.id.video_quality_1080
            7 -> res = R.id.video_quality_1440
            8 -> res = R.id.video_quality_2160
        }
        return res
    }

    fun getWidestDigit(textPaint: Paint): Int {
        // Measures each digit's advance width with the given paint; the strict comparison keeps
        // the lowest digit among equal widths. Since the index equals the digit, subtracting 48
        // (the code of '0') returns that digit's value.
        val digits = "0123456789".toCharArray()
        val widths = FloatArray(digits.size)
        textPaint.getTextWidths("0123456789", widths)

        var widestDigit = 0
        var widestWidth = 0f
        widths.forEachIndexed { index: Int, width: Float ->
            if (width > widestWidth) {
                widestWidth = Math.max(widestWidth, width)
                widestDigit = index
            }
        }

        return "0123456789".get(widestDigit).toInt() - 48
    }

    fun getSectionCode(section: String?): Int {
        // 2 is the result for null or unrecognised sections.
        var code = 2
        if (section != null) {
            when (section) {
                "videos_group" -> code = 8
                "im" -> code = 1
                "fave" -> code = 6
                "video" -> code = 9
                "videos_user" -> code = 17
                else -> when {
                    // Prefix checks run in order, so "feed_videos..." must be tested before the
                    // broader "feed" prefix.
                    section.startsWith("club") -> code = 12
                    section.startsWith("feed_videos") -> code = 15
                    section.startsWith("feed") -> code = 13
                    section.startsWith("discover") -> code = 16
                    section.startsWith("search") -> code = 4
                    section.startsWith("profile") -> code = 11
                }
            }
            // "videos" matches none of the branches above, so without this check it would stay 2.
            if (section == "videos") {
                code = 14
            }
        }
        return code
    }

    fun saveQuality(quality: Int, tag: String?) {
        // Stored per tag as quality minus 2. clampQuality builds its key from the current
        // connection type and adds 2 back, so tag must match those connection names to take
        // effect.
        Preference.getAppPrefs().edit().putInt("video_quality_$tag", quality - 2).apply()
    }

    fun sendVideoMovedBroadcast(context: Context, videoFile: VideoFile, albumId: Int, from: List<Int>, to: List<Int>) {
        // A local broadcast, delivered only within this process. The album id goes under
        // target_id, and `to` and `from` go under "add" and "remove" as int arrays.
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(
                Intent("com.vkontakte.android.VIDEO_MOVED")
                    .putExtra("video", videoFile)
                    .putExtra("target_id", albumId)
                    .putExtra("add", ModelUtils.toIntArray(to))
                    .putExtra("remove", ModelUtils.toIntArray(from))
            )
    }

    @StringRes
    fun getQualityStringRes(quality: Int): Int {
        // Returns 0 for unlisted codes such as -3.
        var res = 0
        when (quality) {
            -2 -> res = R.string.video_quality_hls
            -1 -> res = R.string.video_quality_unknown
            2 -> res = R.string.video_quality_240
            3 -> res = R.string.video_quality_360
            4 -> res = R.string.video_quality_480
            5 -> res = R.string.video_quality_720
            6 -> res = R.string.video_quality_1080
            7 -> res = R.string.video_quality_1440
            8 -> res = R.string.video_quality_2160
        }
        return res
    }

    fun markFastSeekTooltipShown() {
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // isFastSeekTooltipShown sees true right away.
        Preference.getDefaultPrefs().edit().putBoolean("video_fast_seek_tooltip", true).apply()
    }
}
