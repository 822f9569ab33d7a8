/*
 * Immutable user profile that implements Profile and serializes itself through
 * Serializer.StreamParcelableAdapter. An instance can be built from defaults, from a phone-book
 * contact, from a UserStorageModel with any field overridden, as a copy of another User, or from a
 * Serializer stream. Name lookups prefer contactName when it is set. Otherwise they pick the first
 * and last name declined for the requested UserNameCase. serializeTo writes fields in exactly the
 * order the private Serializer constructor reads them, so both must change together; CREATOR is
 * the entry point that runs that constructor.
 */
package com.vk.im.engine.models.users

import com.vk.core.serialize.Serializer
import com.vk.dto.user.OnlineInfo
import com.vk.dto.user.Platform
import com.vk.dto.user.VisibleStatus
import com.vk.im.engine.internal.storage.models.UserStorageModel
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import java.util.Locale

/**
 * immutable класс, описывающий профиль контакта
 *
 * @property id id объекта, к которому относится контакт
 * @property mobilePhone телефон контакта
 * @property contactName имя, указанное в записной книжке (может быть null)
 * @property firstNameNom имя, указанное в профиле объекта (не может быть null)
 * @property lastNameNom фамилия, указанная в профиле объекта (не может быть null)
 * @property domain короткий url профиля
 * @property sex пол
 * @property avatar фотографии объекта
 * @property blocked объект добавил текущего пользователя в числор заблокированных
 * @property blockedByMe текущий пользователь добавил объект в число заблокированных
 * @property deactivated профиль не активирован
 * @property verified профиль верифицирован
 * @property online информация об онлайне
 * @property isClosed закрытый ли профиль
 * @property canAccessClosed может ли текущий пользователь смотреть закрытый профиль объекта
 * @property isExpired профиль устарел
 */
