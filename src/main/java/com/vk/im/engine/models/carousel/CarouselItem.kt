/*
 * Holds the data for one carousel card (title, description, optional link, a photo with a flag for
 * whether it may be opened, and an optional bot keyboard) and moves it through the Serializer
 * stream format. serializeTo writes the six fields in a fixed order, and
 * CREATOR.createFromSerializer reads them back in that same order, so the two must change
 * together. equals and hashCode cover all six fields.
 */
package com.vk.im.engine.models.carousel

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.conversations.BotKeyboard

class CarouselItem(
        val title: String,
        val description: String,
        val link: String? = null,
        val photoAllowedToOpen: Boolean = false,
        val photo: ImageList,
        val keyboard: BotKeyboard?
) : Serializer.StreamParcelableAdapter() {
    override fun serializeTo(s: Serializer) {
        s.writeString(title)
        s.writeString(description)
        s.writeString(link)
        s.writeBoolean(photoAllowedToOpen)
        // Nested objects are written with their own serializeTo, so the photo and keyboard formats
        // are embedded inside this one.
        s.writeStreamParcelable(photo)
        s.writeStreamParcelable(keyboard)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CarouselItem) return false

        if (title != other.title) return false
        if (description != other.description) return false
        if (link != other.link) return false
        if (photoAllowedToOpen != other.photoAllowedToOpen) return false
        if (photo != other.photo) return false
        if (keyboard != other.keyboard) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + (link?.hashCode() ?: 0)
        result = 31 * result + (if (photoAllowedToOpen) 1 else 0)
        result = 31 * result + photo.hashCode()
        result = 31 * result + (keyboard?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CarouselItem(" +
                "title=$title, " +
                "description=$description, " +
                "link=$link, " +
                "photoAllowedToOpen=$photoAllowedToOpen, " +
                "photo=$photo, " +
                "keyboard=$keyboard)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<CarouselItem>() {
            override fun createFromSerializer(s: Serializer): CarouselItem {
                // Title, description and photo are asserted non-null, so a stream holding null for
                // any of them throws here. Each nested object is read with its own class's loader
                // so its type can be resolved.
                return CarouselItem(
                        title = s.readString()!!,
                        description = s.readString()!!,
                        link = s.readString(),
                        photoAllowedToOpen = s.readBoolean(),
                        photo = s.readStreamParcelable(ImageList::class.java.classLoader)!!,
                        keyboard = s.readStreamParcelable(BotKeyboard::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<CarouselItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
