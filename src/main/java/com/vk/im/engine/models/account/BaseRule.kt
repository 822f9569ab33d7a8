/*
 * Each value also implements PrivacyRule, so it can be used wherever a rule is expected.
 */
package com.vk.im.engine.models.account

/** The audience a privacy setting starts from. */
enum class BaseRule : PrivacyRule {
    ALL,
    FRIENDS,
    FRIENDS_AND_CONTACTS,
    FRIENDS_OF_FRIENDS,
    FRIENDS_OF_FRIENDS_ONLY,
    NOBODY,
    ONLY_ME
}
