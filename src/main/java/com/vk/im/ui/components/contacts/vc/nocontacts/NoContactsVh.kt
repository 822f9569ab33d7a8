/*
 * View holder for the empty-contacts row that maps the bound sync state to a label, a progress
 * indicator and one action button. bind stores the item and sets the views, and the single
 * listener set in init reads that stored state, so the button's action follows the last bound
 * state.
 */
package com.vk.im.ui.components.contacts.vc.nocontacts

import android.view.View
import android.widget.TextView
import com.vk.extensions.makeGone
import com.vk.extensions.makeInvisible
import com.vk.extensions.makeVisible
import com.vk.core.extensions.setOnClick
import com.vk.im.engine.models.contacts.ContactSyncState
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder

class NoContactsVh(
        itemView: View,
        private val callback: NoContactsCallback
) : ListItemViewHolder<NoContactsItem>(itemView) {

    private val progress: View = itemView.findViewById(R.id.vkim_progress)
    private val label: TextView = itemView.findViewById(R.id.vkim_contacts_no_permission_label)
    private val button: TextView = itemView.findViewById(R.id.vkim_content)

    private lateinit var model: NoContactsItem

    init {
        // DONE starts a sync, SYNCING does nothing, and every other state, FAILED included,
        // requests permission.
        button.setOnClick {
            when (model.state) {
                ContactSyncState.DONE -> callback.onSyncClick()
                ContactSyncState.SYNCING -> {
                    //nop
                }
                else -> callback.requestPermission()
            }
        }
    }

    override fun bind(item: NoContactsItem) {
        model = item

        // Every branch sets both progress and button visibility, because a recycled holder may be
        // rebound from a different state.
        when (model.state) {
            ContactSyncState.DONE -> {
                label.setText(R.string.vkim_contacts_no_contacts_at_all)
                progress.makeInvisible()
                button.setText(R.string.vkim_contacts_add_contact)
                button.makeVisible()
            }
            ContactSyncState.SYNCING -> {
                label.setText(R.string.vkim_contacts_syncing)
                progress.makeVisible()
                // No button text is set here; DONE and the other branches set it again whenever
                // they show the button.
                button.makeGone()
            }
            ContactSyncState.FAILED -> {
                label.setText(R.string.vkim_contact_request_permission_label_failed)
                progress.makeInvisible()
                button.setText(R.string.vkim_contacts_sync_failed)
                button.makeVisible()
            }
            else -> {
                label.setText(R.string.vkim_contacts_no_permission_label)
                progress.makeInvisible()
                button.setText(R.string.vkim_contacts_allow_contacts_permission)
                button.makeVisible()
            }
        }
    }
}
