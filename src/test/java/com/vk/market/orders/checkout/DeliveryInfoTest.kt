/*
 * Checks DeliveryInfo's field validation on a model built with toModel from a single courier
 * option whose fields are all required. setString writes a field's value, validateFields runs the
 * checks and returns false when any field fails, and snapshot exposes each field's validation
 * state and error for the assertions. Each field's validation and required messages are built from
 * its id, so the expected texts follow from the ids used.
 */
package com.vk.market.orders.checkout

import com.vk.dto.market.cart.FieldType
import com.vk.dto.market.cart.MarketDeliveryOption
import com.vk.dto.market.cart.MarketOrderSettings
import com.vk.dto.market.cart.MarketOrderSettingsField
import com.vk.market.orders.checkout.DeliveryInfo.Companion.toModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DeliveryInfoTest {

    /**
     * Every field is required and titled by its id. error defaults to empty, and only the third
     * test sets a server error through it.
     */
    private fun field(id: String, type: FieldType, regex: String? = null, error: String = "") = MarketOrderSettingsField(
        id = id, type = type, name = null, title = id, subtitle = null, value = null, error = error,
        validationError = "Check the $id", requiredError = "Enter the $id", regex = regex, isRequired = true
    )

    /**
     * JUnit makes a new test instance for each test method, so every test gets a fresh model whose
     * fields have no value yet.
     */
    private val info = MarketOrderSettings(
        listOf(MarketDeliveryOption("courier", "Courier", null, null,
            listOf(field("address", FieldType.TEXT), field("phone", FieldType.PHONE, "\\+?[0-9]{10,12}")))),
        "courier", emptyList()
    ).toModel()

    /**
     * This overload reads a field's current state from the snapshot by id; first throws if no
     * field has that id.
     */
    private fun field(id: String) = info.snapshot.deliveryInfoFields.first { it.id == id }

    @Test
    fun anEmptyRequiredFieldFailsWithItsRequiredMessage() {
        // Only the phone is filled, so the address fails as empty and required while the phone
        // passes its pattern.
        info.setString("phone", "+79991234567")

        assertFalse(info.validateFields())
        assertEquals(ValidationState.EMPTY_REQUIRED, field("address").validationState)
        assertEquals("Enter the address", field("address").error)
        assertEquals(ValidationState.NORMAL, field("phone").validationState)
    }

    @Test
    fun aValueOutsideThePatternFailsAndAMatchingOnePasses() {
        info.setString("address", "Nevsky 1")
        // "call me" does not match \+?[0-9]{10,12}. "+79991234567" is a plus followed by 11
        // digits, so it matches, and the phone's error goes back to null.
        info.setString("phone", "call me")
        assertFalse(info.validateFields())
        assertEquals("Check the phone", field("phone").error)

        info.setString("phone", "+79991234567")
        assertTrue(info.validateFields())
        assertNull(field("phone").error)
    }

    @Test
    fun aServerErrorIsClearedOnceTheUserCorrectsTheField() {
        // This local model shadows the shared one. Its address has a server error and no value, so
        // the first check fails.
        val info = MarketOrderSettings(
            listOf(MarketDeliveryOption("courier", "Courier", null, null, listOf(field("address", FieldType.TEXT, error = "No such street")))),
            "courier", emptyList()
        ).toModel()
        assertFalse(info.validateFields())

        // Once a value is set, neither the server error nor the required check stops the field
        // from passing.
        info.setString("address", "Nevsky 1")
        assertTrue(info.validateFields())
        assertEquals(ValidationState.NORMAL, info.snapshot.deliveryInfoFields.first().validationState)
    }
}
