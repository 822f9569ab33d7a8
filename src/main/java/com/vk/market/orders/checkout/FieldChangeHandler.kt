package com.vk.market.orders.checkout

private class FieldChangeHandler(
    private val item: DeliveryInfoField,
    private val fragment: MarketCartCheckoutFragment
) : (DeliveryInfo) -> Unit {

    /**
     * Forwards an edited address to the fragment, tagged with the id of the field it came from.
     */
    override fun invoke(info: DeliveryInfo) {
        MarketCartCheckoutFragment.applyAddressChange(fragment, item.id, info)
    }
}
