/*
 * Groups the confirm dialog and the toast wrappers that music requests use. The wrappers only add
 * side effects. withToast shows a toast on every emitted value, and withNotifications also shows
 * one on error. The error still reaches the subscriber after its toast. A resource id of 0 turns
 * that toast off.
 */
package com.vk.music.ui.common

import androidx.annotation.StringRes
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils
import io.reactivex.Observable

/** What the music screens show around their requests. */
object MusicUI {
    /** Asks whether to stop following [playlist] (the user's copy goes); [onConfirm] runs on yes. */
    @JvmStatic
    fun showUnfollowDialog(context: android.content.Context, playlist: com.vk.dto.music.Playlist, onConfirm: () -> Unit) {
        // The dialog's title is the playlist's title. Cancel only closes the dialog.
        com.vk.core.dialogs.alert.VkAlertDialog.Builder(context)
            .setTitle(playlist.title)
            .setMessage(com.vtosters.lite.R.string.music_playlist_unfollow_confirm)
            .setPositiveButton(com.vtosters.lite.R.string.music_playlist_unfollow) { _, _ -> onConfirm() }
            .setNegativeButton(com.vtosters.lite.R.string.cancel, null)
            .show()
    }

    /** The observable that, once it gives its result, shows the toast [text]. */
    @JvmStatic
    fun <T> withToast(observable: Observable<T>, text: String): Observable<T> =
        observable.doOnNext { ToastUtils.showToast(text) }

    /**
     * The string is resolved when the observable is built, not when it emits.
     */
    @JvmStatic
    fun <T> withToast(observable: Observable<T>, @StringRes text: Int): Observable<T> =
        withToast(observable, AppContextHolder.context.getString(text))

    /** The toasts a request shows: [success] once it gives its result, [error] when it fails (0: none). */
    class Notifications(@StringRes val success: Int, @StringRes val error: Int) {
        // Default notifications show nothing on success and the common error text on failure.
        companion object {
            /** No toast for a result (the screen shows it), the common one for an error. */
            @JvmStatic
            fun createDefault() = Notifications(0, com.vtosters.lite.R.string.error)
        }
    }

    /** [observable] with the toasts of [notifications]. */
    @JvmStatic
    fun <T> withNotifications(observable: Observable<T>, notifications: Notifications): Observable<T> =
        observable
            .doOnNext { if (notifications.success != 0) ToastUtils.showToast(AppContextHolder.context.getString(notifications.success)) }
            .doOnError { if (notifications.error != 0) ToastUtils.showToast(AppContextHolder.context.getString(notifications.error)) }
}
