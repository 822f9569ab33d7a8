package com.vk.market.orders.checkout;

/**
 * Base for per-field validators; each maps a field's data to a ValidationState.
 */
public abstract class DeliveryInfo2 {
    public abstract ValidationState validate(DeliveryInfo8 deliveryInfo8);
}
