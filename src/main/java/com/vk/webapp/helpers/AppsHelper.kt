/*
 * openApp builds the app's page address from its id and, on the main thread, opens it in
 * VkUiFragment with the app id set, so the page gets the bridge. Disposing the returned handle
 * before the main thread runs the step cancels the opening.
 */
package com.vk.webapp.helpers

import android.content.Context
import com.vk.common.links.LinkProcessor
import com.vk.dto.common.data.ApiApplication
import com.vk.webapp.VkUiFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

object AppsHelper {
    /** Opens the mini app's page in the app's web screen (VkUiFragment, with the apps' bridge), else as a link; dispose to cancel. */
    @JvmStatic
    fun openApp(context: Context, app: ApiApplication): Disposable =
        Observable.just("https://vk.com/app${app.id}")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Only a false result from open makes the address go to LinkProcessor instead.
                if (!VkUiFragment.VkUiFragmentNavigator(it).setAppId(app.id).open(context)) LinkProcessor.openLink(context, it)
            }
}
