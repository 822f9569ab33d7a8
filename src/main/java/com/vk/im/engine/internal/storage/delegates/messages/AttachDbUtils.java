/*
 * Maps attachment objects to the two integers used to store them: a per-class type id from a fixed
 * table and an attachment id. Type ids come from an exact class lookup, so a subclass not in the
 * table is rejected just like an unknown type. Attachment ids come from AttachWithId or are 0 for
 * a fixed list of types, and anything else throws.
 */
package com.vk.im.engine.internal.storage.delegates.messages;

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

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class AttachDbUtils {

    /**
     * Class-to-type-id table numbered 1 through 28 with no gaps or repeats, so each listed class
     * gets a distinct id. Keys are matched by exact class, not by instanceof.
     */
    private static final Map<Class<? extends Attach>, Integer> typeIds = MapsKt.mapOf(
            TuplesKt.to(AttachArticle.class, 1),
            TuplesKt.to(AttachAudio.class, 2),
            TuplesKt.to(AttachAudioMsg.class, 3),
            TuplesKt.to(AttachCall.class, 4),
            TuplesKt.to(AttachDoc.class, 5),
            TuplesKt.to(AttachGiftSimple.class, 6),
            TuplesKt.to(AttachGiftStickersProduct.class, 7),
            TuplesKt.to(AttachGraffiti.class, 8),
            TuplesKt.to(AttachImage.class, 9),
            TuplesKt.to(AttachLink.class, 10),
            TuplesKt.to(AttachMap.class, 11),
            TuplesKt.to(AttachMarket.class, 12),
            TuplesKt.to(AttachMoneyRequest.class, 13),
            TuplesKt.to(AttachMoneyTransfer.class, 14),
            TuplesKt.to(AttachPlaylist.class, 15),
            TuplesKt.to(AttachPoll.class, 16),
            TuplesKt.to(AttachSticker.class, 17),
            TuplesKt.to(AttachStory.class, 18),
            TuplesKt.to(AttachUnsupported.class, 19),
            TuplesKt.to(AttachVideo.class, 20),
            TuplesKt.to(AttachWall.class, 21),
            TuplesKt.to(AttachWallReply.class, 22),
            TuplesKt.to(AttachPodcastEpisode.class, 23),
            TuplesKt.to(AttachArtist.class, 24),
            TuplesKt.to(AttachNarrative.class, 25),
            TuplesKt.to(AttachDeleted.class, 26),
            TuplesKt.to(AttachEvent.class, 27),
            TuplesKt.to(AttachMiniApp.class, 28)
    );

    /**
     * Shared instance; the constructor is private, so no other instance can be created.
     */
    public static final AttachDbUtils instance = new AttachDbUtils();

    private AttachDbUtils() {
    }

    public final int getAttachId(Attach attach) {
        // This check runs before the zero-id list, so any attach that implements AttachWithId
        // returns its own id even if its type also appears in that list.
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
            // Types outside both groups fail here instead of being stored with 0.
            throw new UnsupportedOperationException("Unknown attach type: " + attach.getClass().getSimpleName());
        }
        return 0;
    }

    public final int getTypeId(Attach attach) {
        // Uses the runtime class, so a subclass of a listed type is not found in the table and
        // throws.
        return getTypeIdByClass(attach.getClass());
    }

    public final int getTypeIdByClass(Class<? extends Attach> clazz) {
        // Example: AttachVideo.class gives 20 and AttachMiniApp.class gives 28, while a class
        // absent from the table gives null and falls through to the exception.
        Integer id = typeIds.get(clazz);
        if (id != null) {
            return id;
        }
        throw new UnsupportedOperationException("Unknown attach type: " + clazz.getSimpleName());
    }
}
