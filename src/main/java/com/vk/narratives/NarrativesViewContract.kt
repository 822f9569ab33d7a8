/*
 * Lets a narrative page hold its presenter, which may be null.
 */
package com.vk.narratives

/** A narrative's page of the stories player, with its presenter. */
interface NarrativesViewContract {
    var presenter: NarrativesContract?
}
