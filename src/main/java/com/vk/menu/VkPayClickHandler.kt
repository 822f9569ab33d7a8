/*
 * Click listener that calls launchVkPay on its holder, ignoring the clicked view.
 */
package com.vk.menu

import android.view.View

internal class VkPayClickHandler(private val holder: MenuFragment.MenuViewVkPayHolder) : (View) -> Unit {

    override fun invoke(view: View) {
        holder.launchVkPay()
    }
}
