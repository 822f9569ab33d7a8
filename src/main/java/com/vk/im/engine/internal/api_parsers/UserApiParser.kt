/*
 * Turns user objects into User models. parseUser reads every field with a default except the
 * required "id", and takes the avatar from parseImages and the presence from parseOnline. parse
 * and parseUsers are entry points over it. A JSONException inside parseUser comes out as
 * VKApiIllegalResponseException.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.dto.user.Platform
import com.vk.dto.user.VisibleStatus
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.users.User
import com.vk.im.engine.models.users.UserSex
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Users as users.get and the "profiles" of extended answers give them. */
class UserApiParser {
    companion object {

        @JvmStatic
        fun parse(json: JSONObject): User = parseUser(json)

        @JvmStatic
        fun parseUser(json: JSONObject): User = try {
            // The nominative names are read first because the accusative and genitive forms fall
            // back to them, so a user without "first_name_gen" gets the plain first name.
            val firstName = json.optString("first_name", "")
            val lastName = json.optString("last_name", "")
            // "screen_name" is preferred over "domain". Any "deactivated" key counts, whatever its
            // value. Flags such as blacklisted and verified are true only for 1, and
            // canAccessClosed defaults to true, unlike the other flags.
            User(
                id = json.getInt("id"),
                domain = json.optString("screen_name", json.optString("domain", "")),
                sex = parseSex(json.optInt("sex", 0)),
                avatar = parseImages(json),
                blocked = json.optInt("blacklisted", 0) == 1,
                blockedByMe = json.optInt("blacklisted_by_me", 0) == 1,
                deactivated = json.has("deactivated"),
                verified = json.optInt("verified", 0) == 1,
                online = parseOnline(json),
                firstNameNom = firstName,
                lastNameNom = lastName,
                firstNameAcc = json.optString("first_name_acc", firstName),
                lastNameAcc = json.optString("last_name_acc", lastName),
                firstNameGen = json.optString("first_name_gen", firstName),
                lastNameGen = json.optString("last_name_gen", lastName),
                canCall = json.optBoolean("can_call", false),
                isService = json.optBoolean("is_service", false),
                friendStatus = json.optInt("friend_status", 0),
                mobilePhone = json.optString("mobile_phone", ""),
                isClosed = json.optBoolean("is_closed", false),
                canAccessClosed = json.optBoolean("can_access_closed", true)
            )
        } catch (e: JSONException) {
            throw VKApiIllegalResponseException(e)
        }

        @JvmStatic
        fun parseUsers(items: JSONArray): List<User> = (0 until items.length()).map { parseUser(items.getJSONObject(it)) }

        @JvmStatic
        fun parseSex(value: Int): UserSex = UserSex.fromInt(value)

        /** The photo_50 ... photo_400 sizes, each square. */
        @JvmStatic
        fun parseImages(json: JSONObject): ImageList {
            val images = ImageList()
            // A size without a URL, or with an empty one, is skipped, so the list may be empty.
            for (size in intArrayOf(50, 100, 200, 400)) {
                val url = json.optString("photo_$size", "")
                if (url.isNotEmpty()) images.add(Image(size, size, url))
            }
            return images
        }

        /** online_info when given, else the plain online flag. */
        private fun parseOnline(json: JSONObject): VisibleStatus {
            val info = json.optJSONObject("online_info")
            // online_info wins over the flat fields even when it lacks a key, and a missing
            // last_seen then gives 0.
            if (info != null) {
                return VisibleStatus(
                    info.optLong("last_seen", 0) * 1000,
                    info.optBoolean("is_online", false),
                    info.optInt("app_id", 0),
                    if (info.optBoolean("is_mobile", false)) Platform.MOBILE else Platform.WEB
                )
            }
            // The flat form keeps the time inside a "last_seen" object, and without it the time is
            // 0. In both forms seconds become milliseconds, and anything but a mobile flag maps to
            // Platform.WEB.
            val lastSeen = json.optJSONObject("last_seen")
            return VisibleStatus(
                (lastSeen?.optLong("time", 0) ?: 0) * 1000,
                json.optInt("online", 0) == 1,
                json.optInt("online_app", 0),
                if (json.optInt("online_mobile", 0) == 1) Platform.MOBILE else Platform.WEB
            )
        }
    }
}
