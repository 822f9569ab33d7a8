package com.vk.market.attached;

import com.vk.dto.common.data.VKList;
import com.vk.dto.tags.Tag;
import com.vk.market.common.GoodsDataProviders;
import com.vk.market.common.GoodsDataSink;

public final class TaggedGoodsDataProviders {
    public static final TaggedGoodsDataProviders INSTANCE = new TaggedGoodsDataProviders();

    private TaggedGoodsDataProviders() {
    }

    /**
     * Single entry point for a tag-backed goods provider. All arguments go to
     * TaggedGoodsDataProvider unchanged.
     */
    public final GoodsDataProviders<VKList<Tag>, TaggedGoodsAdapter> create(int ownerId, int pageSize, String trackCode, Tag.ContentType contentType, GoodsDataSink<TaggedGoodsAdapter> dataConsumer) {
        return new TaggedGoodsDataProvider(ownerId, pageSize, trackCode, contentType, dataConsumer);
    }
}
