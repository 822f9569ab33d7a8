package com.vk.newsfeed.posting.attachments

/**
 * The composer's tabbed attach screen is in no file of the tree (the composer opens its pickers one
 * by one); what stands here is the kinds of attachment its tabs offer, in their order, which
 * [AttachTypeMapping]'s tables are keyed by.
 */
class PostingAttachActivity private constructor() {

    enum class AttachType {
        Photo,
        Music,
        Video,
        Document,
        Place,
        Good,
        Poll
    }
}
