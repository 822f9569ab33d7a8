package com.vk.dto.common

/**
 * Something attached to a post, a comment or a message: a photo, a video, a place ...
 */
abstract class Attachment
