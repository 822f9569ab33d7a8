/*
 * Finds the navigation delegate by walking from a context down its chain of base contexts.
 */
package com.vk.extensions

import android.content.Context
import android.content.ContextWrapper
import com.vk.navigation.NavigationDelegate
import com.vk.navigation.NavigationDelegateProvider

object ContextExt {

    /** The screen stack of the activity that [context] belongs to, if it keeps one. */
    @JvmStatic
    fun findNavigationDelegate(context: Context): NavigationDelegate<*>? {
        var c: Context? = context
        while (c != null) {
            if (c is NavigationDelegateProvider) return c.getNavigationDelegate()
            // A context that isn't a ContextWrapper ends the walk, and the function returns null.
            c = (c as? ContextWrapper)?.baseContext
        }
        return null
    }
}
