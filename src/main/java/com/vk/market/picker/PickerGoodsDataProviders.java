/*
 * Offers one entry point for building the picker's fave and links providers, each bound to a
 * caller-supplied sink that receives what it loads.
 */
package com.vk.market.picker;

import com.vk.fave.entities.FaveResponseEntries;

/**
 * Singleton factory for the two picker data providers; both feed the given sink and return a
 * new instance per call.
 */
public final class PickerGoodsDataProviders {
    public static final PickerGoodsDataProviders instance = new PickerGoodsDataProviders();

    /**
     * Private, so instance is the only object of this class.
     */
    private PickerGoodsDataProviders() {
    }

    public final com.vk.market.common.GoodsDataProviders<FaveResponseEntries, FaveGoodViewModel> createFaveProvider(com.vk.market.common.GoodsDataSink<FaveGoodViewModel> dataSink) {
        return new FaveGoodsDataProvider(dataSink);
    }

    public final com.vk.market.common.GoodsDataProviders<FaveResponseEntries, FaveGoodViewModel> createLinksProvider(com.vk.market.common.GoodsDataSink<FaveGoodViewModel> dataSink) {
        // Takes the same sink type as createFaveProvider; only the provider class differs.
        return new FaveLinksDataProvider(dataSink);
    }
}
