/*
 * Wraps one saved item from the fave entities so it can sit in the feed list as an entry of type
 * 27. Writing it to a Serializer stores only the item's type string and then its seen flag.
 */
package com.vk.dto.newsfeed.entries;

import com.vk.core.serialize.Serializer;

/**
 * An entry of the saved items' list: the saved item (a link, an article, a good, a post ...)
 * shown as a feed row. Java, so that its callers may read it through getFaveItem() and as a
 * property.
 */
public class FaveEntry extends NewsEntry {
    public static final int TYPE = 27;

    private final com.vk.fave.entities.FaveEntry faveItem;

    public FaveEntry(com.vk.fave.entities.FaveEntry faveItem) {
        this.faveItem = faveItem;
    }

    public com.vk.fave.entities.FaveEntry getFaveItem() {
        return faveItem;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public void serializeTo(Serializer s) {
        // Any reader of this stream must take the type string first and the boolean second.
        s.writeString(faveItem.getType());
        s.writeBoolean(faveItem.isSeen());
    }
}
