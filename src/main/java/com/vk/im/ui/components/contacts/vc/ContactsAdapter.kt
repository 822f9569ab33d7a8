/*
 * Recycler adapter for the contacts screen that registers one delegate per view type and supplies
 * fast-scroll letters. The init block maps view types 0 through 6 to their delegates. They all
 * share one inflater and, where a delegate takes one, the single Callbacks object that joins every
 * delegate's callback interface. getSectionLetter reads the adapter's current items, so letters
 * follow whatever list DelegationAdapter holds.
 */
package com.vk.im.ui.components.contacts.vc

import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.putValue
import com.vk.core.view.FastScroller
import com.vk.im.ui.components.contacts.vc.button.ButtonCallback
import com.vk.im.ui.components.contacts.vc.button.ButtonViewTypeDelegate
import com.vk.im.ui.components.contacts.vc.contact.ContactCallback
import com.vk.im.ui.components.contacts.vc.contact.ContactItem
import com.vk.im.ui.components.contacts.vc.contact.ContactViewTypeDelegate
import com.vk.im.ui.components.contacts.vc.newusers.NewUsersCallback
import com.vk.im.ui.components.contacts.vc.newusers.NewUsersViewTypeDelegate
import com.vk.im.ui.components.contacts.vc.nocontacts.NoContactsCallback
import com.vk.im.ui.components.contacts.vc.nocontacts.NoContactsViewTypeDelegate
import com.vk.im.ui.components.contacts.vc.requestpermission.RequestPermissionCallback
import com.vk.im.ui.components.contacts.vc.requestpermission.RequestPermissionViewTypeDelegate
import com.vk.im.ui.components.contacts.vc.selection.SelectionPreviewCallback
import com.vk.im.ui.components.contacts.vc.selection.SelectionPreviewItemViewTypeDelegate
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter

/**
 * Contacts adapter. Handles all kind of view holders in contacts list with
 * help of [DelegationAdapter].
 */
class ContactsAdapter(
    inflater: LayoutInflater,
    recycledViewPool: RecyclerView.RecycledViewPool,
    callbacks: Callbacks) : DelegationAdapter(), FastScroller.SectionLetterProvider {

    /**
     * Each key is the view type number the delegate is stored under in getDelegates().
     */
    init {
        getDelegates().putValue(0, ButtonViewTypeDelegate(inflater, callbacks))
        getDelegates().putValue(1, RequestPermissionViewTypeDelegate(inflater, callbacks))
        getDelegates().putValue(2, ContactViewTypeDelegate(inflater, callbacks))
        getDelegates().putValue(3, NoContactsViewTypeDelegate(inflater, callbacks))
        getDelegates().putValue(4, NewUsersViewTypeDelegate(inflater, callbacks))
        // Type 5 uses the notfound package's NoContactsViewTypeDelegate, a different class from
        // the one for type 3, and it takes no callbacks.
        getDelegates().putValue(5, com.vk.im.ui.components.contacts.vc.notfound.NoContactsViewTypeDelegate(inflater))
        // The selection preview delegate also receives the shared recycled view pool and the value
        // 7.
        getDelegates().putValue(6, SelectionPreviewItemViewTypeDelegate(inflater, recycledViewPool, 7, callbacks))
    }

    /**
     * Contact items give the first character of their name, so "Anna" gives "A". Any other item,
     * such as a button or a placeholder, shows a star.
     */
    override fun getSectionLetter(position: Int): CharSequence {
        val item = getItems()[position] as? ContactItem
        return item?.getName()?.subSequence(0, 1) ?: "★"
    }

    /**
     * Single interface joining all delegate callbacks, so the screen passes one object to every
     * delegate.
     */
    interface Callbacks : ButtonCallback, NoContactsCallback, RequestPermissionCallback,
            ContactCallback, NewUsersCallback, SelectionPreviewCallback

    companion object
}
