/*
 * Wraps a product and keeps one mutable source value that all product attachments share.
 */
package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.common.Good

/** A product of a shop attached to a post. */
class MarketAttachment(@JvmField val good: Good) : Attachment() {
    /**
     * source lives in the companion, so there is one value for the whole process. It starts as
     * wall, and setSource changes what every later getSource call returns.
     */
    companion object {
        /** Where a product opened from an attachment counts as opened from (the list shown). */
        private var source = com.vtosters.lite.fragments.market.GoodFragment.Builder.Source.wall

        @JvmStatic
        fun getSource(): com.vtosters.lite.fragments.market.GoodFragment.Builder.Source = source

        @JvmStatic
        fun setSource(source: com.vtosters.lite.fragments.market.GoodFragment.Builder.Source) {
            this.source = source
        }
    }
}
