/*
 * Fetches the account's info, its profile info and its own user record in one VKScript execute
 * request, then turns the combined JSON into an AccountInfo. onExecute builds the script with the
 * user id spliced in and sends it through the VKApiManager. The private parser then reads the
 * three sub-results and derives most feature flags by searching the info's settings array by name.
 * Any JSONException, from a missing required key or a wrong type, is rethrown as a
 * VKApiIllegalResponseException, so callers see one failure type.
 */
package com.vk.im.engine.internal.f.c

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.api.sdk.internal.ApiCommand
import com.vk.core.extensions.getBooleanOrDefault
import com.vk.core.extensions.getIntOrDefault
import com.vk.core.extensions.getLongOrDefault
import com.vk.core.extensions.getStringOrDefault
import com.vk.core.extensions.toIntList
import com.vk.dto.account.AudioAdConfig
import com.vk.dto.account.ProfilerConfig
import com.vk.dto.account.VideoConfig
import com.vk.im.engine.internal.api_parsers.AccountParser
import com.vk.im.engine.internal.api_parsers.UserApiParser
import com.vk.im.engine.models.account.AccountInfo
import com.vk.im.engine.models.account.AccountRole
import com.vk.im.engine.models.account.CommonConfig
import com.vk.im.engine.models.account.MoneyConfig
import com.vk.im.engine.models.account.NameChangeRequestInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * userId is embedded in the script as the user_ids argument and later becomes the account id of
 * the result; requiresAuth only sets whether the execute call requires authorization.
 */
