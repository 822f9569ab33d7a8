/*
 * Two row kinds for adapter items: a good row and a footer row.
 */
package com.vk.market.orders.adapter;

public enum ItemType {
    TYPE_GOOD,
    TYPE_FOOTER
}
