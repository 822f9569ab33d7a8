/*
 * A plain enum; each constant names one kind of order form field.
 */
package com.vk.dto.market.cart

/**
 * Kinds of the fields of the order form that the server sends.
 */
enum class FieldType {
    UNKNOWN, HEADER, COUNTRY, CITY, NUMBER, TEXT, PHONE, TEXT_AREA
}
