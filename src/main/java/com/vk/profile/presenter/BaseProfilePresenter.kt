/*
 * A holder interface whose nested listener takes a tap on a strip photo, given the whole list and
 * the tapped position, or a tap on the all-photos entry.
 */
package com.vk.profile.presenter

import com.vk.dto.photo.Photo

/** The profile screens' presenter side: how the profile's photo strip tells what was tapped. */
interface BaseProfilePresenter {

    /** A tap on photo [index] of the strip [photos], or on the strip's "all photos". */
    interface PhotosListener {
        fun onPhotoClick(photos: List<Photo>, index: Int)

        fun onAllPhotosClick()
    }
}
