package com.vk.webapp.helpers

import android.content.Context
import com.vk.common.links.LinkProcessor
import com.vk.dto.common.data.ApiApplication
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

object AppsHelper {
    /** Opens the mini app's page (the app has no web-app screen of its own); dispose to cancel. */
    @JvmStatic
    fun openApp(context: Context, app: ApiApplication): Disposable =
        Observable.just("https://vk.com/app${app.id}")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { LinkProcessor.openLink(context, it) }
}
