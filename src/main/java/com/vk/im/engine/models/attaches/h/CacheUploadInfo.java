package com.vk.im.engine.models.attaches.h;

import androidx.annotation.WorkerThread;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.attaches.AttachImage;
import com.vk.im.engine.models.attaches.AttachVideo;
import com.vk.im.engine.models.attaches.WithLocalFile;

import java.io.File;

/**
 * Helpers that map attachments to upload-cache entries.
 */
public final class CacheUploadInfo {
    /**
     * Returns "" for any attach that is not an image, video or doc.
     */
    public static final String getTypeName(Attach attach) {
        String typeName;
        if (attach instanceof AttachImage) {
            typeName = "photo";
        } else if (attach instanceof AttachVideo) {
            typeName = "video";
        } else if (attach instanceof AttachDoc) {
            typeName = "doc";
        } else {
            typeName = "";
        }
        return typeName;
    }

    /**
     * Key is path plus modification time, e.g. "/a/b.jpg" modified at 1700 gives "/a/b.jpg_1700",
     * so editing the file yields a new key.
     */
    public static final String getCacheKey(File file) {
        StringBuilder builder = new StringBuilder();
        builder.append(file.getPath());
        builder.append('_');
        builder.append(file.lastModified());
        return builder.toString();
    }

    /**
     * Reads the file's modification time through getCacheKey, so keep it off the main thread.
     */
    @WorkerThread
    public static final UploadCacheInfo createUploadInfo(Attach attach) {
        // Returns null when the attach has no local file or is not an image, video or doc; callers
        // must handle null.
        WithLocalFile withLocalFile = attach instanceof WithLocalFile ? (WithLocalFile) attach : null;
        if (withLocalFile == null) {
            return null;
        }
        File localFile = withLocalFile.getLocalFile();
        if (localFile == null) {
            return null;
        }
        String cacheKey = getCacheKey(localFile);
        UploadCacheInfo info;
        if (attach instanceof AttachImage) {
            int attachType = attach.getAttachType();
            AttachImage image = (AttachImage) attach;
            info = new UploadCacheInfo(cacheKey, "photo", attachType, image.getId(), image.getAccessKey());
        } else if (attach instanceof AttachVideo) {
            int attachType = attach.getAttachType();
            AttachVideo video = (AttachVideo) attach;
            info = new UploadCacheInfo(cacheKey, "video", attachType, video.getId(), video.getAccessKey());
        } else if (attach instanceof AttachDoc) {
            int attachType = attach.getAttachType();
            AttachDoc doc = (AttachDoc) attach;
            info = new UploadCacheInfo(cacheKey, "doc", attachType, doc.getId(), doc.getAccessKey());
        } else {
            info = null;
        }
        return info;
    }
}
