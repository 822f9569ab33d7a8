/*
 * Shows the checkout form for a market cart as one list and passes each user edit to a presenter,
 * which answers through showDeliveryInfo, showError, focusField and onOrderPlaced. onCreate builds
 * the presenter from the group id in the arguments, and onCreateView wires the views and then asks
 * it to load the order settings. Each DeliveryForm that arrives is rebuilt into a fresh list of
 * adapter items: header, delivery methods, input fields, price rows and a footer. City choice runs
 * through a separate screen started for a result; the target field id waits in cityFieldId until
 * onActivityResult hands the picked city to the presenter.
 */
package com.vk.market.orders.checkout

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.fragments.BaseMvpFragment
import com.vk.core.ui.tracking.UiTrackingScreen
import com.vk.core.util.KeyboardUtils
import com.vk.core.util.PriceFormatter
import com.vk.core.util.Screen
import com.vk.dto.common.City as CityDto
import com.vk.extensions.attachToRecycler
import com.vk.extensions.findView
import com.vk.extensions.findViewWithClick
import com.vk.extensions.hide
import com.vk.extensions.setNavigationClick
import com.vk.extensions.show
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.RecyclerPaginatedView
import com.vk.log.L
import com.vk.market.orders.adapter.AdapterCountrySpinnerItem
import com.vk.market.orders.adapter.AdapterDataRowItem
import com.vk.market.orders.adapter.AdapterHeaderItem
import com.vk.market.orders.adapter.AdapterRadioItem
import com.vk.market.orders.adapter.AdapterSmallHeaderItem
import com.vk.market.orders.adapter.AdapterSpinnerItem
import com.vk.market.orders.adapter.AdapterTextInputItem
import com.vk.market.orders.adapter.CheckoutFooterItem
import com.vk.market.orders.adapter.MarketCartCheckoutAdapter
import com.vk.market.orders.adapter.MarketCartCheckoutAdapterItem
import com.vk.market.orders.adapter.StickyFooterItemDecoration
import com.vk.market.orders.adapter.holders.MarketCartCheckoutTextInputHolder
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.stat.scheme.SchemeStat
import com.vtosters.lite.R
import com.vtosters.lite.general.fragments.CitySelectFragment
import io.reactivex.disposables.Disposable

