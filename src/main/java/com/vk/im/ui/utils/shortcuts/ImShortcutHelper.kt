/*
 * Creates home-screen shortcuts that open a dialog. createDialogWidgetArgs runs on a worker
 * thread: it reads the dialog and its members from the engine cache, formats a name and renders an
 * avatar bitmap sized for the device. pinShortcut then uses those args on the UI thread to request
 * a pinned shortcut for a view link restricted to this app.
 */
package com.vk.im.ui.utils.shortcuts

import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.net.Uri
import android.os.Build
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdExtCmd
import com.vk.im.engine.models.Source
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.views.avatars.AvatarBitmapFactory

object ImShortcutHelper {

    /**
     * ShortcutManager only exists from API 25, so older devices use the launcher's large icon size
     * instead.
     */
    private fun getIconSize(context: Context): Int {
        return if (Build.VERSION.SDK_INT < 25) {
            getLauncherIconSize(context)
        } else {
            getShortcutIconSize(context)
        }
    }

    private fun getLauncherIconSize(context: Context): Int {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.launcherLargeIconSize
    }

    @TargetApi(25)
    private fun getShortcutIconSize(context: Context): Int {
        val shortcutManager = context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
        val maxRenderWidth = shortcutManager.iconMaxWidth
        val maxRenderHeight = shortcutManager.iconMaxHeight
        // The larger limit is used so the square avatar covers the allowed box, e.g. 96 wide and
        // 84 high gives 96.
        return Math.max(maxRenderWidth, maxRenderHeight)
    }

    @WorkerThread
    fun createDialogWidgetArgs(context: Context, engine: ImEngine, dialogId: Int): ImDialogShortcutArgs {
        // Only cached data is read, so a dialog missing from the cache throws below instead of
        // being loaded.
        val getDialogCmd = DialogsGetByIdExtCmd(DialogsGetByIdArgs(dialogId, Source.CACHE))
        val dialogWithProfiles = engine.submitSync(this, getDialogCmd)
        val dialog = dialogWithProfiles.dialogs.cached.get(dialogId)
        val members = dialogWithProfiles.info
        if (dialog != null) {
            val displayName = DisplayNameFormatter().formatDialog(dialog, members)
            val iconSize = getIconSize(context)
            val icon = AvatarBitmapFactory.createBitmap(iconSize) {
                generateDialogAvatar(dialog, members)
            }
            return ImDialogShortcutArgs(dialogId, displayName, icon)
        } else {
            throw IllegalStateException("Dialog is null and not exists in cache")
        }
    }

    @UiThread
    fun pinShortcut(context: Context, args: ImDialogShortcutArgs) {
        // The id depends only on the dialog, so dialog 42 always gets im-dialog-42.
        val shortcutId = "im-dialog-${args.dialogId}"
        val openImIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/write${args.dialogId}"))
        // The package restriction keeps the link inside this app.
        openImIntent.setPackage(context.packageName)
        openImIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // A null label becomes empty text and a null icon is skipped.
        val pinShortcutInfo = ShortcutInfoCompat.Builder(context, shortcutId)
            .setShortLabel(args.label.orEmpty())
            .setLongLabel(args.label.orEmpty())
            .apply { args.icon?.let { setIcon(IconCompat.createWithBitmap(it)) } }
            .setIntent(openImIntent)
            .build()

        // With a null callback, success is not reported.
        ShortcutManagerCompat.requestPinShortcut(context, pinShortcutInfo, null)
    }
}
