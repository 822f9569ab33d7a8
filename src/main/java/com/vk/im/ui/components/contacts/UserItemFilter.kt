/*
 * An RxJava predicate that keeps a contact item only when its profile's member type is USER, so
 * every other member type is dropped.
 */
package com.vk.im.ui.components.contacts

import com.vk.im.engine.models.MemberType
import com.vk.im.ui.components.contacts.vc.contact.ContactItem
import io.reactivex.functions.Predicate

/**
 * Фильтруем только юзеров
 */
private object UserItemFilter : Predicate<ContactItem> {
    override fun test(t: ContactItem): Boolean {
        return t.profile.memberType == MemberType.USER
    }
}
