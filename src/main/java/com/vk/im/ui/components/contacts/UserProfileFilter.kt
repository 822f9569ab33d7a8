/*
 * Keeps a contact item only if its profile, cast to User, is marked as a friend.
 */
package com.vk.im.ui.components.contacts

import com.vk.im.engine.models.users.User
import com.vk.im.ui.components.contacts.vc.contact.ContactItem
import io.reactivex.functions.Predicate

private object UserProfileFilter : Predicate<ContactItem> {
    override fun test(t: ContactItem): Boolean {
        // Any profile that is not a User makes this cast throw ClassCastException.
        return (t.profile as User).isFriend
    }
}
