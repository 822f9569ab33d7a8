/*
 * A plain pair of country id and nullable name, compared by value.
 */
package com.vk.dto.common

data class Country(val id: Int, val name: String?)
