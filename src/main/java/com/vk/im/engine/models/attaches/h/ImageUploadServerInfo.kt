package com.vk.im.engine.models.attaches.h

import com.vk.im.engine.models.upload.UploadServer

/** The messages' photo upload server, with the album and user it saves to. */
class ImageUploadServerInfo(val uploadServer: UploadServer, val albumId: Int, val userId: Int)
