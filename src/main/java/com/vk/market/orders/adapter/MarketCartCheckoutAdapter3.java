package com.vk.market.orders.adapter;

public final class MarketCartCheckoutAdapter3 extends MarketCartCheckoutAdapter7 {
    /**
     * Footer item with the fixed key "local#footer", so a list holds at most one.
     */
    public MarketCartCheckoutAdapter3() {
        super(10, "local#footer", null);
    }
}
