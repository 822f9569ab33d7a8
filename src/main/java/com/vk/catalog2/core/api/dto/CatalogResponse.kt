package com.vk.catalog2.core.api.dto

/** A catalog request's answer. */
class CatalogResponse<T>(val data: T)
