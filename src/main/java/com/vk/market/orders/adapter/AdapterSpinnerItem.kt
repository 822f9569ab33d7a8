/*
 * A checkout row with view type 4+2 that shows a spinner-like field with title, current text,
 * description and error state, plus an optional click listener. Equality and hashing cover every
 * field, so the list diff treats any change, including a new listener instance, as changed content
 * that needs a rebind.
 */
package com.vk.market.orders.adapter

import android.view.View

class AdapterSpinnerItem(
    override val id: String?,
    val title: CharSequence?,
    val text: CharSequence?,
    val description: CharSequence?,
    val errorText: String?,
    val isValid: Boolean,
    val isRequired: Boolean,
    val enabled: Boolean,
    val clickListener: ((View) -> Unit)?
) : MarketCartCheckoutAdapterItem(6, id) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdapterSpinnerItem) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (text != other.text) return false
        if (description != other.description) return false
        if (errorText != other.errorText) return false
        if (isValid != other.isValid) return false
        if (isRequired != other.isRequired) return false
        if (enabled != other.enabled) return false
        // Kotlin lambdas compare by identity, so items built with separately created listeners are
        // never equal, even if the rest matches.
        if (clickListener != other.clickListener) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (errorText?.hashCode() ?: 0)
        // Booleans fold in as 1 or 0, following the same 31-multiplier pattern as the nullable
        // fields.
        result = 31 * result + (if (isValid) 1 else 0)
        result = 31 * result + (if (isRequired) 1 else 0)
        result = 31 * result + (if (enabled) 1 else 0)
        result = 31 * result + (clickListener?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdapterSpinnerItem(id=$id, title=$title, text=$text, description=$description, errorText=$errorText, isValid=$isValid, isRequired=$isRequired, enabled=$enabled, clickListener=$clickListener)"
    }


}
