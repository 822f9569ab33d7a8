/*
 * Turns API member JSON into DialogMember models, and parseMembers applies parseMember to each
 * element of an array, in order, to build a DialogMembersList.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.engine.models.dialogs.DialogMembersList
import org.json.JSONArray
import org.json.JSONObject

object DialogMemberParser {
    fun parseMember(json: JSONObject): DialogMember {
        // getInt makes member_id required and throws JSONException if it is absent; other fields
        // have defaults. An invited_by that is not numeric becomes 0, and a missing one gives an
        // empty Member(). Date is join_date, else request_date, else 0, times 1000; for example, 5
        // gives 5000.
        return DialogMember(
            member = IdApiParser.parseMember(json.getInt("member_id")),
            invitedBy = if (json.has("invited_by")) {
                IdApiParser.parseMember(json.optInt("invited_by", 0))
            } else {
                Member()
            },
            date = 1_000L * json.optLong("join_date", json.optLong("request_date")),
            isRequest = json.optBoolean("is_message_request", false),
            isAdmin = json.optBoolean("is_admin", false),
            canKick = json.optBoolean("can_kick", false)
        )
    }

    fun parseMembers(array: JSONArray): DialogMembersList {
        val members = ArrayList<DialogMember>(array.length())
        for (i in 0 until array.length()) {
            val o = array.getJSONObject(i)
            members.add(parseMember(o))
        }
        return DialogMembersList(members)
    }
}
