package com.vk.market.orders

/**
 * The presenter side of the order page.
 */
interface MarketOrderPresenterContract
