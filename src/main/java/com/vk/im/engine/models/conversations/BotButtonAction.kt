/*
 * Each kind carries its own data: text for a snackbar, a link with an optional payload, or an app
 * id with an optional owner and a hash.
 */
package com.vk.im.engine.models.conversations

/** What the bot asks the app to do after a callback button was pressed. */
sealed class BotButtonAction {
    data class ShowSnackbar(val text: String) : BotButtonAction()
    data class OpenLink(val link: String, val payload: String?) : BotButtonAction()
    data class OpenMiniApp(val appId: Int, val ownerId: Int?, val hash: String) : BotButtonAction()
}
