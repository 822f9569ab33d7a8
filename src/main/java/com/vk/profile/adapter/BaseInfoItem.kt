/*
 * An abstract row type whose subclasses each answer with an Int kind.
 */
package com.vk.profile.adapter

/** A row of a profile's information list (the city, the site, the phone ...); [type] tells the list's rows apart. */
abstract class BaseInfoItem {
    abstract fun getType(): Int
}
