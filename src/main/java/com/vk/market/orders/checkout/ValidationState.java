/*
 * Field validation outcomes, where NORMAL is ordinal 0 and REMOTE_ERROR is ordinal 3.
 */
package com.vk.market.orders.checkout;

public enum ValidationState {
    NORMAL,
    INVALID,
    EMPTY_REQUIRED,
    REMOTE_ERROR
}
