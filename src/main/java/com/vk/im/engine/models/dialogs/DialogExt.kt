/*
 * Wraps a dialog entity, which may be loaded, missing or expired, together with the profiles
 * needed to show it, and writes both to a Serializer stream. Every secondary constructor builds an
 * EntityWithId and a ProfilesInfo and passes them to the primary one. The update methods change
 * only the entity, and CREATOR rebuilds an instance by reading fields in the order serializeTo
 * wrote them.
 */
package com.vk.im.engine.models.dialogs

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.EntityWithId
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesInfo

class DialogExt @JvmOverloads constructor(
    val entity: EntityWithId<Dialog>,
    val profilesInfo: ProfilesInfo = ProfilesInfo()
) : Serializer.StreamParcelableAdapter() {

    @JvmOverloads
    constructor(
        id: Int,
        info: ProfilesInfo = ProfilesInfo()
    ) : this(EntityWithId(id), info)

    constructor(
        profile: Profile
    ) : this(EntityWithId(profile.id), ProfilesInfo(profile))

    @JvmOverloads
    constructor(
        dialog: Dialog,
        info: ProfilesInfo = ProfilesInfo()
    ) : this(EntityWithId(dialog), info)

    constructor(
        ext: DialogExt
    ) : this(EntityWithId(ext.dialog), ProfilesInfo(ext.profilesInfo))

    /**
     * The order of id, expired flag, dialog and profiles must match the reads in CREATOR, so
     * changing one side alone breaks stored data.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(entity.id)
        s.writeBoolean(entity.isExpired())
        s.writeStreamParcelable(entity.value)
        s.writeStreamParcelable(profilesInfo)
    }

    fun getId(): Int {
        return dialog.id
    }

    fun isLoaded(): Boolean {
        return entity.isInvalid()
    }

    /**
     * When no dialog value is held, this returns a new Dialog carrying only the entity id, so
     * callers never get null; that placeholder is built again on each call, so edits made to it
     * are not kept.
     */
    val dialog: Dialog
        get() {
            entity.value?.let { return it }
            return Dialog().apply { this.id = entity.id }
        }

    /**
     * Chats take the title from chatSettings, which must be non-null for a chat or the !! throws;
     * other dialogs use the profile found by dialog id, or "..." when none is present.
     */
    val title: String
        get() {
            val dialog = dialog
            val entity = profilesInfo.get(dialog.id)
            return if (dialog.isChat()) {
                dialog.chatSettings!!.title
            } else {
                entity?.let { it.name() } ?: "..."
            }
        }

    /**
     * For example, holding dialog A, an update with a null value keeps A and marks it expired,
     * while an unexpired update with B stores B and clears the flag.
     */
    fun updateEntity(update: EntityValue<Dialog>) {
        entity.value = update.value ?: entity.value
        entity.setExpired(update.value == null || update.isExpired())
    }

    /** Takes the dialog as loaded now (null: none came, the old one stays and is marked expired). */
    fun update(value: Dialog?) = updateEntity(EntityValue(value, false))

    fun update(other: EntityValue<Dialog>) = updateEntity(other)

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<DialogExt>() {
            override fun createFromSerializer(s: Serializer): DialogExt {
                val id = s.readInt()
                val isExpired = s.readBoolean()
                val dialog = s.readStreamParcelable(Dialog::class.java.classLoader) as Dialog?
                val info = s.readStreamParcelable<ProfilesInfo>(ProfilesInfo::class.java.classLoader)
                return DialogExt(
                        EntityWithId(
                                id,
                                dialog,
                                isExpired
                        ), info!!)
            }

            override fun newArray(size: Int): Array<DialogExt?> {
                return arrayOfNulls(size)
            }
        }
    }
}
