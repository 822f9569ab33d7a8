package com.vtosters.lite.attachments

import com.vk.dto.photo.Photo

/** A photo album attached by its cover photo. */
class AlbumAttachment(cover: Photo) : PhotoAttachment(cover)
