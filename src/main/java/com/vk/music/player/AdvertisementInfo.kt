/*
 * Holds an ad's button title, button link, duration and image links, with value equality over all
 * four fields.
 */
package com.vk.music.player

import android.util.SparseArray

class AdvertisementInfo(val btnTitle: String? = null, val btnUrl: String? = null,
                        val duration: Int,
                        val imgUrls: SparseArray<String>? = SparseArray()) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AdvertisementInfo) return false

        if (btnTitle != other.btnTitle) return false
        if (btnUrl != other.btnUrl) return false
        if (duration != other.duration) return false
        if (imgUrls != other.imgUrls) return false

        return true
    }

    /**
     * A null field hashes as 0, and each field folds in with factor 31.
     */
    override fun hashCode(): Int {
        var result = btnTitle?.hashCode() ?: 0
        result = 31 * result + (btnUrl?.hashCode() ?: 0)
        result = 31 * result + duration
        result = 31 * result + (imgUrls?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdvertisementInfo(btnTitle=$btnTitle, btnUrl=$btnUrl, duration=$duration, imgUrls=$imgUrls)"
    }
}
