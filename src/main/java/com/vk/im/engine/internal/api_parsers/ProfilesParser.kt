/*
 * Builds a ProfilesSimpleInfo from the profiles, groups, emails and contacts arrays of an API
 * response object. parse unwraps the top-level "response" object and hands it to parseProfiles,
 * which other parsers also call directly and then merge into their own info. Users, groups and
 * emails are delegated to their own parsers, while contacts are built here.
 */
package com.vk.im.engine.internal.api_parsers

import android.util.SparseArray
import com.vk.api.sdk.VKApiResponseParser
import com.vk.core.extensions.getBooleanOrDefault
import com.vk.core.extensions.getIntOrNull
import com.vk.core.extensions.getStringOrDefault
import com.vk.core.extensions.putAll
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.contacts.Contact
import org.json.JSONArray
import org.json.JSONObject

object ProfilesParser : VKApiResponseParser<ProfilesSimpleInfo> {
    override fun parse(response: String): ProfilesSimpleInfo {
        val json = JSONObject(response)
        val main = json.getJSONObject("response")
        return parseProfiles(main)
    }

    /**
     * Returns a new instance on each call; a JSONException from a malformed entry is not caught
     * here and reaches the caller.
     */
    fun parseProfiles(main: JSONObject): ProfilesSimpleInfo {
        val info = ProfilesSimpleInfo()

        val profiles = main.optJSONArray("profiles")
        val groups = main.optJSONArray("groups")
        val emails = main.optJSONArray("emails")
        // Unlike the other three arrays, contacts fall back to an empty array, so addContacts
        // below still runs, with an empty SparseArray, when the key is absent.
        val contacts = main.optJSONArray("contacts") ?: JSONArray()

        if (profiles != null) {
            for (i in 0 until profiles.length()) {
                val jUser = profiles.getJSONObject(i)
                val user = UserApiParser.parseUser(jUser)
                info.addUser(user)
            }
        }

        if (groups != null) {
            for (i in 0 until groups.length()) {
                val jGroup = groups.getJSONObject(i)
                val group = GroupApiParser.parseGroup(jGroup)
                info.addGroup(group)
            }
        }

        if (emails != null) {
            for (i in 0 until emails.length()) {
                val jEmail = emails.getJSONObject(i)
                val email = EmailApiParser.parseEmail(jEmail)
                info.addEmail(email)
            }
        }

        // Contacts are keyed by id, so two entries with the same id leave only the later one.
        val parsedContacts = SparseArray<Contact>()
        for (i in 0 until contacts.length()) {
            val jcontact = contacts.getJSONObject(i)
            val deviceLocalId = jcontact.getStringOrDefault("device_local_id", "")
            val userId = jcontact.getIntOrNull("user_id")
            // id, name and phone are required and throw if missing; local_phone, local_name and
            // device_local_id default to an empty string, new_user to false, and user_id to null.
            val contact = Contact(
                jcontact.getInt("id"),
                jcontact.getString("name"),
                jcontact.getString("phone"),
                jcontact.getStringOrDefault("local_phone", ""),
                jcontact.getStringOrDefault("local_name", ""),
                syncTime = 0L,
                androidId = deviceLocalId,
                newUserPending = null,
                newUser = jcontact.getBooleanOrDefault("new_user", false),
                userId = userId
            )
            parsedContacts.put(contact.id, contact)
        }
        info.addContacts(parsedContacts)

        return info
    }
}
