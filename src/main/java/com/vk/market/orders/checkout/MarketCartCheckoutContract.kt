/*
 * Drives a checkout screen by loading the owner's order settings into currentDeliveryInfo, pushing
 * a snapshot to the view after each edit and saving the form back to the server. Option and city
 * changes are saved at once with a progress indicator, and the previous state is restored if that
 * save fails. Country, pickup-point and toggle changes go through a debounced subject instead.
 * Placing an order validates the fields, saves the settings and creates the order only after that
 * save succeeds. loadOrderSettings must succeed before any handler runs, because every handler
 * reads currentDeliveryInfo.
 */
package com.vk.market.orders.checkout

import android.content.Context

import base.market.cart.events.MarketClearedEvent
import base.market.cart.events.MarketEventBus
import base.mvp.contract.BaseScreenContract
import vk.common.mvp.BaseContractView

import com.vk.api.market.MarketCreateOrder
import com.vk.api.market.MarketGetOrderSettings
import com.vk.api.market.MarketSetOrderSettings
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.extensions.withProgress
import com.vk.dto.market.cart.MarketOrderSettings
import com.vk.log.L
import com.vk.metrics.eventtracking.VkTracker

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

interface MarketCartCheckoutContract : BaseContractView<MarketCartCheckoutContract.Presenter> {

    class Presenter(
        private val context: Context,
        val view: MarketCartCheckoutContract,
        val ownerId: Int
    ) : BaseScreenContract {

        /**
         * Carries form snapshots from the edit handlers to the debounced save subscribed in init;
         * a PublishSubject delivers only events published after that subscription.
         */
        private val infoSubject: PublishSubject<DeliveryForm> = PublishSubject.create()

        /**
         * Assigned by loadOrderSettings and by successful immediate saves; reading it before the
         * first successful load throws, since it is lateinit.
         */
        private lateinit var currentDeliveryInfo: DeliveryInfo

        init {
            // Settings are saved once no further change arrives for two seconds
            view.addDisposable(infoSubject
                    .debounce(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { saveSettings(it, false) }
            )
        }

        /**
         * Turns a field's value into the string sent to the server; country and city send their
         * id, and a null value or null id becomes an empty string.
         */
        private fun formatValue(data: FieldData): String = when(data) {
            is PickPointFieldData -> data.value?.toString().orEmpty()
            is CountryFieldData -> data.value?.id?.toString().orEmpty()
            is CityFieldData -> data.value?.id?.toString().orEmpty()
            is TextFieldData -> data.value?.toString().orEmpty()
        }

        private fun publish(info: DeliveryForm) {
            infoSubject.onNext(info)
        }

        /**
         * Sends the whole snapshot: fields with an empty id are dropped, and if two fields share
         * an id, toMap keeps the later one. success receives the server's returned settings
         * converted to a DeliveryInfo, so the caller can replace its local state with the server's
         * version.
         */
        private fun saveSettings(info: DeliveryForm, shouldNotify: Boolean, success: ((DeliveryInfo)->Unit)? = null, error: (()->Unit)? = null) {
            val selectedOption = info.selectedOption.id
            val formData = info.deliveryInfoFields.filter { !it.id.isEmpty() }.map { it.id to formatValue(it.data) }.toMap()
            val request = MarketSetOrderSettings(ownerId, selectedOption, formData)
            var result = request.toObservable()
            if (shouldNotify) {
                result = result.withProgress(context)
            }
            view.addDisposable(result
                .subscribe(OrderSettingsConsumer(success), ErrorConsumer(error))
            )
        }

        /**
         * A null callback discards the converted result, which is how debounced saves ignore the
         * server response.
         */
        private class OrderSettingsConsumer(private val callback: ((DeliveryInfo)->Unit)?) : Consumer<MarketOrderSettings> {
            override fun accept(settings: MarketOrderSettings) {
                val info = with(DeliveryInfo) { settings.toModel() }
                callback?.invoke(info)
            }
        }

        /**
         * Every failure is logged before the optional callback runs, so debounced saves still
         * record errors even though they pass no callback.
         */
        private class ErrorConsumer(private val callback: (()->Unit)?) : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                VkTracker.logException(e)
                callback?.invoke()
            }
        }

        /**
         * Shows the new option at once, then adopts the server's state on success or restores the
         * copy taken before the change on failure.
         */
        fun onDeliveryOptionSelected(option: String) {
            val backup = currentDeliveryInfo.copy()
            currentDeliveryInfo.selectOption(option)
            view.showDeliveryInfo(currentDeliveryInfo.snapshot)
            saveSettings(currentDeliveryInfo.snapshot, true, success = {
                currentDeliveryInfo = it
                view.showDeliveryInfo(currentDeliveryInfo.snapshot)
            }, error = {
                currentDeliveryInfo = backup
                view.showDeliveryInfo(currentDeliveryInfo.snapshot)
                view.showError(0)
            })
        }

