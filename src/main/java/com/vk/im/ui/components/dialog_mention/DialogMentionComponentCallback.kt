package com.vk.im.ui.components.dialog_mention

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Suggestion

/** What the mention list ([DialogMentionComponent]) tells its host. */
interface DialogMentionComponentCallback {
    /** A member was picked, with the profiles of the list to name him by. */
    fun onMemberClick(member: Member, profiles: ProfilesInfo)

    /** The members suggested for the query changed (empty: nothing to show). */
    fun onSuggestionChanged(suggestion: Suggestion)
}
