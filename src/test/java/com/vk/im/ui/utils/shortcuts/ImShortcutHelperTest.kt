package com.vk.im.ui.utils.shortcuts

import android.content.pm.ShortcutManager
import android.net.Uri
import com.vk.im.engine.ImEngine1
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.StandInRule
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdExtCmd
import com.vk.im.engine.models.Source
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A chat's home-screen shortcut (no screen of the tree offers it: the helper's own rules, on the App's engine). */
@RunWith(RobolectricTestRunner::class)
class ImShortcutHelperTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun aCachedDialogPinsAShortcutThatOpensItsChatAndAnUncachedOneThrows() {
        val context = RuntimeEnvironment.getApplication()
        val engine = ImEngine1.get()
        engine.submit(this, object : BaseImEngineCmd<Unit>() {
            override fun onExecute(env: ImEnvironment) = env.storageManager.dialogsStorage.entryStorageManager.delete(101)
        })
        assertThrows(IllegalStateException::class.java) { ImShortcutHelper.createDialogWidgetArgs(context, engine, 101) }

        engine.submit(this, DialogsGetByIdExtCmd(DialogsGetByIdArgs(101, Source.ACTUAL)))
        val args = ImShortcutHelper.createDialogWidgetArgs(context, engine, 101)
        assertEquals("Maria Sokolova", args.label)
        ImShortcutHelper.pinShortcut(context, args)
        val pinned = context.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals("im-dialog-101", pinned.id)
        assertEquals("Maria Sokolova", pinned.shortLabel.toString())
        assertEquals(Uri.parse("https://vk.com/write101"), pinned.intent!!.data)
        assertEquals(context.packageName, pinned.intent!!.`package`)
    }
}
