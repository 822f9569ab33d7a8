package com.vk.im.engine.models.attaches.h

/** What the photo upload server answers: the fields photos.saveMessagesPhoto takes. */
class ImageUploadResult(val server: String, val photo: String, val hash: String)
