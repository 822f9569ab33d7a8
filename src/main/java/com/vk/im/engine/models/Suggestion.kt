/*
 * Pairs a Member list wrapped in EntityValue with a ProfilesInfo; both start empty.
 */
package com.vk.im.engine.models

data class Suggestion(
    var list: EntityValue<List<Member>> = EntityValue(emptyList(), false),
    var info: ProfilesInfo = ProfilesInfo()
)
