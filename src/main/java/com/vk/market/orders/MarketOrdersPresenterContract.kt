package com.vk.market.orders

/**
 * The presenter side of the order list.
 */
interface MarketOrdersPresenterContract
