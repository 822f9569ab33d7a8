package com.vk.market.picker;

import com.vk.fave.entities.FaveResponseEntries1;

/**
 * Singleton factory for the two picker data providers; both wrap the given provider and return a
 * new instance per call.
 */
public final class GoodsDataProviders1 {
    public static final GoodsDataProviders1 instance = new GoodsDataProviders1();

    private GoodsDataProviders1() {
    }

    public final com.vk.market.common.GoodsDataProviders<FaveResponseEntries1, FaveGoodViewModel> createFaveProvider(com.vk.market.common.GoodsDataProviders1<FaveGoodViewModel> goodsDataProvider) {
        return new FaveGoodsDataProvider(goodsDataProvider);
    }

    public final com.vk.market.common.GoodsDataProviders<FaveResponseEntries1, FaveGoodViewModel> createLinksProvider(com.vk.market.common.GoodsDataProviders1<FaveGoodViewModel> goodsDataProvider) {
        return new FaveLinksDataProvider(goodsDataProvider);
    }
}
