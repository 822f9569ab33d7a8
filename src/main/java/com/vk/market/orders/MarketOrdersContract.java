/*
 * View contract for a paged list of OrderExtended items: it receives each page with a reset flag,
 * an error callback, and disposables handed over through onDisposableAdded.
 */
package com.vk.market.orders;

import base.mvp.contract.BaseViewContract;

import com.vk.dto.common.OrderExtended;
import com.vk.dto.common.data.VKList;

import io.reactivex.disposables.Disposable;

public interface MarketOrdersContract extends BaseViewContract<MarketOrdersPresenterContract> {
    void onDisposableAdded(Disposable disposable);

    void onError();

    void showOrders(VKList<OrderExtended> orders, boolean reset);
}
