/*
 * A prompt row whose click calls onRefresh on the callback from the current bind arguments;
 * binding only changes the bottom padding.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.extensions.setPaddingBottom
import com.vk.core.util.Screen
import com.vk.core.extensions.setOnClick
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs

class VhInstallVkMe(view: View) : VhBase(view) {

    init {
        view.setOnClick {
            bindArgs.callback?.onRefresh()
        }
    }

    override fun bind(args: VhBindArgs) = with(itemView) {
        // A row that is both first and last, the only item in the list, gets 52 dp of bottom
        // padding; any other row gets 12 dp, converted to pixels by Screen.dp.
        val bottomPadding = if (args.isFirst && args.isLast) {
            Screen.dp(52)
        } else {
            Screen.dp(12)
        }

        setPaddingBottom(bottomPadding)
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, root: ViewGroup): VhInstallVkMe {
            val view = inflater.inflate(R.layout.vkim_msg_part_install_vkme, root, false)
            return VhInstallVkMe(view)
        }
    }
}
