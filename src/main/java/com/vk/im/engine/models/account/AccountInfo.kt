/*
 * Holds the account's profile, contact details, feature configs, role and sync time as one
 * immutable value, and converts it to and from a Serializer stream. serializeTo writes the fields
 * in a fixed order and the private constructor reads them back in that same order, so any field
 * that is added, removed or moved must change in both places. CREATOR is how readers reach that
 * constructor. Every property has a default, so an instance can be built with no data at all.
 */
package com.vk.im.engine.models.account

import com.vk.bridges.VideoBridge
import com.vk.core.serialize.Serializer
import com.vk.dto.account.AudioAdConfig
import com.vk.dto.account.ProfilerConfig
import com.vk.dto.account.VideoConfig
import com.vk.im.engine.models.EmailStatus
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.PhoneStatus
import com.vk.im.engine.models.users.UserSex

/**
 * Defaults are evaluated on each construction, so an instance built without a videoConfig asks
 * VideoBridge for the autoplay setting at that moment.
 */
data class AccountInfo(
    val userId: Int = 0,
    val userFromEu: Boolean = false,
    val firstName: String = "",
    val lastName: String = "",
    val screenName: String = "",
    val sex: UserSex = UserSex.UNKNOWN,
    val country: Int = 0,
    val avatar: ImageList = ImageList(),
    val supportUrl: String = "",
    val phone: String = "",
    val phoneStatus: PhoneStatus = PhoneStatus.UNKNOWN,
    val phoneChangeUrl: String = "",
    val email: String = "",
    val emailStatus: EmailStatus = EmailStatus.UNKNOWN,
    val emailChangeUrl: String = "",
    val audioAdConfig: AudioAdConfig = AudioAdConfig(),
    val videoConfig: VideoConfig = VideoConfig(autoPlay = VideoBridge.get().isAutoPlayEnabled()),
    val moneyConfig: MoneyConfig = MoneyConfig(),
    val profilerConfig: ProfilerConfig = ProfilerConfig(),
    val commonConfig: CommonConfig = CommonConfig(),
    val role: AccountRole = AccountRole.UNKNOWN,
    val nameChangeRequest: NameChangeRequestInfo? = null,
    val syncTime: Long = 0
) : Serializer.StreamParcelableAdapter() {

    // country is not serialized and keeps its default value
    private constructor(s: Serializer) : this(
        userId = s.readInt(),
        userFromEu = s.readBoolean(),
        firstName = s.readString()!!,
        lastName = s.readString()!!,
        screenName = s.readString()!!,
        sex = UserSex.fromInt(s.readInt()),
        avatar = s.readParcelable<ImageList>(ImageList::class.java.classLoader)!!,
        supportUrl = s.readString()!!,
        phone = s.readString()!!,
        phoneStatus = PhoneStatus.findById(s.readInt()),
        phoneChangeUrl = s.readString()!!,
        email = s.readString()!!,
        emailStatus = EmailStatus.fromId(s.readInt()),
        emailChangeUrl = s.readString()!!,
        audioAdConfig = s.readParcelable<AudioAdConfig>(AudioAdConfig::class.java.classLoader)!!,
        videoConfig = s.readParcelable<VideoConfig>(VideoConfig::class.java.classLoader)!!,
        moneyConfig = s.readParcelable<MoneyConfig>(MoneyConfig::class.java.classLoader)!!,
        profilerConfig = s.readParcelable<ProfilerConfig>(ProfilerConfig::class.java.classLoader)!!,
        commonConfig = s.readParcelable<CommonConfig>(CommonConfig::class.java.classLoader)!!,

        role = AccountRole.fromId(s.readInt()),
        nameChangeRequest = if (s.readBoolean()) {
            // A true flag means a NameChangeRequestInfo follows in the stream; false means nothing
            // else was written for it, so the field stays null.
            s.readParcelable<NameChangeRequestInfo>(NameChangeRequestInfo::class.java.classLoader)!!
        } else {
            null
        },

        syncTime = s.readLong()

    )

    init {
        if (role == AccountRole.WORKER) {
        }
    }


    /**
     * The stream carries no field names or tags, only values in order; enums go out as int ids and
     * come back through their lookup functions in the constructor.
     */
    override fun serializeTo(s: Serializer) = with(s) {
        writeInt(userId)
        writeBoolean(userFromEu)
        writeString(firstName)
        writeString(lastName)
        writeString(screenName)
        writeInt(sex.toInt())
        writeParcelable(avatar)
        writeString(supportUrl)
        writeString(phone)
        writeInt(phoneStatus.id)
        writeString(phoneChangeUrl)
        writeString(email)
        writeInt(emailStatus.id)
        writeString(emailChangeUrl)
        writeParcelable(audioAdConfig)
        writeParcelable(videoConfig)
        writeParcelable(moneyConfig)
        writeParcelable(profilerConfig)
        writeParcelable(commonConfig)

        // If the stream holds a role id that has no entry in AccountRole, fromId throws while
        // reading it back, so the whole AccountInfo fails to load.
        writeInt(role.id)
        // Null is written as a single false; otherwise true comes first and then the request,
        // which matches the flag check in the constructor.
        nameChangeRequest.also {
            if (it == null) {
                writeBoolean(false)
            } else {
                writeBoolean(true)
                writeParcelable(it)
            }
        }

        writeLong(syncTime)

    }

    private val fullName by lazy { "$firstName $lastName" }



    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AccountInfo> = object : Serializer.Creator<AccountInfo>() {
            // Delegates to the private constructor, which is the only code shown that reads the
            // format serializeTo writes.
            override fun createFromSerializer(s: Serializer): AccountInfo = AccountInfo(s)

            override fun newArray(size: Int): Array<AccountInfo?> = arrayOfNulls(size)
        }
    }
}
