/*
 * Maps each contact item to the numeric id of its profile, as an RxJava Function.
 */
package com.vk.im.ui.components.contacts

import com.vk.im.ui.components.contacts.vc.contact.ContactItem
import io.reactivex.functions.Function

private object ContactIdMapper : Function<ContactItem, Int> {
    override fun apply(t: ContactItem): Int = t.profile.id
}
