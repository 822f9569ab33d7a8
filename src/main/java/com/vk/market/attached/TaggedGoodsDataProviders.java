/*
 * Singleton factory that builds paged providers of tagged goods and converts a Tag into a
 * TaggedGoodViewModel. The view model takes its id from the tag id, its title, photo and active
 * flag from the tag's link, and its price and price text from the link's product.
 */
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

    public final GoodsDataProviders<VKList<Tag>, TaggedGoodViewModel> create(int ownerId, int pageSize, String trackCode, Tag.ContentType contentType, GoodsDataSink<TaggedGoodViewModel> dataConsumer) {
        return new TaggedGoodsDataProvider(ownerId, pageSize, trackCode, contentType, dataConsumer);
    }

    public static final TaggedGoodViewModel toGoodViewModel(Tag tag) {
        return buildViewModel(tag);
    }

    private static final TaggedGoodViewModel buildViewModel(Tag tag) {
        Product product = tag.getLink().getProduct();
        // A link without a product cannot become a good, so the link id is logged as an error and
        // null is returned; callers must handle null.
        if (product != null) {
            return new TaggedGoodViewModel(String.valueOf(tag.getId()), tag.getLink().getTitle(), product.getPrice(), product.getPriceText(), tag.getLink().getPhoto(), tag, tag.getLink().isActive());
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Cannot use links without product, id = ");
        sb.append(tag.getLink().getId());
        L.logError(sb.toString());
        return null;
    }
}
