/*
 * Checks ImShortcutHelper against the IM engine and Android's ShortcutManager. Building shortcut
 * args for dialog 101 throws IllegalStateException while the dialog is missing from the engine's
 * entry storage, and works once DialogsGetByIdExtCmd has loaded it. The pinned shortcut's id,
 * label and intent data are checked. The intent is then resolved to MainActivity and launched, and
 * it must show a ChatFragment for dialog 101.
 */
package com.vk.im.ui.utils.shortcuts

import android.content.pm.ShortcutManager
import android.net.Uri
import android.os.Looper
import com.vk.api.ApiStandIn
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdExtCmd
import com.vk.im.engine.models.Source
import com.vk.im.ui.fragments.ChatFragment
import com.vk.navigation.NavigatorKeys
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A chat's home-screen shortcut (no screen of the tree offers it: the helper pinned by the test, opened by the app). */
@RunWith(RobolectricTestRunner::class)
class ImShortcutHelperTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() = ApiStandIn.stop(server)

    @Test
    fun aCachedDialogPinsAShortcutThatOpensItsChatInTheAppAndAnUncachedOneThrows() {
        val context = RuntimeEnvironment.getApplication()
        val engine = ImEngineHolder.getInstance()
        engine.submit(this, object : BaseImEngineCmd<Unit>() {
            // Deleting the entry first makes the uncached case hold whatever earlier tests in the
            // process loaded.
            override fun onExecute(env: ImEnvironment) = env.storageManager.dialogsStorage.entryStorageManager.delete(101)
        })
        assertThrows(IllegalStateException::class.java) { ImShortcutHelper.createDialogWidgetArgs(context, engine, 101) }

        // Loading the dialog with Source.ACTUAL is what lets the same call succeed below.
        engine.submit(this, DialogsGetByIdExtCmd(DialogsGetByIdArgs(101, Source.ACTUAL)))
        val args = ImShortcutHelper.createDialogWidgetArgs(context, engine, 101)
        assertEquals("Maria Sokolova", args.label)
        ImShortcutHelper.pinShortcut(context, args)
        // single() fails unless exactly one shortcut is pinned.
        val pinned = context.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals("im-dialog-101", pinned.id)
        assertEquals("Maria Sokolova", pinned.shortLabel.toString())
        assertEquals(Uri.parse("https://vk.com/write101"), pinned.intent!!.data)

        // The shortcut's link stays in the app: MainActivity takes it and opens the chat.
        assertEquals(MainActivity::class.java.name, context.packageManager.resolveActivity(pinned.intent!!, 0)!!.activityInfo.name)
        val activity = ApiStandIn.launch(pinned.intent)
        // Idling the main looper lets MainActivity handle the intent and commit the chat fragment
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val chat = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper)
        assertEquals(101, (chat as ChatFragment).requireArguments().getInt(NavigatorKeys.DIALOG_ID))
    }
}
