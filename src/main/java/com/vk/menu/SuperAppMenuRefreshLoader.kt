/*
 * Refresh form of the super-app load: sends the location, or null when absent, together with ref,
 * and merges the result through SuperAppMenuMergeConsumer.
 */
package com.vk.menu

import android.location.Location
import com.vk.api.apps.SuperAppGet
import com.vk.core.util.Optional
import io.reactivex.functions.Consumer

internal class SuperAppMenuRefreshLoader(private val ref: String?) : Consumer<Optional<Location>> {

    override fun accept(locationOptional: Optional<Location>) {
        val request = SuperAppGet(locationOptional.orNull(), ref)
        request.prepare()
        request.toObservable()
                .subscribe(SuperAppMenuMergeConsumer, SuperAppMenuMergeErrorConsumer)
    }
}
