/*
 * The picker's data providers push the items they load into an implementation of this sink.
 */
package com.vk.market.common;

import java.util.List;

/**
 * Receives loaded goods either as a full replacement or as an addition.
 */
public interface GoodsDataSink<T extends GoodViewModel> {
    void appendItems(List<? extends T> list);

    void replaceItems(List<? extends T> list);
}
