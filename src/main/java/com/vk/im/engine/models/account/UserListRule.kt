package com.vk.im.engine.models.account

import com.vk.im.engine.utils.collection.IntArrayList

/** Users named one by one, let in or kept out on top of the base rule. */
data class UserListRule(val type: UserListType, val userIds: IntArrayList) : PrivacyRule
