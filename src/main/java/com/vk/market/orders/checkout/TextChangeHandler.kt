package com.vk.market.orders.checkout

private class TextChangeHandler(
    private val item: DeliveryInfoField,
    private val fragment: MarketCartCheckoutFragment
) : (String) -> Unit {

    override fun invoke(value: String) {
        // Edits made while no presenter is attached are dropped silently.
        val presenter = fragment.presenter ?: return
        presenter.onTextFieldChanged(item.id, value)
    }
}
