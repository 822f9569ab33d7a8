/*
 * Turns account-related API string codes into engine enums and builds a PrivacySetting from a
 * privacy-setting JSON object. Callers pass values already extracted from responses, and the
 * object keeps no state between calls. parsePrivacySetting reads the setting's text fields, hands
 * its "value" object to parsePrivacyRules and its "supported_categories" array to
 * parseSupportedCategories. Rule parsing in turn uses parseIntList for owner id arrays.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.core.extensions.getString
import com.vk.im.engine.models.EmailStatus
import com.vk.im.engine.models.PhoneStatus
import com.vk.im.engine.models.account.AccountRole
import com.vk.im.engine.models.account.BaseRule
import com.vk.im.engine.models.account.PrivacyRule
import com.vk.im.engine.models.account.PrivacySetting
import com.vk.im.engine.models.account.UserListRule
import com.vk.im.engine.models.account.UserListType
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.engine.utils.collection.toIntArrayList
import org.json.JSONArray
import org.json.JSONObject

object AccountParser {

    /**
     * Any code not listed here, including differently cased forms, maps to UNKNOWN instead of
     * failing.
     */
    fun parseAccountRole(role: String): AccountRole {
        return when (role) {
            "tester" -> AccountRole.TESTER
            "app_developer" -> AccountRole.DEVELOPER
            "worker" -> AccountRole.WORKER
            else -> AccountRole.UNKNOWN
        }
    }

    fun parsePhoneStatus(phoneStatus: String): PhoneStatus {
        return when (phoneStatus) {
            "waiting" -> PhoneStatus.WAITING
            "validated" -> PhoneStatus.VALIDATED
            else -> PhoneStatus.UNKNOWN
        }
    }

    fun parseEmailStatus(emailStatus: String): EmailStatus {
        return when (emailStatus) {
            "need_confirmation" -> EmailStatus.NEED_CONFIRMATION
            "confirmed" -> EmailStatus.CONFIRMED
            else -> EmailStatus.UNKNOWN
        }
    }

    /**
     * A missing or non-array "supported_categories" yields an empty list rather than an error.
     */
    private fun parseSupportedCategories(jsonSetting: JSONObject): List<String> {
        val categoryToArray = jsonSetting.optJSONArray("supported_categories")
            ?: return emptyList()

        val result = ArrayList<String>(categoryToArray.length())
        for (i in 0 until categoryToArray.length()) {
            val category = categoryToArray.getString(i)
            result.add(category)
        }
        return result
    }

    /**
     * The one-argument getString and getJSONObject are the org.json ones, which throw
     * JSONException when "key", "title", "section" or "value" is absent.
     */
    fun parsePrivacySetting(jsonSetting: JSONObject): PrivacySetting {
        val key = jsonSetting.getString("key")
        val title = jsonSetting.getString("title")
        val section = jsonSetting.getString("section")
        val valueObject = jsonSetting.getJSONObject("value")

        val rules = parsePrivacyRules(valueObject)
        val supportedCategories = parseSupportedCategories(jsonSetting)

        return PrivacySetting(key, title, section, rules, supportedCategories)
    }

    /**
     * The result is ordered with the base rule first, then the INCLUDE list, then the EXCLUDE
     * list. For example, category "friends" with allowed [5] and excluded [7] gives [FRIENDS,
     * INCLUDE [5], EXCLUDE [7]].
     */
    private fun parsePrivacyRules(item: JSONObject): List<PrivacyRule> {
        val rules = ArrayList<PrivacyRule>()

        val category = item.getString("category", "")
        val baseRule = when (category) {
            "all" -> BaseRule.ALL
            "friends" -> BaseRule.FRIENDS
            "friends_and_contacts" -> BaseRule.FRIENDS_AND_CONTACTS
            "friends_of_friends" -> BaseRule.FRIENDS_OF_FRIENDS
            "friends_of_friends_only" -> BaseRule.FRIENDS_OF_FRIENDS_ONLY
            "nobody" -> BaseRule.NOBODY
            "only_me" -> BaseRule.ONLY_ME
            else -> BaseRule.NOBODY
        }

        // Unknown categories fall back to NOBODY, which is only kept when it was requested explicitly
        if (baseRule != BaseRule.NOBODY || "nobody" == category) {
            rules.add(baseRule)
        }

        // Empty id arrays add no user-list rule, so only lists with at least one id appear.
        if (item.has("owners")) {
            val owners = item.getJSONObject("owners")
            val forbiddenOwners = parseIntList(owners.optJSONArray("excluded"))
            val allowedOwners = parseIntList(owners.optJSONArray("allowed"))

            if (allowedOwners.isNotEmpty()) {
                rules.add(UserListRule(UserListType.INCLUDE, allowedOwners))
            }

            if (forbiddenOwners.isNotEmpty()) {
                rules.add(UserListRule(UserListType.EXCLUDE, forbiddenOwners))
            }
        }

        // This default means an unrecognised category with no owner lists ends up as [ALL] rather
        // than an empty list.
        if (rules.isEmpty()) {
            rules.add(BaseRule.ALL)
        }

        return rules
    }

    /**
     * getInt throws on entries that are not numbers, and a null array or a null conversion result
     * both give an empty list.
     */
    private fun parseIntList(arr: JSONArray?): IntArrayList {
        if (arr == null) {
            return IntArrayList(0)
        }

        val list = ArrayList<Int>(arr.length())
        for (i in 0 until arr.length()) {
            list.add(arr.getInt(i))
        }
        return list.toIntArrayList() ?: IntArrayList(0)
    }
}
