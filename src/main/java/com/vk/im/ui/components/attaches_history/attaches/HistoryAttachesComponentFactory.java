/*
 * Builds the history-attaches component for one media type, giving each the engine, bridge,
 * context and count this factory was made with. DOC, AUDIO, VIDEO, PHOTO and LINK each map to
 * their own component class; any other type throws UnsupportedOperationException. Only the
 * document and photo components receive the image viewer, and only the audio one receives an audio
 * player.
 */
package com.vk.im.ui.components.attaches_history.attaches;

import android.content.Context;

import com.vk.bridges.ImageViewer;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.models.attaches.MediaType;
import com.vk.im.ui.bridges.ImBridge;
import com.vk.im.ui.media.audio.AudioPlayer;

public final class HistoryAttachesComponentFactory {
    private final ImEngine engine;
    private final ImBridge bridge;
    private final ImageViewer imageViewer;
    private final Context context;
    /**
     * Passed to each component in the slot the audio and link constructors call msgVhWidth.
     */
    private final int attachCount;

    public HistoryAttachesComponentFactory(ImEngine engine,
                                           ImBridge bridge,
                                           ImageViewer imageViewer,
                                           Context context,
                                           int attachCount) {
        this.engine = engine;
        this.bridge = bridge;
        this.imageViewer = imageViewer;
        this.context = context;
        this.attachCount = attachCount;
    }

    public final HistoryAttachesComponent createComponent(MediaType mediaType) {
        switch (mediaType) {
            case DOC:
                return new DocAttachesComponent(engine, this.bridge, context, this.imageViewer, mediaType, attachCount);
            case AUDIO:
            {
                ImBridge bridge = this.bridge;
                // The player is read from the bridge each time an audio component is created.
                AudioPlayer player = bridge.getAudioPlayer();
                return new AudioAttachesComponent(engine, bridge, context, mediaType, attachCount, player);
            }
            case VIDEO:
                return new VideoAttachesComponent(bridge, engine, context, mediaType, attachCount);
            case PHOTO:
                return new PhotoAttachesComponent(imageViewer, engine, bridge, context, mediaType, attachCount);
            case LINK:
                return new LinkAttachesComponent(engine, bridge, context, mediaType, attachCount);
            // For example, an unhandled type X fails with the message "HistoryAttaches don't
            // support mediaType: X".
            default:
                StringBuilder message = new StringBuilder();
                message.append("HistoryAttaches don't support mediaType: ");
                message.append(mediaType);
                throw new UnsupportedOperationException(message.toString());
        }
    }
}
