/*
 * Shows a prompt row whose label, progress spinner and action button follow the contact sync state
 * of the bound item, and passes button and close taps to the callback. The click listeners are set
 * once when the holder is built and read the last bound model, so bind has to run before any tap.
 */
package com.vk.im.ui.components.contacts.vc.requestpermission

import android.view.View
import android.widget.TextView
import com.vk.extensions.onClick
import com.vk.extensions.setGone
import com.vk.extensions.setInvisible
import com.vk.extensions.setVisible
import com.vk.im.engine.models.contacts.ContactSyncState
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder

class RequestPermissionVh(v: View, private val callback: RequestPermissionCallback) : ListItemViewHolder<RequestPermissionItem>(v) {
    private val progress = itemView.findViewById<View>(R.id.vkim_progress)
    private val labelView = itemView.findViewById<TextView>(R.id.vkim_contacts_sync_label)
    private val btn = itemView.findViewById<TextView>(R.id.vkim_content)
    private val closeBtn = itemView.findViewById<View>(R.id.vkim_close_btn)
    /**
     * Set by bind and read by the click handler, so a tap before the first bind would touch an
     * uninitialized lateinit property.
     */
    private lateinit var model: RequestPermissionItem

    init {
        btn.onClick {
            // Taps during syncing are ignored, even though bind also hides the button in that
            // state.
            if (model.state != ContactSyncState.SYNCING) {
                callback.requestPermission()
            }
        }
        closeBtn.onClick {
            callback.onClose()
        }
    }

    override fun bind(item: RequestPermissionItem) {
        this.model = item

        if (item.state == ContactSyncState.SYNCING) {
            labelView.setText(R.string.vkim_contact_request_permission_syncing)
            progress.setVisible()
            btn.setInvisible()
        } else if (item.state == ContactSyncState.FAILED) {
            labelView.setText(R.string.vkim_contact_request_permission_label_failed)
            progress.setGone()
            btn.setVisible()
            btn.setText(R.string.vkim_contacts_sync_failed)
        } else {
            labelView.setText(R.string.vkim_contact_request_permission_label)
            progress.setGone()
            btn.setVisible()
            btn.setText(R.string.vkim_contacts_allow_contacts_permission)
        }
    }
}
