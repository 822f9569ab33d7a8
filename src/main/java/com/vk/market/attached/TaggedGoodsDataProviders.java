package com.vk.market.attached;

import com.vk.dto.attachments.Product;
import com.vk.dto.common.data.VKList;
import com.vk.dto.tags.Tag;
import com.vk.log.L;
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

    public static final TaggedGoodsAdapter toGoodsAdapter(Tag $this$toGoodsAdapter) {
        return buildAdapter($this$toGoodsAdapter);
    }

    /**
     * Only links that carry a product can become goods. The product gives price and price text,
     * the link gives title, photo and active flag, and the tag is kept as source.
     */
    private static final TaggedGoodsAdapter buildAdapter(Tag $this$buildAdapter) {
        Product product = $this$buildAdapter.getLink().getProduct();
        if (product != null) {
            return new TaggedGoodsAdapter(String.valueOf($this$buildAdapter.getId()), $this$buildAdapter.getLink().getTitle(), product.getPrice(), product.getPriceText(), $this$buildAdapter.getLink().getPhoto(), $this$buildAdapter, $this$buildAdapter.getLink().isActive());
        }
        // Links without a product are logged with their id and yield null, so callers must handle
        // a null result.
        StringBuilder sb = new StringBuilder();
        sb.append("Cannot use links without product, id = ");
        sb.append($this$buildAdapter.getLink().getId());
        L.logError(sb.toString());
        return null;
    }
}
