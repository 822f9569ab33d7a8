/*
 * Renders a mini-app attachment inside a message bubble. inflateView inflates the layout, stores
 * its child views in lateinit fields and sets up the click handlers. onBind then fills those views
 * from the bound attachment. inflateView must run before onBind, because reading a lateinit field
 * that was never set throws. A tap on the whole part or on its button sends the same nested-attach
 * click to the adapter callback, and a long press asks for the attach menu.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.onClick
import com.vk.core.util.Screen
import com.vk.core.util.measure.ScaleType
import com.vk.extensions.inflate
import com.vk.im.engine.models.attaches.AttachMiniApp
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.views.FrescoImageView

class MsgPartMiniAppHolder : MsgPartHolderBase<AttachMiniApp>() {
    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var buttonView: TextView
    private lateinit var imageView: FrescoImageView
    private lateinit var timeView: TextView

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return parent.inflate(R.layout.vkim_msg_part_mini_app).also { v ->
            imageView = v.findViewById(R.id.mini_app_image)
            titleView = v.findViewById(R.id.mini_app_title)
            descriptionView = v.findViewById(R.id.mini_app_description)
            buttonView = v.findViewById(R.id.mini_app_btn)
            timeView = v.findViewById(R.id.time)

            // The callback is copied to a local before the null check, so the check and the call
            // use the same value. msg and attach are force-unwrapped, so a tap before the holder
            // is bound throws.
            v.onClick {
                val adapterCallBack = adapterCallback
                if (adapterCallBack != null) {
                    adapterCallBack.onNestedAttachClick(msg!!, nestedMsg, attach!!)
                }
            }
            // Returning true marks the long press as handled, so no ordinary click follows it.
            v.setOnLongClickListener {
                adapterCallback?.onNestedAttachMenu(msg!!, nestedMsg, attach!!)
                true
            }
            // Setting a listener makes the button clickable, so it takes its own taps instead of
            // passing them to the parent; this listener repeats the parent's action.
            buttonView.onClick {
                val adapterCallBack = adapterCallback
                if (adapterCallBack != null) {
                    adapterCallBack.onNestedAttachClick(msg!!, nestedMsg, attach!!)
                }
            }

            // The scale type and corner radius are set once here; onBind only changes the image
            // source.
            imageView.setScaleType(ScaleType.CENTER_CROP)
            imageView.setCornerRadius(IMAGE_CORNER_RADIUS)
        }
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        val miniApp = args.attach as AttachMiniApp

        // When no image comes back for IMAGE_SIZE, clearImage removes any picture left from an
        // earlier bind instead of leaving it visible.
        val imageTrg = miniApp.images.getImage(IMAGE_SIZE)
        if (imageTrg != null) {
            imageView.setRemoteImage(imageTrg)
        } else {
            imageView.clearImage()
        }

        titleView.text = miniApp.title
        descriptionView.text = miniApp.description
        buttonView.text = miniApp.buttonText

        bindTimeText(args, timeView)
    }

    companion object {
        /**
         * Screen.dp turns dp into pixels for the current screen density, so both values are pixel
         * sizes.
         */
        private val IMAGE_SIZE = Screen.dp(80)
        private val IMAGE_CORNER_RADIUS = Screen.dp(2)
    }
}
