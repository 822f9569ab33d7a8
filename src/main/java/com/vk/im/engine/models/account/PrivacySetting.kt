package com.vk.im.engine.models.account

/** A privacy setting of the account (account.getPrivacySettings): its key and its rules, base rule first. */
data class PrivacySetting(
    val key: String,
    val title: String,
    val section: String,
    val rules: List<PrivacyRule>,
    val supportedCategories: List<String>
)
