package com.vk.market.orders.checkout;

import com.vk.metrics.eventtracking.VkTracker;

import kotlin.text.Regex;

public final class DeliveryInfo4 extends DeliveryInfo2 {
    private final Regex pattern;

    /**
     * A pattern that fails to compile is logged and stored as null, so this validator then reports
     * NORMAL for every value.
     */
    public DeliveryInfo4(String regex) {
        Regex compiled;
        try {
            compiled = new Regex(regex);
        } catch (Exception e) {
            VkTracker.instance.logException(e);
            compiled = null;
        }
        this.pattern = compiled;
    }

    // A non-empty text value that the pattern accepts is reported as invalid.
    @Override
    public ValidationState validate(DeliveryInfo8 data) {
        DeliveryInfo5 value = data.getData();
        // Only edit-text data is checked; any other data kind counts as empty and passes.
        DeliveryInfo15 editTextData = value instanceof DeliveryInfo15 ? (DeliveryInfo15) value : null;
        String str = null;
        if (editTextData != null) {
            CharSequence value2 = editTextData.getValue();
            if (value2 != null) {
                str = value2.toString();
            }
        }
        // Null or empty text is left to the required-field check and is never reported here.
        if (str == null || str.length() == 0) {
            return ValidationState.NORMAL;
        }
        Regex regex = this.pattern;
        if (regex == null || !regex.c(str)) {
            return ValidationState.NORMAL;
        }
        return ValidationState.INVALID;
    }
}
