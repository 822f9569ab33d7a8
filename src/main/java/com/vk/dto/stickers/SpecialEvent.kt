/*
 * An event with an optional popup, parsed from JSON with a map from id to Owner and saved through
 * the Serializer stream. The nested Popup, Text, FriendsEducation and Button each pair serializeTo
 * with a CREATOR that reads fields in the order they were written. Owners go through writeOwner
 * and readOwner, which put a presence flag before each owner. parse resolves owner ids through the
 * given map, so an owner missing from it becomes a null owner of a text or is dropped from the
 * friends.
 */
package com.vk.dto.stickers

import com.vk.core.serialize.Serializer
import com.vk.dto.newsfeed.Owner
import org.json.JSONObject

/**
 * A special event (a holiday, a promotion) that the app greets the user with: its popup, whose
 * texts are shown in turn, with the friends who took part and the popup's button.
 */
class SpecialEvent(val id: String, val popup: Popup?) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeString(id)
        s.writeStreamParcelable(popup)
    }

    /**
     * firstText is written on its own, so after a round trip it is a separate object from every
     * list element; Text is a data class, so comparing with equals still matches an equal text.
     */
    class Popup(
        /** The texts still to show, the next one first (the controller turns them round). */
        val texts: MutableList<Text>,
        /** The first text as the server gave it: when it comes first again, all were shown once. */
        val firstText: Text?,
        val friends: FriendsEducation?,
        val button: Button?
    ) : Serializer.StreamParcelableAdapter() {

        override fun serializeTo(s: Serializer) {
            s.writeStreamParcelableList(texts)
            s.writeStreamParcelable(firstText)
            s.writeStreamParcelable(friends)
            s.writeStreamParcelable(button)
        }

        /** One text of the popup, said by its owner. */
        data class Text(val owner: Owner?, val subtitle: String?, val text: String?) : Serializer.StreamParcelableAdapter() {
            override fun serializeTo(s: Serializer) {
                writeOwner(s, owner)
                s.writeString(subtitle)
                s.writeString(text)
            }

            companion object {
                @JvmField
                val CREATOR: Serializer.Creator<Text> = object : Serializer.Creator<Text>() {
                    override fun createFromSerializer(s: Serializer) = Text(readOwner(s), s.readString(), s.readString())
                    override fun newArray(size: Int) = arrayOfNulls<Text>(size)
                }

                /**
                 * An owner_id that is missing from the map, or absent (read as 0), gives a null
                 * owner; an absent subtitle or text stays null.
                 */
                fun parse(json: JSONObject, owners: Map<Int, Owner>) =
                    Text(owners[json.optInt("owner_id")], json.optString("subtitle", null), json.optString("text", null))
            }
        }

        /** The friends who took part, with the line that says so. */
        class FriendsEducation(val owners: List<Owner>, val text: String?) : Serializer.StreamParcelableAdapter() {
            override fun serializeTo(s: Serializer) {
                // The count comes before the owners so the reader knows how many to read.
                s.writeInt(owners.size)
                owners.forEach { writeOwner(s, it) }
                s.writeString(text)
            }

            companion object {
                @JvmField
                val CREATOR: Serializer.Creator<FriendsEducation> = object : Serializer.Creator<FriendsEducation>() {
                    override fun createFromSerializer(s: Serializer) =
                        FriendsEducation(List(s.readInt()) { readOwner(s)!! }, s.readString())
                    override fun newArray(size: Int) = arrayOfNulls<FriendsEducation>(size)
                }
            }
        }

        class Button(val title: String?) : Serializer.StreamParcelableAdapter() {
            override fun serializeTo(s: Serializer) {
                s.writeString(title)
            }

            companion object {
                @JvmField
                val CREATOR: Serializer.Creator<Button> = object : Serializer.Creator<Button>() {
                    override fun createFromSerializer(s: Serializer) = Button(s.readString())
                    override fun newArray(size: Int) = arrayOfNulls<Button>(size)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Serializer.Creator<Popup> = object : Serializer.Creator<Popup>() {
                override fun createFromSerializer(s: Serializer): Popup {
                    val loader = Popup::class.java.classLoader
                    // A missing list falls back to a new ArrayList, so texts stays mutable; the
                    // three optional parts are read in the order serializeTo wrote them.
                    return Popup(
                        s.readStreamParcelableList<Text>(loader) ?: ArrayList(),
                        s.readStreamParcelable(loader),
                        s.readStreamParcelable(loader),
                        s.readStreamParcelable(loader)
                    )
                }
                override fun newArray(size: Int) = arrayOfNulls<Popup>(size)
            }

            fun parse(json: JSONObject, owners: Map<Int, Owner>): Popup {
                val texts = ArrayList<Text>()
                // Texts keep the server's order; a missing texts array leaves the list empty and
                // firstText null.
                json.optJSONArray("texts")?.let { array -> for (i in 0 until array.length()) texts.add(Text.parse(array.getJSONObject(i), owners)) }
                val friends = json.optJSONObject("friends")?.let { f ->
                    val ids = f.optJSONArray("owner_ids")
                    // Friend ids that are not in the owners map are dropped, so the list can be
                    // shorter than owner_ids.
                    FriendsEducation((0 until (ids?.length() ?: 0)).mapNotNull { owners[ids!!.getInt(it)] }, f.optString("text", null))
                }
                val button = json.optJSONObject("button")?.let { Button(it.optString("title", null)) }
                // After parse, firstText is the same object as the list's first text.
                return Popup(texts, texts.firstOrNull(), friends, button)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<SpecialEvent> = object : Serializer.Creator<SpecialEvent>() {
            // The id is required: a null id read from the stream fails the !!.
            override fun createFromSerializer(s: Serializer) =
                SpecialEvent(s.readString()!!, s.readStreamParcelable(SpecialEvent::class.java.classLoader))
            override fun newArray(size: Int) = arrayOfNulls<SpecialEvent>(size)
        }

        /**
         * getString throws JSONException when id is missing, while popup is optional.
         */
        fun parse(json: JSONObject, owners: Map<Int, Owner>) =
            SpecialEvent(json.getString("id"), json.optJSONObject("popup")?.let { Popup.parse(it, owners) })

        private fun writeOwner(s: Serializer, owner: Owner?) {
            // The presence flag lets readOwner tell a null owner from a real one; uid, name and
            // photo follow only when the flag is true.
            s.writeBoolean(owner != null)
            if (owner != null) {
                s.writeInt(owner.uid)
                s.writeString(owner.name)
                s.writeString(owner.photo)
            }
        }

        private fun readOwner(s: Serializer): Owner? =
            if (s.readBoolean()) Owner(s.readInt(), s.readString(), s.readString()) else null
    }
}
