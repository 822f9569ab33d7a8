package com.vtosters.lite.attachments

/** An attachment shown by a picture of it (a photo, a video's frame). */
interface ThumbAttachment
