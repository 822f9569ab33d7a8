/*
 * Links each media kind to a lowercase string alias and the Attach subclass representing it; LINK
 * is the one constant whose alias, share, differs from its name.
 */
package com.vk.im.engine.models.attaches;

public enum MediaType
{
    PHOTO("photo", AttachImage.class),
    VIDEO("video", AttachVideo.class),
    AUDIO("audio", AttachAudio.class),
    DOC("doc", AttachDoc.class),
    LINK("share", AttachLink.class),
    MARKET("market", AttachMarket.class),
    WALL("wall", AttachWall.class);

    private final String alias;
    private final Class<? extends Attach> type;

    MediaType(String alias, Class<? extends Attach> type)
    {
        this.alias = alias;
        this.type = type;
    }

    public final String getAlias()
    {
        return alias;
    }

    public final Class<? extends Attach> getAttachClass()
    {
        return type;
    }
}
