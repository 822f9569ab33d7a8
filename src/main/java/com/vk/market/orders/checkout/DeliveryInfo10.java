package com.vk.market.orders.checkout;

/**
 * Marks a field as required: an empty value fails and anything else passes.
 */
public final class DeliveryInfo10 extends DeliveryInfo2 {
    @Override
    public ValidationState validate(DeliveryInfo8 data) {
        // Emptiness is decided by the value's own isEmpty, not by any text it holds.
        return data.getData().isEmpty() ? ValidationState.EMPTY_REQUIRED : ValidationState.NORMAL;
    }
}
