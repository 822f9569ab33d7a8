package com.vk.catalog2.core

import android.content.Context

/** Where a catalog screen's links lead: a section of the catalog opens as its own screen. */
abstract class CatalogRouter {
    abstract fun openSection(context: Context?, configuration: CatalogConfiguration?, text: String?, type: String?)
}
