/*
 * Sealed set of actions a bot keyboard button can carry: opening a link, opening a mini app, or
 * showing a snackbar text. Each subclass keeps its data private and defines equality, hash and
 * string form over all of its fields. Actions with equal fields are therefore interchangeable in
 * comparisons and as map or set keys. Because the class is sealed, a when over BotKeyboardAction
 * can cover these three cases exhaustively.
 */
package com.vk.im.engine.models.conversations

sealed class BotKeyboardAction {

    class OpenLink(
        private val url: String?,
        private val payload: String?
    ) : BotKeyboardAction() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is OpenLink) {
                return false
            }

            return url == other.url &&
                payload == other.payload
        }

        /**
         * A null url or payload adds 0, so hashing never dereferences a null field.
         */
        override fun hashCode(): Int {
            var result = url?.hashCode() ?: 0
            result = 31 * result + (payload?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "OpenLink(url=$url, payload=$payload)"
        }
    }

    class OpenMiniApp(
        private val appId: Int,
        private val ownerId: Int?,
        private val hash: String?
    ) : BotKeyboardAction() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is OpenMiniApp) {
                return false
            }

            return appId == other.appId &&
                ownerId == other.ownerId &&
                hash == other.hash
        }

        /**
         * A null ownerId adds 0 to the hash; equals still tells it apart from an ownerId of 0.
         */
        override fun hashCode(): Int {
            var result = appId
            result = 31 * result + (ownerId?.hashCode() ?: 0)
            result = 31 * result + (hash?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "OpenMiniApp(appId=$appId, ownerId=$ownerId, hash=$hash)"
        }

    }

    class ShowSnackbar(
        private val text: String?
    ) : BotKeyboardAction() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is ShowSnackbar) {
                return false
            }

            return text == other.text
        }

        /**
         * A null text hashes to 0.
         */
        override fun hashCode(): Int {
            return text?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "ShowSnackbar(text=$text)"
        }

    }

}
