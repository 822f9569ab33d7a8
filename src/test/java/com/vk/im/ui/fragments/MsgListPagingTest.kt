/*
 * Drives the chat with dialog 101 over a long history. The list should first show the newest
 * messages and load older ones from the StubServer when scrolled to the top. After the server
 * drops most of them, it should still page up to them from the engine's storage. start seeds 70
 * extra messages and launches MainActivity; both start and stop wipe the engine's cached messages
 * and the dialog's entry. Every check goes through waitFor, which idles the app through
 * ApiStandIn.idleUntil until a lookup returns non-null.
 */
package com.vk.im.ui.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.vk.api.ApiStandIn
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.ui.R
import com.vk.navigation.NavigatorKeys
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A long chat (the user wrote Maria 70 more lines): it opens at its newest page, and scrolled to its top pages up,
 * from the server while the cache has nothing older; opened again, its pages come from the cache.
 */
@RunWith(RobolectricTestRunner::class)
class MsgListPagingTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
        // The App's engine lives on from earlier tests: what it cached of the chat would stand for the server's history.
        dropCachedChat()
        val date = server.state.messages.maxOf { it.date }
        for (i in 1..70) server.state.addMessage(100, 101, "Line $i", date + i, 0, JsonArray())
        activity = ApiStandIn.launch()
    }

    @After
    fun stop() {
        dropCachedChat()
        ApiStandIn.stop(server)
    }

    private fun dropCachedChat() {
        ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<Unit>() {
            override fun onExecute(env: ImEnvironment) {
                env.storageManager.msgsStorage.clear()
                env.storageManager.dialogsStorage.entryStorageManager.delete(101)
                env.storageManager.dialogsStorage.historyStorageManager.clear()
            }
        })
    }

    @Test
    fun pagesUpFromTheServerThenFromTheCache() {
        var chat = openChat()
        waitFor { findText(chat, "Line 70") }
        // The newest page: 50 messages, the older ones not yet; at the top the older ones come from the server.
        check(findText(chat, "Yes, at seven.") == null)
        // scrollToTop always returns true, so the lambda's result is only findText's. Each idle
        // pass scrolls to the top again, past every page the server sends in, until the chat's
        // first message shows.
        waitFor { scrollToTop(chat); findText(chat, "Hi! Are you coming tonight?") }

        // The server forgets the older messages: opened again, the chat still pages up to them, from the cache.
        server.state.messages.removeIf { !it.text.startsWith("Line ") || it.text.removePrefix("Line ").toInt() <= 20 }
        chat = openChat()
        waitFor { findText(chat, "Line 70") }
        waitFor { scrollToTop(chat); findText(chat, "Hi! Are you coming tonight?") }
    }

    private fun openChat(): View {
        // The fragment shown before the call is remembered, so waitFor returns only once a new
        // ChatFragment for 101 has replaced it, not the one still showing.
        val previous = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper)
        ChatFragmentBuilder().setPeerIdChecked(101).open(activity)
        return waitFor {
            (activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as? ChatFragment)
                ?.takeIf { it !== previous && it.arguments?.getInt(NavigatorKeys.DIALOG_ID) == 101 }
                ?.view
        }
    }

    private fun scrollToTop(chat: View): Boolean {
        chat.findViewById<RecyclerView>(R.id.list).scrollToPosition(0)
        return true
    }

    /**
     * Returns the first non-null value block gives while the app idles; if the wait ends on null,
     * the test fails with an AssertionError.
     */
    private fun <T> waitFor(block: () -> T?): T {
        var result: T? = null
        ApiStandIn.idleUntil { block().also { result = it } != null }
        return result ?: throw AssertionError("not reached in time")
    }

    private fun findText(view: View, text: String): TextView? {
        // Lays the chat out at a fixed 720 by 1280 before searching, so the RecyclerView holds
        // only the rows that fit that height; an older message is found only once scrolled into
        // it.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 720, 1280)
        return texts(view).firstOrNull { it.text.toString() == text }
    }

    /**
     * Collects visible TextViews depth first; a view that is not VISIBLE hides its whole subtree,
     * and leaf views that are not text add nothing.
     */
    private fun texts(v: View): List<TextView> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
