/*
 * Casts a Parcelable to Attachment; a null or non-Attachment argument makes the cast throw.
 */
package com.vk.newsfeed.posting

import android.os.Parcelable
import com.vk.dto.common.Attachment

internal object OriginalAttachmentCast : (Parcelable?) -> Attachment {

    override fun invoke(parcelable: Parcelable?): Attachment {
        return parcelable as Attachment
    }
}
