/*
 * Holds optional texts for remote, missing-required and validation errors.
 */
package com.vk.market.orders.checkout

data class ErrorOptions(
    val remoteError: String?,
    val emptyRequiredError: String?,
    val validationError: String?
)