        fun onCityInputFieldChanged(id: String, city: City) {
            val backup = currentDeliveryInfo.copy()
            currentDeliveryInfo.setCity(id, city)
            view.showDeliveryInfo(currentDeliveryInfo.snapshot)
            saveSettings(currentDeliveryInfo.snapshot, true, success = {
                currentDeliveryInfo = it
                view.showDeliveryInfo(currentDeliveryInfo.snapshot)
            }, error = {
                currentDeliveryInfo = backup
                view.showDeliveryInfo(currentDeliveryInfo.snapshot)
                view.showError(0)
            })
        }

        /**
         * Not saved at once: the debounce collapses edits made within two seconds of each other
         * into one save of the last snapshot.
         */
        fun onAddressChanged(id: String, country: Country) {
            currentDeliveryInfo.setCountry(id, country)
            view.showDeliveryInfo(currentDeliveryInfo.snapshot)
            publish(currentDeliveryInfo.snapshot)
        }


        /**
         * Updates only the view; the text reaches the server with the next save of any kind, since
         * every save sends the whole form.
         */
        fun onTextFieldChanged(id: String, text: CharSequence) {
            currentDeliveryInfo.setString(id, text.toString())
            view.showDeliveryInfo(currentDeliveryInfo.snapshot)
        }

        fun onFieldChanged(id: String, point: String) {
            currentDeliveryInfo.setPickupPoint(id, point)
            view.showDeliveryInfo(currentDeliveryInfo.snapshot)
            publish(currentDeliveryInfo.snapshot)
        }

        fun onOptionToggled(id: String, isChecked: Boolean) {
            // Only unchecking validates and saves; checking returns without touching the state.
            if (isChecked) return
            currentDeliveryInfo.validateFields(id)
            view.showDeliveryInfo(currentDeliveryInfo.snapshot)
            publish(currentDeliveryInfo.snapshot)
        }

        /**
         * On failure, error 1 is shown and currentDeliveryInfo stays unset, so later handlers
         * would throw.
         */
        fun loadOrderSettings() {
            view.addDisposable(
                MarketGetOrderSettings(ownerId).toObservable()
                    .withProgress(context)
                    .subscribe({
                        currentDeliveryInfo = with(DeliveryInfo) { it.toModel() }
                        view.showDeliveryInfo(currentDeliveryInfo.snapshot)
                    }, {
                        VkTracker.logException(it)
                        view.showError(1)
                    })
            )
        }

        /**
         * On invalid input, focuses the first field that has a non-empty error. When the input is
         * valid, it saves first so the server has text edits that may not have been sent yet.
         */
        fun tryPlaceOrder() {
            if (!currentDeliveryInfo.validateFields()) {
                view.showDeliveryInfo(currentDeliveryInfo.snapshot)
                val firstError = currentDeliveryInfo.snapshot.deliveryInfoFields.firstOrNull { !it.error.isNullOrEmpty() }
                firstError?.let { view.focusField(it.id) }
                return
            } else {
                saveSettings(currentDeliveryInfo.snapshot, true,
                    success = { doPlaceOrder() },
                    error = { view.showError(0) })
            }
        }

        /**
         * On success, the view is told and a cleared event is published for this owner. An API
         * error with code 100 whose message contains "address" shows error 2; a code-100 error
         * with any other message, any other code or a non-API failure shows error 0.
         */
        private fun doPlaceOrder() {
            view.addDisposable(
                MarketCreateOrder(ownerId).toObservable()
                    .withProgress(context)
                    .subscribe ({
                        view.onOrderPlaced()
                        MarketEventBus.publish(MarketClearedEvent(ownerId))
                    }, {
                        L.error("error: $it")
                        when {
                            it is VKApiExecutionException -> {
                                if (it.code == 100) {
                                    val msg = it.errorMsg
                                    if (msg?.contains("address") == true) {
                                        view.showError(2)
                                    } else {
                                        view.showError(0)
                                    }
                                } else {
                                    view.showError(0)
                                }
                            }
                            else -> view.showError(0)
                        }
                    })
            )
        }

        companion object

    }
    
    fun showDeliveryInfo(info: DeliveryForm)
    
    fun focusField(fieldId: String)
    
    /**
     * The presenter passes 0 for failed saves and order errors, 1 for a failed load and 2 for the
     * address-related order error.
     */
    fun showError(errorCode: Int)
    
    fun onOrderPlaced()

    fun addDisposable(disposable: Disposable)
}
