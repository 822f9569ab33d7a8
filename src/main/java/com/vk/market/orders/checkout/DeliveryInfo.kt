package com.vk.market.orders.checkout

import androidx.annotation.CheckResult
import com.vk.dto.market.cart.FieldType
import com.vk.dto.market.cart.MarketDeliveryOption
import com.vk.dto.market.cart.MarketOrderSettings
import com.vk.dto.market.cart.MarketOrderSettingsField
import com.vk.log.L

/**
 * Contains information related to delivery.
 */
class DeliveryInfo(
    list: List<DeliveryOption>,
    map: Map<String, List<InputField>>,
    private val validators: Map<String, FieldValidator>,
    private val rates: List<MoneyRecord>,
) {
    /**
     * Both collections are copied into fresh containers, so the caller's list and map are not
     * modified when this instance replaces options or transforms field values.
     */
    private var options: MutableList<DeliveryOption> = ArrayList(list)
    private var fieldsByOption: MutableMap<String, List<InputField>> = HashMap(map)

    /**
     * Built during construction, so creating an instance with no selected option throws here;
     * every mutator below rebuilds it after changing state.
     */
    var snapshot: DeliveryForm = buildSnapshot()
        private set

    /** Returns the error message of this field for the specified [state]. */
    private fun InputField.getErrorForState(state: ValidationState): String? {
        return when (state) {
            ValidationState.INVALID -> errorOptions?.validationError
            ValidationState.EMPTY_REQUIRED -> errorOptions?.emptyRequiredError
            ValidationState.REMOTE_ERROR -> errorOptions?.remoteError
            else -> null
        }
    }

    /** Returns this field with a server-reported error state reset to normal. */
    private fun InputField.clearRemoteError(): InputField {
        return if (validationState == ValidationState.REMOTE_ERROR) copy(validationState = ValidationState.NORMAL) else this
    }

    /** Updates fields with the specified [id] using the specified [transformation]. */
    private fun updateField(id: String, transformation: (InputField) -> InputField) {
        val idMatches = { field: InputField -> field.id == id }
        // Every option's field list is transformed, so a field id shared by several options is
        // updated in all of them, not only in the selected one.
        MapUtils.transformValues(fieldsByOption) { _, fields ->
            fields.map { if (idMatches(it)) transformation(it) else it }
        }
    }

    /**
     * Builds snapshot with currently selected options and fields.
     * @throws NoSuchElementException if no option is selected
     */
    @CheckResult
    private fun buildSnapshot(): DeliveryForm {
        // Throws NoSuchElementException when no option is selected; toModel selects one whenever
        // at least one option exists, but an empty option list still fails here.
        val selectedOption = options.first { it.isSelected }
        // The snapshot gets its own list copies, so later reassignments of options or fields do
        // not show through an earlier snapshot.
        return DeliveryForm(ArrayList(options), ArrayList(fieldsByOption[selectedOption.id].orEmpty()), ArrayList(rates))
    }

    /**
     * Creates a copy of the current object.
     */
    fun copy(): DeliveryInfo {
        // Passes the current collections, which the constructor copies, so the two instances do
        // not share mutable containers.
        return DeliveryInfo(options, fieldsByOption, validators, rates)
    }

    /** Sets the option with the specified [id] as selected. */
    fun selectOption(id: String) {
        // Selecting the already selected option returns early and skips rebuilding the snapshot;
        // an unknown id falls through and deselects the current option, which makes buildSnapshot
        // throw.
        if (snapshot.findOptionById(id)?.isSelected == true) {
            return
        }
        // At most one option stays selected: the target is set and any previously selected one is
        // cleared in a single pass.
        options = options.mapTo(ArrayList()) { opt ->
            when {
                opt.id == id -> opt.copy(isSelected = true)
                opt.isSelected -> opt.copy(isSelected = false)
                else -> opt
            }
        }
        snapshot = buildSnapshot()
    }

    /**
     * Sets the city of the field with the specified [id]. Only works for [InputType.CITY_DROPDOWN].
     */
    fun setCity(id: String, city: City?) {
        updateField(id) { field ->
            val data = field.data
            return@updateField if (field.type == InputType.CITY_DROPDOWN && data is CityFieldData) {
                field.copy(data = data.copy(value = city)).clearRemoteError()
            } else {
                field
            }
        }
        snapshot = buildSnapshot()
    }

    /**
     * Sets the country of the field with the specified [id]. Only works for [InputType.COUNTRY_DROPDOWN].
     * The dependent city field is updated too.
     */
    fun setCountry(id: String, country: Country?) {
        updateField(id) { field ->
            return@updateField if (field.type == InputType.COUNTRY_DROPDOWN && field.data is CountryFieldData) {
                // A new CountryFieldData replaces the old data entirely rather than copying it.
                field.copy(data = CountryFieldData(value = country)).clearRemoteError()
            } else {
                field
            }
        }
        // Must run after the country is stored; a changed or missing country clears the selected
        // city, and a missing or non-positive id also disables the city field.
        updateField("city_id") {
            it.applyCityId(country?.id)
        }
        snapshot = buildSnapshot()
    }

    /**
     * Sets the pickup point of the field with the specified [id]. Only works for [InputType.PICKPOINT_PICKER].
     */
    fun setPickupPoint(id: String, pickupPoint: String) {
        updateField(id) { field ->
            val data = field.data
            return@updateField if (field.type == InputType.PICKPOINT_PICKER && data is PickPointFieldData) {
                field.copy(data = data.copy(value = pickupPoint)).clearRemoteError()
            } else {
                field
            }
        }
        snapshot = buildSnapshot()
    }

    /** Validates the fields with the specified [ids], or all fields if none are given. */
    fun validateFields(vararg ids: String): Boolean {
        val fields = if (ids.isNotEmpty()) snapshot.deliveryInfoFields.filter { ids.contains(it.id) } else snapshot.deliveryInfoFields
        var valid = true
        for (field in fields) {
            // A server-reported error keeps the form invalid and is not re-checked locally; the
            // setters clear it when the field is edited.
            if (field.validationState == ValidationState.REMOTE_ERROR) {
                valid = false
                continue
            }
            var state = ValidationState.NORMAL
            if (field.isRequired) {
                // The required check runs first; the regex validator runs only if that passed and
                // the field has data, so an optional empty field stays NORMAL.
                state = defaultValidator.validate(field)
            }
            if (state == ValidationState.NORMAL && !field.data.isEmpty) {
                validators[field.id]?.let {
                    state = it.validate(field)
                }
            }
            val error = field.getErrorForState(state)
            // The field is rewritten only when its state or message changed, avoiding needless
            // list transformations.
            if (field.validationState != state || field.error != error) {
                updateField(field.id) { it.copy(validationState = state, error = error) }
            }
            // Validation continues past the first failure so every checked field gets its error
            // state updated.
            valid = valid && state == ValidationState.NORMAL
        }
        snapshot = buildSnapshot()
        return valid
    }

    /** Sets the string [value] of field with the specified [id]. */
    fun setString(id: String, value: String) {
        updateField(id) { field ->
            if (field.data is TextFieldData) {
                field.copy(data = TextFieldData(value)).clearRemoteError()
            } else {
                field
            }
        }
        snapshot = buildSnapshot()
    }

    companion object {

        private val defaultValidator = RequiredFieldValidator()

        /** Converts [MarketDeliveryOption] to [DeliveryOption]. */
        private fun MarketDeliveryOption.createOption(isSelected: Boolean): DeliveryOption {
            return DeliveryOption(
                id = id,
                title = name,
                description = details?.text ?: description,
                error = null,
                isSelected = isSelected,
            )
        }

        /** Converts [FieldType] to [InputType]. */
        private val FieldType.uiType: InputType?
            get() = when (this) {
                FieldType.UNKNOWN -> null // just skip
                FieldType.HEADER -> InputType.HEADER
                FieldType.COUNTRY -> InputType.COUNTRY_DROPDOWN
                FieldType.CITY -> InputType.CITY_DROPDOWN
                FieldType.NUMBER -> InputType.NUMBER
                FieldType.TEXT -> InputType.TEXT
                FieldType.PHONE -> InputType.PHONE
                FieldType.TEXT_AREA -> InputType.TEXT_AREA
            }

        /** Creates [FieldData] for the specified [FieldType]. */
        private fun MarketOrderSettingsField.createFieldData(): FieldData? {
            return when (type) {
                FieldType.UNKNOWN -> null // just skip
                FieldType.HEADER -> TextFieldData(value)
                FieldType.COUNTRY -> {
                    CountryFieldData(country?.let { Country(it.id, it.name) })
                }
                FieldType.CITY -> {
                    CityFieldData(city?.let { City(it.id, it.title) }, null)
                }
                FieldType.NUMBER -> TextFieldData(value)
                FieldType.TEXT -> TextFieldData(value)
                FieldType.PHONE -> TextFieldData(value)
                FieldType.TEXT_AREA -> TextFieldData(value)
            }
        }

        /** Converts [MarketOrderSettingsField] to [InputField]. */
        private fun MarketOrderSettingsField.toDeliveryInfoField(): InputField? {
            val type = this.type.uiType
            if (type == null) {
                L.error("Failed to convert form field type ${this.type}")
                return null
            }
            val data = createFieldData()
            if (data == null) {
                L.error("Failed to create field data for field $this")
                return null
            }
            val id = this.id
            val value = name
            val title = this.title
            val subtitle = this.subtitle
            val error = this.error
            val optionData = ErrorOptions(remoteError = this.error, emptyRequiredError = requiredError, validationError = validationError)
            // An error string from the server marks the field REMOTE_ERROR from the start; an
            // empty one means NORMAL.
            val validationState = if (this.error.isEmpty()) {
                ValidationState.NORMAL
            } else {
                ValidationState.REMOTE_ERROR
            }
            val regex = this.regex
            val isRequired = this.isRequired
            return InputField(
                id = id,
                type = type,
                title = title,
                hint = value,
                description = subtitle,
                error = error,
                errorOptions = optionData,
                regex = regex,
                isRequired = isRequired,
                validationState = validationState,
                enabled = true,
                data = data,
            )
        }

        /**
         * Applies [countryId] to this city field; with [reset] the selected city is cleared
         * when the country changes.
         */
        private fun InputField.applyCityId(countryId: Int?, reset: Boolean = true): InputField {
            val data = data
            return if (type == InputType.CITY_DROPDOWN && data is CityFieldData) {
                if (countryId != null && countryId > 0) {
                    // With reset false, as in toModel, a city loaded from the server is kept even
                    // when its stored country id differs.
                    val newCityId = if (reset && countryId != data.countryId) {
                        data.copy(value = null, countryId = countryId)
                    } else {
                        data.copy(countryId = countryId)
                    }
                    copy(enabled = true, data = newCityId)
                } else {
                    copy(enabled = false, data = data.copy(value = null, countryId = null))
                }
            } else {
                this
            }
        }

        /** Converts [MarketOrderSettings] to [DeliveryInfo]. */
        fun MarketOrderSettings.toModel(): DeliveryInfo {
            val options = mutableListOf<DeliveryOption>()
            val fields = hashMapOf<String, List<InputField>>()
            for (optionData in deliveryOptions) {
                val option = optionData.createOption(optionData.id == selectedDeliveryOptionId)
                options += option
                val optionFields = mutableListOf<InputField>()
                for (fieldData in optionData.fields) {
                    fieldData.toDeliveryInfoField()?.let {
                        optionFields += it
                    }
                }
                fields += option.id to optionFields
            }
            val allKnownFields = fields.values.flatten()
            // The first country found in any option's fields is applied to every "city_id" field,
            // so all options share the same country context.
            val anyCountryId = allKnownFields.asSequence()
                .filter { it.type == InputType.COUNTRY_DROPDOWN }
                .mapNotNull { it.data as? CountryFieldData }
                .mapNotNull { it.value }
                .firstOrNull()
                ?.id
            MapUtils.transformValues(fields) { _, value ->
                value.map { field ->
                    if (field.id == "city_id") {
                        // Without a positive country id the city field starts disabled and its
                        // city is cleared.
                        field.applyCityId(anyCountryId, reset = false)
                    } else {
                        field
                    }
                }
            }
            // The first field with a regex among the text-like fields of each id gets a validator.
            val validators = LinkedHashMap<String, FieldValidator>()
            // Validators are keyed only by field id, so fields with the same id in different
            // options share the first eligible validator found.
            for (field in fields.values.flatten()) {
                if (validators[field.id] == null) {
                    val validator = when (field.type) {
                        InputType.NUMBER,
                        InputType.TEXT,
                        InputType.PHONE,
                        InputType.TEXT_AREA -> field.regex?.let { RegexValidator(it) }
                        else -> null
                    }
                    if (validator != null) {
                        validators[field.id] = validator
                    }
                }
            }
            var selectedOption = options.firstOrNull { it.isSelected }
            if (selectedOption == null) {
                if (options.isNotEmpty()) {
                    // Without a server selection, a single option is chosen directly; with
                    // several, the first non-default one is chosen, or the first one if all are default.
                    val position = if (options.size > 1) {
                        // indexOfFirst yields -1 when every option is default, so the first option
                        // is used then.
                        options.indexOfFirst { !it.isDefault }.coerceAtLeast(0)
                    } else {
                        0
                    }
                    selectedOption = options[position]
                    options[position] = selectedOption.copy(isSelected = true)
                }
            }
            // A price without a currency gets an empty currency name rather than null.
            val rates = prices.map { data ->
                val price = data.price
                MoneyRecord(
                    title = data.text,
                    amount = Money(price.amount, price.currency?.name.orEmpty()),
                    isImportant = false,
                )
            }
            return DeliveryInfo(
                list = options,
                map = fields,
                validators = validators,
                rates = rates,
            )
        }
    }
}