data class User(
        override val id: Int = 0,
        val contactId: Int? = null,
        val contactName: String? = null,
        val domain: String = "",
        override val sex: UserSex = UserSex.UNKNOWN,
        val avatar: ImageList = ImageList(),
        val blocked: Boolean = false,
        val blockedByMe: Boolean = false,
        val deactivated: Boolean = false,
        val verified: Boolean = false,
        val online: OnlineInfo = VisibleStatus.DEFAULT,
        val firstNameNom: String = "",
        val lastNameNom: String = "",
        val firstNameAcc: String = "",
        val lastNameAcc: String = "",
        val firstNameGen: String = "",
        val lastNameGen: String = "",
        val canCall: Boolean = false,
        val isService: Boolean = false,
        val friendStatus: Int = 0,
        val mobilePhone: String = "",
        val isClosed: Boolean = false,
        val canAccessClosed: Boolean = true,

        val isExpired: Boolean = false
) : Serializer.StreamParcelableAdapter(), Profile {

    /**
     * Создает экземпляр контакта
     *
     * @param userId id объекта, к которому относится контакт
     * @param contactId id контакта
     * @param mobilePhone телефон контакта
     * @param contactName имя, указанное в записной книжке
     * @param onlineInfo информация об онлайне
     */
    constructor(userId: Int, contactId: Int, contactName: String, mobilePhone: String, onlineInfo: OnlineInfo)
            : this(id = userId, contactId = contactId, mobilePhone = mobilePhone, online = onlineInfo,
                   contactName = contactName, firstNameNom = contactName, lastNameNom = "")

    /**
     * Builds a User from a stored model. Every parameter defaults to the matching field of src, so
     * a caller names only the values that differ. The exception is expired, which defaults to
     * false instead of being read from src. Parameters are passed positionally to the primary
     * constructor, so their order must follow its property order.
     */
    constructor(src: UserStorageModel,
                userId: Int = src.id,
                contactId: Int? = src.contactId,
                contactName: String? = src.contactName,
                domain: String = src.domain,
                sex: UserSex = src.sex,
                avatar: ImageList = src.avatar,
                blocked: Boolean = src.blocked,
                blockedByMe: Boolean = src.blockedByMe,
                deactivated: Boolean = src.deactivated,
                verified: Boolean = src.verified,
                online: OnlineInfo = src.online,
                firstNameNom: String = src.firstNameNom,
                lastNameNom: String = src.lastNameNom,
                firstNameAcc: String = src.firstNameAcc,
                lastNameAcc: String = src.lastNameAcc,
                firstNameGen: String = src.firstNameGen,
                lastNameGen: String = src.lastNameGen,
                canCall: Boolean = src.canCall,
                service: Boolean = src.isService,
                friendStatus: Int = src.friendStatus,
                mobilePhone: String = src.mobilePhone,
                closed: Boolean = src.isClosed,
                canAccessClosed: Boolean = src.canAccessClosed,
                expired: Boolean = false) : this(userId,
                                       contactId,
                                       contactName,
                                       domain,
                                       sex,
                                       avatar,
                                       blocked,
                                       blockedByMe,
                                       deactivated,
                                       verified,
                                       online,
                                       firstNameNom,
                                       lastNameNom,
                                       firstNameAcc,
                                       lastNameAcc,
                                       firstNameGen,
                                       lastNameGen,
                                       canCall,
                                       service,
                                       friendStatus,
                                       mobilePhone,
                                       closed,
                                       canAccessClosed,
                                       expired)

    /**
     * Создает копию профиля [source]
     */
    constructor(source: User)
            : this(source.id,
                   source.contactId,
                   source.contactName,
                   source.domain,
                   source.sex,
                   source.avatar,
                   source.blocked,
                   source.blockedByMe,
                   source.deactivated,
                   source.verified,
                   source.online,
                   source.firstNameNom,
                   source.lastNameNom,
                   source.firstNameAcc,
                   source.lastNameAcc,
                   source.firstNameGen,
                   source.lastNameGen,
                   source.canCall,
                   source.isService,
                   source.friendStatus,
                   source.mobilePhone,
                   source.isClosed,
                   source.canAccessClosed,
                   source.isExpired)

    /**
     * Computed once on first access, which is safe because every property is a val. Both
     * nominative parts are joined by a space even when one is empty, e.g. "Ivan" and "" give "Ivan
     * " with a trailing space.
     */
    val fullName: String by lazy { "$firstNameNom $lastNameNom" }
    /**
     * Derived from name(), so a set contactName wins over the profile name. It is lowercased with
     * the device's default locale, so the key can differ between locales.
     */
    private val nameForSort: String by lazy { name().toLowerCase(Locale.getDefault()) }

    /**
     * Reads fields in the same order serializeTo writes them. The !! calls turn a null in the
     * stream into a NullPointerException for non-nullable properties. contactName is the only
     * string read without !! because its type is nullable, and contactId is the only nullable int.
     */
    private constructor(s: Serializer) : this(s.readInt(),
                                      s.readNullableInt(),
                                      s.readString(),
                                      s.readString()!!,
                                      UserSex.fromInt(s.readInt()),
                                      s.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!,
                                      s.readBoolean(),
                                      s.readBoolean(),
                                      s.readBoolean(),
                                      s.readBoolean(),
                                      s.readStreamParcelable<OnlineInfo>(OnlineInfo::class.java.classLoader)!!,
                                      s.readString()!!,
                                      s.readString()!!,
                                      s.readString()!!,
                                      s.readString()!!,
                                      s.readString()!!,
                                      s.readString()!!,

                                      s.readBoolean(),
                                      s.readBoolean(),
                                      s.readInt(),
                                      s.readString()!!,
                                      s.readBoolean(),
                                      s.readBoolean(),
                                      s.readBoolean())

    /**
     * Profiles of this type sort by numeric id, not by name.
     */
    override val sortKey: Int get() = id

    /**
     * True only when online is a VisibleStatus that reports being online. Any other OnlineInfo
     * implementation yields false.
     */
    override fun isOnline(): Boolean = (online as? VisibleStatus)?.isOnline == true

    /**
     * Like isOnline, this returns false for any OnlineInfo that is not a VisibleStatus, and true
     * only when the platform is MOBILE.
     */
    override fun isMobile(): Boolean = (online as? VisibleStatus)?.platform == Platform.MOBILE

    /**
     * A set contactName is returned as-is for every case. Otherwise the declined first and last
     * names are joined by a space, e.g. GEN gives "firstNameGen lastNameGen".
     */
    override fun getNameInCase(unc: UserNameCase): String = contactName
            ?: "${getFirstNameFor(unc)} ${getLastNameFor(unc)}"

    /**
     * Delegates to getFirstNameFor, so for a contact this returns the whole contactName.
     */
    override fun getShortNameInCase(unc: UserNameCase): String = getFirstNameFor(unc)

    /**
     * Full and plain names in a case are the same string here.
     */
    override fun getFullNameInCase(unc: UserNameCase): String = getNameInCase(unc)

    /**
     * Requests the size-200 image and falls back to an empty string when none exists. photoSmall
     * instead asks for size 50 and stays null when missing.
     */
    override val photoUrl: String get() = avatar.getImage(200)?.getUrl().orEmpty()

    override val photoSmall: String? get() = avatar.getImage(50)?.getUrl()

    /**
     * contactName overrides every case. The else branch catches any UserNameCase value beyond ACC,
     * GEN and NOM and uses the nominative form.
     */
    fun getFirstNameFor(unc: UserNameCase): String = contactName ?: when (unc) {
        UserNameCase.ACC -> firstNameAcc
        UserNameCase.GEN -> firstNameGen
        UserNameCase.NOM -> firstNameNom
        else -> firstNameNom
    }

    /**
     * Returns an empty last name whenever contactName is set, so a contact's whole name lives in
     * the first name. This matches the contact constructor, which puts contactName into
     * firstNameNom and leaves lastNameNom empty.
     */
    fun getLastNameFor(unc: UserNameCase): String = when {
        contactName != null -> ""
        else -> when (unc) {
            UserNameCase.ACC -> lastNameAcc
            UserNameCase.GEN -> lastNameGen
            UserNameCase.NOM -> lastNameNom
            else -> lastNameNom
        }
    }

    /**
     * The following overrides expose existing properties under the Profile interface names without
     * copying them.
     */
    override val isVerified: Boolean get() = verified

    override val onlineInfo: OnlineInfo get() = online

    override val images: ImageList get() = avatar

    /**
     * The infix or evaluates both operands; the result is the same as with the || operator.
     */
    val isBlockedOrBlockedByMe: Boolean get() = blocked or blockedByMe

    /** A friend of the user's (friend_status 3: 1 request sent, 2 request received). */
    val isFriend: Boolean get() = friendStatus == 3

    /**
     * Always returns the nominative profile first name and ignores contactName, unlike
     * getFirstNameFor.
     */
    fun getFirstName(): String = firstNameNom

    /**
     * Lets code holding a Profile tell users apart from other member kinds.
     */
    override val memberType: MemberType get() = MemberType.USER

    /**
     * The write order is the wire format that the private Serializer constructor depends on.
     * Adding, removing or reordering a line here without the same change there corrupts every
     * field read after it. contactName is written even when null and read back as nullable.
     */
    override fun serializeTo(s: Serializer) = with(s) {
        writeInt(id)
        writeNullableInt(contactId)
        writeString(contactName)
        writeString(domain)
        // sex is stored as its int code and restored with UserSex.fromInt.
        writeInt(sex.toInt())
        writeStreamParcelable(avatar)
        writeBoolean(blocked)
        writeBoolean(blockedByMe)
        writeBoolean(deactivated)
        writeBoolean(verified)
        writeStreamParcelable(online)
        writeString(firstNameNom)
        writeString(lastNameNom)
        writeString(firstNameAcc)
        writeString(lastNameAcc)
        writeString(firstNameGen)
        writeString(lastNameGen)
        writeBoolean(canCall)
        writeBoolean(isService)
        writeInt(friendStatus)
        writeString(mobilePhone)
        writeBoolean(isClosed)
        writeBoolean(canAccessClosed)
        writeBoolean(isExpired)
    }

    /**
     * Display name: the address-book name when present, otherwise the nominative full name.
     */
    override fun name(): String = contactName ?: fullName

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<User>() {
            override fun createFromSerializer(s: Serializer): User? = User(s)
            override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
        }
    }
}
