/*
 * Given an optional location, starts a super-app menu request and sends the result to
 * SuperAppMenuConsumer, or a failure to SuperAppMenuErrorConsumer. An absent location is passed as
 * null.
 */
package com.vk.menu

import android.location.Location
import com.vk.api.apps.SuperAppGet
import com.vk.core.util.Optional
import io.reactivex.functions.Consumer

internal object SuperAppMenuLoader : Consumer<Optional<Location>> {

    override fun accept(locationOptional: Optional<Location>) {
        val request = SuperAppGet(locationOptional.orNull())
        request.prepare()
        request.toObservable()
                .subscribe(SuperAppMenuConsumer, SuperAppMenuErrorConsumer)
    }
}
