/*
 * Builds a key from "adminGroups" and the current account's uid.
 */
package com.vk.newsfeed.posting

import com.vtosters.lite.auth.VKAccountManager

internal object HaveAdminGroupKeyLambda : () -> String {

    override fun invoke() = "adminGroups${VKAccountManager.getCurrent().uid}"
}
