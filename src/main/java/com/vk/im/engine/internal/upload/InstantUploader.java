/*
 * Sends an attach to the uploader for its type. Images, docs, audio messages, graffiti, stories
 * and videos each get a new type-specific uploader built with the environment, and that uploader's
 * result is returned unchanged. canUpload accepts exactly those six types, so calling it first
 * avoids the UnsupportedOperationException that upload throws for anything else.
 */
package com.vk.im.engine.internal.upload;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachAudioMsg;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.attaches.AttachGraffiti;
import com.vk.im.engine.models.attaches.AttachImage;
import com.vk.im.engine.models.attaches.AttachStory;
import com.vk.im.engine.models.attaches.AttachVideo;
import com.vk.im.engine.j.ProgressListener;

public final class InstantUploader implements AttachUploader {

    private final ImEnvironment environment;

    public InstantUploader(ImEnvironment imEnvironment) {
        this.environment = imEnvironment;
    }

    @Override
    public Uploader upload(Attach attach, ProgressListener progressListener) {
        // The checks run in this order and the first match wins, which matters only for an attach
        // that is an instance of more than one of these types.
        if (attach instanceof AttachImage) {
            return new ImageUploader(this.environment, (AttachImage) attach).upload(attach, progressListener);
        }
        if (attach instanceof AttachDoc) {
            return new DocUploader(this.environment, (AttachDoc) attach).upload(attach, progressListener);
        }
        if (attach instanceof AttachAudioMsg) {
            return new AudioMsgUploader(this.environment, (AttachAudioMsg) attach).upload(attach, progressListener);
        }
        if (attach instanceof AttachGraffiti) {
            return new GraffitiUploader(this.environment, (AttachGraffiti) attach).upload(attach, progressListener);
        }
        if (attach instanceof AttachStory) {
            return new StoryUploader(this.environment, (AttachStory) attach).upload(attach, progressListener);
        }
        if (attach instanceof AttachVideo) {
            return new VideoUploader(this.environment, (AttachVideo) attach).upload(attach, progressListener);
        }
        // A null attach matches no instanceof check and also ends up here.
        throw new UnsupportedOperationException("Unsupported attach: " + attach);
    }

    @Override
    public boolean canUpload(Attach attach) {
        return (attach instanceof AttachImage) || (attach instanceof AttachDoc) || (attach instanceof AttachAudioMsg) || (attach instanceof AttachGraffiti) || (attach instanceof AttachStory) || (attach instanceof AttachVideo);
    }
}
