/*
 * Checkout input kinds, and the lookup tables index arrays by these ordinals.
 */
package com.vk.market.orders.checkout;

public enum InputType {
    TEXT,
    TEXT_AREA,
    PHONE,
    NUMBER,
    CITY_DROPDOWN,
    PICKPOINT_PICKER,
    COUNTRY_DROPDOWN,
    HEADER
}
