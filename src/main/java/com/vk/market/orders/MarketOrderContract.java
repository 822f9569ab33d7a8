/*
 * View contract for a paged goods screen: it receives pages of goods with a reset flag and a flag
 * for whether more can be loaded, an error callback, and disposables handed over through
 * onDisposableAdded.
 */
package com.vk.market.orders;

import base.mvp.contract.BaseViewContract;

import com.vk.dto.common.Good;
import com.vk.dto.common.data.VKList;

import io.reactivex.disposables.Disposable;

public interface MarketOrderContract extends BaseViewContract<MarketOrderPresenterContract> {
    void onDisposableAdded(Disposable disposable);

    void onError();

    void showGoods(VKList<Good> goods, boolean reset, boolean canLoadMore);
}
