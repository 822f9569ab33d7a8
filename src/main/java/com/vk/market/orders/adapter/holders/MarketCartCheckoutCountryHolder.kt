/*
 * Shows a checkout row whose input is a spinner over a fixed country list; bind sets the current
 * country quietly, and only a switch to a different country reaches the listener.
 */
package com.vk.market.orders.adapter.holders

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.vtosters.lite.R
import com.vk.market.orders.checkout.Country as DeliveryCountry

/** A form row with the country picked from [countries]. */
class MarketCartCheckoutCountryHolder(group: ViewGroup, private val countries: List<com.vk.dto.common.Country>) :
    MarketCartBaseInputHolder(group, R.layout.market_checkout_country) {
    private val spinner: Spinner = itemView.findViewById(R.id.spinner)
    private var listener: ((DeliveryCountry?) -> Unit)? = null
    private var value: DeliveryCountry? = null

    init {
        // Spinner positions match indexes in countries, which both onItemSelected and bind rely
        // on; a country without a name shows as empty text.
        spinner.adapter = ArrayAdapter(group.context, android.R.layout.simple_spinner_dropdown_item, countries.map { it.name.orEmpty() })
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A position outside the list yields null and is ignored.
                val country = countries.getOrNull(position)?.let { DeliveryCountry(it.id, it.name) }
                // Only a choice of another country is reported, not the selection shown by bind.
                if (country != null && country.id != value?.id) {
                    value = country
                    listener?.invoke(country)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun getFocusView(): View = spinner

    fun bind(
        title: CharSequence?,
        value: DeliveryCountry?,
        description: CharSequence?,
        errorText: CharSequence?,
        isValid: Boolean,
        isRequired: Boolean,
        isEnabled: Boolean,
        selectedListener: ((DeliveryCountry?) -> Unit)?
    ) {
        bind(title, description, if (isValid) null else errorText, isRequired, isEnabled)
        // Stored before setSelection so the event that bind triggers compares equal: a value with
        // id 7 at index 3 selects position 3, and onItemSelected sees id 7 and stays silent.
        this.value = value
        listener = selectedListener
        val position = countries.indexOfFirst { it.id == value?.id }
        // A null value, or one not in the list, leaves the spinner's previous selection as it is.
        if (position >= 0) spinner.setSelection(position)
    }
}
