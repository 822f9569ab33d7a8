package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.common.Good

/** A product of a shop attached to a post. */
class MarketAttachment(@JvmField val good: Good) : Attachment()
