package com.vk.dto.common

/** An attachment the image viewer can show (a photo, an image document). */
interface AttachmentWithMedia
