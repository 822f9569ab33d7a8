package com.vk.newsfeed.postpreview

import android.net.Uri
import com.vk.core.extensions.UriExt
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar
import com.vtosters.lite.auth.VKAccountManager

/**
 * Used to create intents to start PostPreviewFragment.
 * In order to pass received parameters to the fragment it is necessary to use proper Builder class for that.
 */
class PostPreviewFragmentBuilder : Navigator(PostPreviewFragment::class.java), FragmentWithoutBottomMenuBar {

    /**
     * Put application Id and parameters used for displaying and publishing a post into the fragment arguments.
     * Also here the parameters are being checked for the presence of the 'owner_id' parameter.
     * If it is not specified then the current user owner_id will be added there.
     */
    fun withAppIdAndParams(appId: Int, params: String?) = apply {
        // An appId of zero is rejected.
        if (appId == 0) {
            throw IllegalArgumentException("Wrong application id")
        }
        // Null or empty params are rejected before parsing.
        if (params.isNullOrEmpty()) {
            throw IllegalArgumentException("Params is empty")
        }
        val uri = Uri.parse(params)
        val paramsSet = uri.queryParameterNames
        // The params are rebuilt when owner_id is missing or not an integer. Otherwise the string
        // is stored unchanged.
        if (!paramsSet.contains(NavigatorKeys.OWNER_ID) ||
            UriExt.getQueryParameterSafe(uri, NavigatorKeys.OWNER_ID)?.toIntOrNull() == null
        ) {
            val inferredParams = Uri.Builder()
            // The current user's uid comes first as owner_id. Every other parameter is copied once
            // by name, and a missing value becomes an empty string.
            inferredParams.appendQueryParameter(NavigatorKeys.OWNER_ID, VKAccountManager.getCurrent().uid.toString())
            paramsSet.forEach {
                if (it != NavigatorKeys.OWNER_ID) {
                    inferredParams.appendQueryParameter(it, UriExt.getQueryParameterSafe(uri, it) ?: "")
                }
            }

            // Both branches store the same two keys that the presenter reads in onStart.
            args.putInt("appId", appId)
            args.putString("params", inferredParams.build().toString())
        } else {
            args.putInt("appId", appId)
            args.putString("params", params)
        }
    }

    companion object
}
