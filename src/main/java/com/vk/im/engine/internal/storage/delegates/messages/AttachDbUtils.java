package com.vk.im.engine.internal.storage.delegates.messages;

import com.vk.core.extensions.GeneralFunctions;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachArticle;
import com.vk.im.engine.models.attaches.AttachArtist;
import com.vk.im.engine.models.attaches.AttachAudio;
import com.vk.im.engine.models.attaches.AttachAudioMsg;
import com.vk.im.engine.models.attaches.AttachCall;
import com.vk.im.engine.models.attaches.AttachDeleted;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.attaches.AttachEvent;
import com.vk.im.engine.models.attaches.AttachGiftSimple;
import com.vk.im.engine.models.attaches.AttachGiftStickersProduct;
import com.vk.im.engine.models.attaches.AttachGraffiti;
import com.vk.im.engine.models.attaches.AttachImage;
import com.vk.im.engine.models.attaches.AttachLink;
import com.vk.im.engine.models.attaches.AttachMap;
import com.vk.im.engine.models.attaches.AttachMarket;
import com.vk.im.engine.models.attaches.AttachMiniApp;
import com.vk.im.engine.models.attaches.AttachMoneyRequest;
import com.vk.im.engine.models.attaches.AttachMoneyTransfer;
import com.vk.im.engine.models.attaches.AttachNarrative;
import com.vk.im.engine.models.attaches.AttachPlaylist;
import com.vk.im.engine.models.attaches.AttachPodcastEpisode;
import com.vk.im.engine.models.attaches.AttachPoll;
import com.vk.im.engine.models.attaches.AttachSticker;
import com.vk.im.engine.models.attaches.AttachStory;
import com.vk.im.engine.models.attaches.AttachUnsupported;
import com.vk.im.engine.models.attaches.AttachVideo;
import com.vk.im.engine.models.attaches.AttachWall;
import com.vk.im.engine.models.attaches.AttachWallReply;
import com.vk.im.engine.models.attaches.AttachWithId;

import java.util.Map;

import kotlin.Tuples;
import kotlin.collections.c0;

/**
 * Maps attach classes to the type ids and attach ids used when storing attaches.
 */
public final class AttachDbUtils {

    /**
     * These numbers go into stored rows. Changing or reusing one makes existing rows read back as
     * the wrong type, so new types need new numbers.
     */
    private static final Map<Class<? extends Attach>, Integer> typeIds = c0.c(
            Tuples.a(AttachArticle.class, 1),
            Tuples.a(AttachAudio.class, 2),
            Tuples.a(AttachAudioMsg.class, 3),
            Tuples.a(AttachCall.class, 4),
            Tuples.a(AttachDoc.class, 5),
            Tuples.a(AttachGiftSimple.class, 6),
            Tuples.a(AttachGiftStickersProduct.class, 7),
            Tuples.a(AttachGraffiti.class, 8),
            Tuples.a(AttachImage.class, 9),
            Tuples.a(AttachLink.class, 10),
            Tuples.a(AttachMap.class, 11),
            Tuples.a(AttachMarket.class, 12),
            Tuples.a(AttachMoneyRequest.class, 13),
            Tuples.a(AttachMoneyTransfer.class, 14),
            Tuples.a(AttachPlaylist.class, 15),
            Tuples.a(AttachPoll.class, 16),
            Tuples.a(AttachSticker.class, 17),
            Tuples.a(AttachStory.class, 18),
            Tuples.a(AttachUnsupported.class, 19),
            Tuples.a(AttachVideo.class, 20),
            Tuples.a(AttachWall.class, 21),
            Tuples.a(AttachWallReply.class, 22),
            Tuples.a(AttachPodcastEpisode.class, 23),
            Tuples.a(AttachArtist.class, 24),
            Tuples.a(AttachNarrative.class, 25),
            Tuples.a(AttachDeleted.class, 26),
            Tuples.a(AttachEvent.class, 27),
            Tuples.a(AttachMiniApp.class, 28)
    );

    public static final AttachDbUtils instance = new AttachDbUtils();

    private AttachDbUtils() {
    }

    /**
     * Returns the attach's own id when it has one. Otherwise it returns 0 for the listed id-less
     * types and throws for anything else.
     */
    public final int getAttachId(Attach attach) {
        // This check runs first, so any AttachWithId returns its id even if it is also one of the
        // types listed below.
        if (attach instanceof AttachWithId) {
            return ((AttachWithId) attach).getId();
        }
        // These attach types have no id of their own and are stored with 0
        if (!(attach instanceof AttachCall)
                && !(attach instanceof AttachLink)
                && !(attach instanceof AttachMap)
                && !(attach instanceof AttachArtist)
                && !(attach instanceof AttachUnsupported)
                && !(attach instanceof AttachDeleted)
                && !(attach instanceof AttachWall)
                && !(attach instanceof AttachWallReply)) {
            throw new UnsupportedOperationException("Unknown attach type: " + GeneralFunctions.getSimpleClassName(attach));
        }
        return 0;
    }

    /**
     * The lookup uses the exact runtime class, so a subclass of a mapped type is not found and
     * throws.
     */
    public final int getTypeId(Attach attach) {
        return getTypeIdByClass(attach.getClass());
    }

    /**
     * Throws for any class that is not in typeIds. AttachEvent, for example, maps to 27.
     */
    public final int getTypeIdByClass(Class<? extends Attach> clazz) {
        Integer id = typeIds.get(clazz);
        if (id != null) {
            return id;
        }
        throw new UnsupportedOperationException("Unknown attach type: " + clazz.getSimpleName());
    }
}
