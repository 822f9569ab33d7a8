/*
 * RequiredFieldValidator checks emptiness and RegexValidator checks text format, each
 * independently of the other.
 */
package com.vk.market.orders.checkout;

/**
 * Base for per-field validators; each maps a field's data to a ValidationState.
 */
public abstract class FieldValidator {
    public abstract ValidationState validate(InputField field);
}
