/*
 * Small list helpers: a first-match index search that returns -1 when nothing matches, and an
 * equality predicate factory.
 */
package com.vk.lists

object ListsUtil {

    fun <T> indexOfFirst(list: List<T>, check: (T)->Boolean): Int {
        for (i in list.indices) {
            if(check(list[i])) return i
        }
        return -1
    }

    fun <T> createItemFilter(item: T): (T) -> Boolean {
        return { _item -> _item == item}
    }

}
