/*
 * Checkout list entry with view type 10 and no data beyond its key.
 */
package com.vk.market.orders.adapter;

public final class CheckoutFooterItem extends MarketCartCheckoutAdapterItem {
    /**
     * Footer item with the fixed key "local#footer", so a list holds at most one.
     */
    public CheckoutFooterItem() {
        super(10, "local#footer");
    }
}