class MarketCartCheckoutFragment :
    BaseMvpFragment<MarketCartCheckoutContract.Presenter>(),
    MarketCartCheckoutContract {

    private lateinit var toolbar: Toolbar
    private lateinit var placeOrderButton: TextView
    private lateinit var bottomLayout: ViewGroup
    private lateinit var recycler: RecyclerPaginatedView
    private lateinit var adapter: MarketCartCheckoutAdapter

    /**
     * Read from the arguments in onCreate; Bundle.getInt gives 0 if the key is missing. It is also
     * reported with screen tracking.
     */
    private var groupId = 0
    /**
     * Set just before the city picker is launched, so onActivityResult knows which form field the
     * returned city belongs to.
     */
    private var cityFieldId: String? = null

    private val priceFormatter = PriceFormatter()

    /**
     * Becomes true on the first showDeliveryInfo and is never reset, so the switch from loading to
     * list happens only once.
     */
    private var initialDataLoaded = false

    init {
        Screen.initialize()
    }

    /**
     * Used inside item click callbacks, where a missing presenter throws IllegalArgumentException;
     * other call sites use presenter?. and skip the call instead.
     */
    private fun requirePresenter(): MarketCartCheckoutContract.Presenter =
        requireNotNull(presenter) { "Attempt to call presenter before it was initialized" }

    /**
     * Builds the whole list in a fixed order: delivery header, then a delivery-method section,
     * then the form fields, then price rows and the footer.
     */
    private fun makeAdapterItems(deliveryInfo: DeliveryForm): List<MarketCartCheckoutAdapterItem> {
        val items = mutableListOf<MarketCartCheckoutAdapterItem>()

        val deliveryInfoInputFields = deliveryInfo.deliveryInfoFields

        items.add(AdapterHeaderItem(title = getString(R.string.market_cart_checkout_delivery)))
        // Default options get no radio row. With three options of which one is default, two radio
        // items are added under the small header; with only a default option the section, header
        // included, is left out.
        val deliveryOptions = deliveryInfo.deliveryOptions
            .filter { !it.isDefault }
        if (deliveryOptions.isNotEmpty()) {
            items.add(AdapterSmallHeaderItem(title = getString(R.string.market_cart_checkout_delivery_method)))
            items.addAll(deliveryOptions.map { option ->
                AdapterRadioItem(
                    option.id,
                    option.isSelected,
                    option.title,
                    option.description,
                    option.error,
                    option.error.isNullOrEmpty(),
                    { requirePresenter().onDeliveryOptionSelected(option.id) }
                )
            })
        }
        items.addAll(inputFieldsToAdapterItems(deliveryInfoInputFields))
        items.addAll(makePriceItems(deliveryInfo))
        return items
    }

    private fun makePriceItems(deliveryInfo: DeliveryForm): List<MarketCartCheckoutAdapterItem> {
        val result = mutableListOf<MarketCartCheckoutAdapterItem>()
        // Each price becomes one row; a null amount gives a row with no text, and isImportant
        // marks it as primary.
        deliveryInfo.prices.forEach { price ->
            result.add(
                AdapterDataRowItem(
                    title = price.title,
                    text = price.amount?.let { priceFormatter.formatPrice(it) },
                    isPrimary = price.isImportant
                )
            )
        }
        // Always appended last, even when there are no prices; the StickyFooterItemDecoration
        // added in onCreateView works with it.
        result.add(CheckoutFooterItem())
        return result
    }

    /**
     * The when is used as an expression without else, so a new InputType value will not compile
     * until it gets a branch here. Each branch casts field data to the class its type expects and
     * fails with ClassCastException if they do not match.
     */
    private fun inputFieldsToAdapterItems(items: List<InputField>): List<MarketCartCheckoutAdapterItem> =
        items.map {
            when (it.type) {
                InputType.TEXT,
                InputType.TEXT_AREA,
                InputType.PHONE,
                InputType.NUMBER -> {
                    val fieldData = it.data as TextFieldData
                    val onInputValue: (String) -> Unit = { value -> requirePresenter().onTextFieldChanged(it.id, value) }
                    // The Boolean from the text item's focus callback is passed to the presenter
                    // as onOptionToggled for this field.
                    val onCheckboxValue: (Boolean) -> Unit = { checked -> requirePresenter().onOptionToggled(it.id, checked) }
                    makeTextItem(it, fieldData.value, onInputValue, onCheckboxValue)
                }
                InputType.COUNTRY_DROPDOWN -> {
                    val fieldData = it.data as CountryFieldData
                    // A null selection is dropped and never reaches the presenter.
                    val onInputValue: (Country?) -> Unit = { country -> if (country != null) onAddressChanged(it.id, country) }
                    AdapterCountrySpinnerItem(
                        it.id,
                        it.title,
                        fieldData.value,
                        it.description,
                        it.error,
                        it.validationState == ValidationState.NORMAL,
                        it.isRequired,
                        it.enabled,
                        onInputValue
                    )
                }
                InputType.CITY_DROPDOWN -> {
                    val fieldData = it.data as CityFieldData
                    // With no city chosen yet, the row shows the field hint, as makeClickableItem
                    // falls back to it.
                    makeClickableItem(it, fieldData.value?.name) { _ ->
                        openCitySelect(it.id, fieldData.countryId, fieldData.value?.id)
                    }
                }
                InputType.PICKPOINT_PICKER -> {
                    val fieldData = it.data as PickPointFieldData
                    makeClickableItem(it, fieldData.value) { _ ->
                        selectNeighborHouseOption(it.id, fieldData.supportedServiceIds.orEmpty(), fieldData.value)
                    }
                }
                InputType.HEADER -> {
                    AdapterHeaderItem(title = it.title)
                }
            }
        }

    private fun makeTextItem(
        field: InputField,
        text: CharSequence?,
        onInputValue: (String) -> Unit,
        onCheckboxValue: (Boolean) -> Unit
    ): AdapterTextInputItem {
        return AdapterTextInputItem(
            field.id,
            field.title,
            field.hint,
            text,
            field.description,
            field.error,
            field.validationState == ValidationState.NORMAL,
            field.type.toInputStyle(),
            isRequired = field.isRequired,
            focusCallback = onCheckboxValue,
            textCallback = onInputValue
        )
    }

    private fun makeClickableItem(
        field: InputField,
        text: CharSequence?,
        onClick: (View) -> Unit
    ): AdapterSpinnerItem {
        // A field counts as valid only when validationState is NORMAL; any other state shows the
        // error text.
        return AdapterSpinnerItem(
            field.id,
            field.title,
            text ?: field.hint,
            field.description,
            field.error,
            field.validationState == ValidationState.NORMAL,
            field.isRequired,
            field.enabled,
            onClick
        )
    }

    private fun InputType.toInputStyle(): MarketCartCheckoutTextInputHolder.Style {
        return when (this) {
            InputType.TEXT -> MarketCartCheckoutTextInputHolder.Style.TEXT
            InputType.TEXT_AREA -> MarketCartCheckoutTextInputHolder.Style.TEXT_AREA
            InputType.PHONE -> MarketCartCheckoutTextInputHolder.Style.PHONE
            InputType.NUMBER -> MarketCartCheckoutTextInputHolder.Style.NUMBER
            else -> MarketCartCheckoutTextInputHolder.Style.TEXT
        }
    }

    /**
     * fullFormat defaults to true, so price rows always use the full format.
     */
    private fun PriceFormatter.formatPrice(price: Money, fullFormat: Boolean = true): CharSequence =
        format(price.amount, price.currency, fullFormat)

    override fun focusField(id: String) {
        // Searches by item id in the adapter's current list; an unknown id gives -1 and nothing
        // scrolls.
        val index =
            adapter.items.indexOfFirst { item ->
                item.id == id
            }
        if (index >= 0) {
            recycler.recyclerView?.smoothScrollToPosition(index)
        }
    }

    /**
     * Code 1 shows the list's own error state; codes 0 and 2 show an alert dialog.
     */
    override fun showError(errorCode: Int) {
        // Any code other than 0, 1 or 2 also ends here with no dialog, through the else branch
        // below.
        if (errorCode == 1) {
            recycler.showError(null, null)
            return
        }
        val builder = VkAlertDialog.Builder(requireContext())
        val messageRes = when (errorCode) {
            0 -> R.string.error_unknown
            2 -> R.string.market_cart_checkout_invalid_fields_error
            else -> return
        }
        builder.setMessage(messageRes)
        builder.setPositiveButton("OK", null)
        builder.show()
    }

    internal fun onAddressChanged(id: String, addressData: Country) {
        presenter?.onAddressChanged(id, addressData)
    }

    internal fun openCitySelect(
        fieldId: String?,
        selectedCountryPosition: Int?,
        selectedCityPosition: Int?
    ) {
        // With no country the picker is not opened and cityFieldId keeps its previous value.
        if (selectedCountryPosition == null) {
            L.warn("Attempt to call selectCity() without country id")
            return
        }

        // Must be saved before the picker starts, as the result comes back later in
        // onActivityResult.
        cityFieldId = fieldId
        val navigator = CitySelectFragment.Builder(selectedCountryPosition)
        navigator.setTitle(requireContext().getString(R.string.select_city))
        navigator.startForResult(this, REQUEST_SELECT_CITY)
    }

    // Always picks the same fixed option; the list and the current selection are not used
    internal fun selectNeighborHouseOption(fieldId: String, list: List<String>, selectedOption: String?) {
        presenter?.onFieldChanged(fieldId, "Пункт в соседнем доме")
    }

    // region Contract implementation
    override fun showDeliveryInfo(deliveryInfo: DeliveryForm) {
        // Skipped while the fragment is being removed; the first-load switch below still runs.
        if (!isRemoving) {
            runWhenReady {
                adapter.setItems(makeAdapterItems(deliveryInfo))
            }
        }

        if (!initialDataLoaded) {
            initialDataLoaded = true
            // Replaces the loading state with the list and reveals the place-order bar.
            recycler.showList()
            bottomLayout.show()
        }
    }

    override fun onOrderPlaced() {
        // Clears the form and shows the empty state. Because initialDataLoaded stays true, a later
        // showDeliveryInfo would fill the adapter without bringing back the list or the bottom
        // bar.
        adapter.clear()
        recycler.showEmpty(null)
        bottomLayout.hide()
    }

    override fun addDisposable(disposable: Disposable) {
        // Disposables are tied to this fragment's destroy.
        disposeOnDestroy(disposable)
    }
    // endregion

    override fun onTrackScreen(builder: UiTrackingScreen) {
        super.onTrackScreen(builder)

        // Attaches the group whose cart is being checked out to the tracked screen as a GROUP
        // item.
        builder.setItem(
            SchemeStat.EventItem(
                SchemeStat.EventItem.Type.GROUP,
                groupId,
                null
            )
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The local copy lets the null check smart-cast the mutable field. With no saved field id,
        // every request code returns here after logging.
        val cityFieldId = cityFieldId
        if (cityFieldId == null) {
            L.error("onActivityResult but there is no saved city field id")
            return
        }

        when (requestCode) {
            REQUEST_SELECT_CITY -> {
                // A cancelled or failed pick is ignored and the field keeps its value.
                if (resultCode == Activity.RESULT_OK) {
                    val city = data?.getParcelableExtra<CityDto>("city")
                    if (city != null) {
                        // The picker's city DTO is turned into the checkout City, keeping only its
                        // id and title.
                        presenter?.onCityInputFieldChanged(cityFieldId, City(
                            city.id,
                            city.title
                        ))
                    } else {
                        L.error("No city in CitySelectFragment result")
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key is put there by CheckoutNavigator.
        groupId = requireArguments().getInt(NavigatorKeys.GROUP_ID)
        // Created here so that it exists before onCreateView calls loadOrderSettings.
        presenter = MarketCartCheckoutContract.Presenter(requireContext(), this, groupId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_market_cart_delivery_info, container, false)
        bottomLayout = view.findView(R.id.bottom_layout)
        placeOrderButton = view.findViewWithClick(R.id.place_order_button) {
            // The keyboard is hidden first, so any dialog or error that placing the order brings
            // up is not covered by it.
            KeyboardUtils.hideKeyboard(context)
            presenter?.tryPlaceOrder()
        }
        placeOrderButton.setText(R.string.market_cart_checkout_place_order_button_title)

        toolbar = view.findView(R.id.toolbar)
        toolbar.title = context?.getString(R.string.market_checkout_order_settings)
        toolbar.setNavigationClick(this) { activity?.onBackPressed() }
        adapter = MarketCartCheckoutAdapter(ArrayList())

        recycler = view.findView(R.id.recycler)
        // The retry control on the list's error state (showError code 1) reloads the order
        // settings.
        recycler.setOnReloadRetryClickListener {
            presenter?.loadOrderSettings()
        }
        // Pull to refresh is turned off; reloading is only possible through the retry control.
        recycler.setSwipeRefreshEnabled(false)
        recycler.recyclerView?.isNestedScrollingEnabled = false
        recycler.setAdapter(adapter)
        recycler.configureLayout(AbstractPaginatedView.LayoutType.LINEAR).build()
        recycler.recyclerView?.addItemDecoration(StickyFooterItemDecoration())

        toolbar.attachToRecycler(recycler.recyclerView)

        // Runs last, after the adapter and the list are set up, so the first showDeliveryInfo
        // finds them ready.
        presenter?.loadOrderSettings()

        return view
    }

    /**
     * Carries the group id as an argument; onCreate reads it back under the same key.
     */
    class CheckoutNavigator(groupId: Int) : Navigator(MarketCartCheckoutFragment::class.java) {
        init {
            args.putInt(NavigatorKeys.GROUP_ID, groupId)
        }
    }

    companion object {
        /**
         * Request code for the city picker, matched in onActivityResult.
         */
        private const val REQUEST_SELECT_CITY = 747
    }
}