internal class AccountInfoGetApiCmd(
    private val userId: Int,
    extra: String,
    private val requiresAuth: Boolean
) : ApiCommand<AccountInfo>() {

    // VKScript that fetches account info, profile info and the user in a single execute call
    private fun buildExecuteCode(): String {
        val sb = StringBuilder()
        sb.append(
            """
            return {
                info: API.account.getInfo({v:'5.119',fields:''}),
                profileInfo: API.account.getProfileInfo({v:'5.119'}),
                user: API.users.get({v:'5.119',fields:'first_name,last_name,photo_50,photo_100,photo_200,photo_400,sex,screen_name,role',user_ids:"""
        )
        // The user id is appended between the two literal parts so it lands unquoted as user_ids,
        // e.g. 42 gives user_ids:42}) followed by the closing brace of the returned object.
        sb.append(userId)
        sb.append("""})
            };
        """)
        return sb.toString()
    }

    /**
     * The script's return keys info, profileInfo and user are exactly the keys the parser reads,
     * so renaming one side without the other breaks parsing.
     */
    override fun onExecute(jsonReceiver: VKApiManager): AccountInfo {
        val builder = MethodCall.Builder()
        builder.method("execute")
        builder.args("code", buildExecuteCode())
        builder.requireAuth(requiresAuth)
        return jsonReceiver.execute(builder.build(), AccountInfoParser(userId))
    }

    /**
     * Carries the user id because it is used as the account id and in the fallback screen name.
     */
    private class AccountInfoParser(
        private val userId: Int
    ) : VKApiResponseParser<AccountInfo> {

        override fun parse(responseJson: String): AccountInfo {
            try {
                // Each sub-result is read with get*, so a missing response, info, profileInfo,
                // user or settings entry, or an empty user array, throws JSONException and fails
                // the whole parse.
                val rootJson = JSONObject(responseJson)
                val jResponse = rootJson.getJSONObject("response")
                val jInfo = jResponse.getJSONObject("info")
                val jProfileInfo = jResponse.getJSONObject("profileInfo")
                val jUsers = jResponse.getJSONArray("user")
                val jUser = jUsers.getJSONObject(0)
                val jSettings = jInfo.getJSONArray("settings")
                // These four blocks use optJSONObject, so they are null when absent and are passed
                // on as null to the config builders below.
                val jP2PParams = jInfo.optJSONObject("money_p2p_params")
                val jAudioAdsConfig = jInfo.optJSONObject("audio_ads")
                val jVideoConfig = jInfo.optJSONObject("video_player")
                val jProfilerConfig = jInfo.optJSONObject("profiler_settings")
                // Kept as the whole setting object because its value is needed below, not just its
                // available flag.
                val jAudioBroadcastLimit = findSetting(
                    jSettings,
                    "audio_background_limit"
                )

                // subscriptions
                val subscriptions = jInfo.optJSONArray("subscriptions")?.toIntList() ?: emptyList()

                // build account info
                val accountId = userId
                val euUser = jUser.getBooleanOrDefault("eu_user", false)
                val firstName = jUser.getStringOrDefault("first_name", "")
                val lastName = jUser.getStringOrDefault("last_name", "")
                // Falls back to id followed by the user id, e.g. id42, when screen_name is absent.
                val screenName = jUser.getStringOrDefault("screen_name", "id$userId")
                val sex = UserApiParser.Companion.parseSex(jUser.getIntOrDefault("sex", 0))
                val country = jUser.getIntOrDefault("country", 0)
                val images = UserApiParser.Companion.parseImages(jUser)
                val supportUrl: String = jInfo.getStringOrDefault("support_url", "")
                // phone is required, and every non-digit is stripped, so +1 (555) 010-0000 becomes
                // 15550100000.
                val phone = jInfo.getString("phone").replace("""\D""".toRegex(), "")
                val phoneStatus = AccountParser.parsePhoneStatus(jInfo.getStringOrDefault("phone_status", ""))
                // change_phone_url is required here, unlike change_email_url, which defaults to an
                // empty string.
                val phoneChangeUrl = jInfo.getString("change_phone_url")
                val email = jInfo.getStringOrDefault("email", "")
                val emailStatus = AccountParser.parseEmailStatus(jInfo.getStringOrDefault("email_status", ""))
                val emailChangeUrl = jInfo.getStringOrDefault("change_email_url", "")
                val audioAdConfig = AudioAdConfig.Companion.parse(jAudioAdsConfig)
                // copy replaces the autoplay, discover and Vigo fields that VideoConfig.parse
                // produced with values from settings and info; both minimum lengths default to
                // 1000 when missing.
                val videoConfig = VideoConfig.Companion.parse(
                    jVideoConfig
                ).copy(
                    gifAutoplay = isSettingEnabled(jSettings, "gif_autoplay"),
                    videoAutoplay = isSettingEnabled(jSettings, "video_autoplay"),
                    videoDiscover = isSettingEnabled(jSettings, "video_discover"),
                    useVigo = jInfo.optBoolean("use_vigo", false),
                    minSuggestedVideoLength = jInfo.getIntOrDefault("min_suggested_video_length", 1000),
                    minSuggestedStoryClipLength = jInfo.getIntOrDefault("min_suggested_story_clip_length", 1000)
                )
                // The amounts and currency default to 0 and an empty string when money_p2p_params
                // is absent or lacks them; the five booleans come from the settings array.
                val moneyConfig = MoneyConfig(
                    jP2PParams?.getIntOrDefault("min_amount", 0) ?: 0,
                    jP2PParams?.getIntOrDefault("max_amount", 0) ?: 0,
                    jP2PParams?.getStringOrDefault("currency", "") ?: "",
                    isSettingEnabled(jSettings, "payment_type"),
                    isSettingEnabled(jSettings, "money_p2p"),
                    isSettingEnabled(jSettings, "money_clubs_p2p"),
                    isSettingEnabled(jSettings, "money_requests_p2p"),
                    isSettingEnabled(jSettings, "wallet"),
                    jInfo.optString("vk_pay_endpoint", "")
                )
                val profilerConfig = ProfilerConfig.Companion.parse(jProfilerConfig)
                // Every flag read through isSettingEnabled is false unless a setting with that
                // name exists with available true. storiesPhotoDuration takes the setting's value,
                // or 5000 when the setting or its value is missing. audioBackgroundLimit is the
                // setting's value only when available is true: available true with value 3 gives
                // 3, otherwise -1. vkPremiumSubscriber is false when subscriptions is absent,
                // since that list then defaults to empty. sendCommonNetworkStatsUntil uses
                // optLong, which yields 0 when the key is missing.
                val commonConfig = CommonConfig(
                    webviewAuthorization = isSettingEnabled(
                        jSettings,
                        "webview_authorization"
                    ),
                    storiesEnabled = isSettingEnabled(jSettings, "stories"),
                    storiesRepliesEnabled = isSettingEnabled(jSettings, "story_replies"),
                    storiesRepostsEnabled = isSettingEnabled(jSettings, "stories_reposts"),
                    storiesPhotoDuration = findSetting(
                        jSettings,
                        "stories_photo_duration"
                    )?.getLongOrDefault("value", 5000L) ?: 5000L,
                    masksEnabled = isSettingEnabled(jSettings, "masks"),
                    gifAutoplay = isSettingEnabled(jSettings, "gif_autoplay"),
                    stickersAnimationAllow = isSettingEnabled(jSettings, "animated_stickers"),
                    callsEnabled = isSettingEnabled(jSettings, "calls"),
                    vkAppsEnabled = isSettingEnabled(jSettings, "vk_apps"),
                    gamesEnabled = isSettingEnabled(jSettings, "games"),
                    cameraPingpongEnabled = isSettingEnabled(jSettings, "camera_pingpong"),
                    vkPremiumSubscriber = subscriptions.contains(1),
                    audioAdEnabled = isSettingEnabled(jSettings, "audio_ads"),
                    audioRestrictions = isSettingEnabled(jSettings, "audio_restrictions"),
                    audioBackgroundLimit = if (jAudioBroadcastLimit?.getBooleanOrDefault(
                            "available",
                            false
                        ) == true
                    ) jAudioBroadcastLimit.getIntOrDefault("value", 0) else -1,
                    playlistDownloadEnabled = isSettingEnabled(jSettings, "playlists_download"),
                    audioRecommendationsEnabled = isSettingEnabled(
                        jSettings,
                        "audio_recommendations"
                    ),
                    videoBoomEnabled = isSettingEnabled(jSettings, "boom"),
                    videoAutoplayEnabled = isSettingEnabled(jSettings, "video_autoplay"),
                    performanceAreaEnabled = jInfo.getBooleanOrDefault("profiler_enabled", false),
                    testFairyEnabled = isSettingEnabled(jSettings, "bugs"),
                    showVkAppsIntro = isSettingEnabled(jSettings, "show_vk_apps_intro"),
                    sendCommonNetworkStatsUntil = jInfo.optLong("send_common_network_stats_until")
                )
                // A missing role is parsed from an empty string rather than failing.
                val role: AccountRole = AccountParser.parseAccountRole(jInfo.getStringOrDefault("role", ""))

                // Stays null unless profileInfo carries a name_request object.
                var nameChangeRequestInfo: NameChangeRequestInfo? = null
                jProfileInfo.optJSONObject("name_request")?.let {
                    nameChangeRequestInfo = parseNameChangeRequest(it)
                }

                // Arguments are positional, so their order must match the AccountInfo constructor.
                return AccountInfo(
                    accountId,
                    euUser,
                    firstName,
                    lastName,
                    screenName,
                    sex,
                    country,
                    images,
                    supportUrl,
                    phone,
                    phoneStatus,
                    phoneChangeUrl,
                    email,
                    emailStatus,
                    emailChangeUrl,
                    audioAdConfig,
                    videoConfig,
                    moneyConfig,
                    profilerConfig,
                    commonConfig,
                    role,
                    nameChangeRequestInfo,
                    0L
                )
            } catch (ex: JSONException) {
                // Only JSONException is wrapped; any other exception from the parsers propagates
                // unchanged.
                throw VKApiIllegalResponseException(ex)
            }
        }

        private fun parseNameChangeRequest(nameRequest: JSONObject): NameChangeRequestInfo {
            // A missing id defaults to 0.
            val id = nameRequest.getIntOrDefault("id", 0)
            // status is read with getString, so a name_request without it fails the whole account
            // parse; any value other than processing or declined maps to UNKNOWN.
            val status = when (nameRequest.getString("status")) {
                "processing" -> NameChangeRequestInfo.Status.PROCESSING
                "declined" -> NameChangeRequestInfo.Status.DECLINED
                else -> NameChangeRequestInfo.Status.UNKNOWN
            }
            return NameChangeRequestInfo(
                id,
                status,
                nameRequest.getStringOrDefault("first_name", ""),
                nameRequest.getStringOrDefault("last_name", "")
            )
        }

        /**
         * Returns true only when the named setting exists and its available field is true; a
         * missing setting, a missing available field or a null array all give false.
         */
        private fun isSettingEnabled(settings: JSONArray?, name: String): Boolean {
            val setting = findSetting(settings, name)
            return setting?.getBooleanOrDefault("available", false) ?: false
        }

        /**
         * Returns the first entry whose name matches, so later duplicates are ignored; entries
         * without a name compare as an empty string and never match a non-empty name.
         */
        private fun findSetting(settings: JSONArray?, name: String): JSONObject? {
            settings ?: return null
            // For an empty array the range is 0..-1, which is empty, so the loop is skipped and
            // null is returned.
            for (i in 0..(settings.length() - 1)) {
                // getJSONObject throws JSONException if an element is not an object, which fails
                // the whole parse.
                val setting = settings.getJSONObject(i)
                if (setting.getStringOrDefault("name", "") == name) return setting
            }
            return null
        }
    }
}
