/*
 * Shows one message in a view, first from the content passed in and then from the copy the engine
 * loads. onCreate subscribes to engine events on the main thread and starts a cache load before
 * any view exists. Loads run on ImExecutors.scheduler, and their results go into content, msg and
 * profiles. bind copies those fields into the view and returns early while either the view or the
 * content is missing, so onCreateView draws whatever has arrived by then. onDestroy disposes every
 * subscription.
 */
package com.vk.im.ui.components.msg_view.content

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.annotation.UiThread
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.messages.MsgGetByIdCmd
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.ui.R
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.dialogs_list.formatters.MentionsFormatter
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.MsgAttachFormatter
import com.vk.im.ui.formatters.MsgFwdTimeFormatter
import com.vk.im.ui.q.Component
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * One message on its own (a pinned or a nested one): its author, its time, its text and its
 * attachments. [content] is shown at once; the stored message of server id [msgVkId] in [dialog]
 * (loaded from the server when it is not stored) then takes its place, with its authors'
 * profiles ([InvalidateMembersCmd]). Engine events ([EventConsumerImpl]) keep it up to date.
 */
@UiThread
class MsgViewContentComponent(
    private val context: Context,
    private val engine: ImEngine,
    val dialog: Dialog,
    private val msgVkId: Int,
    content: WithUserContent?
) : Component() {

    /** What is shown: the message given, then the stored one. */
    var content: WithUserContent? = content
        private set
    /**
     * The loaded message; it stays null until a load finds one, and until then updateMsgs ignores
     * every change.
     */
    private var msg: Msg? = null
    private val profiles = ProfilesInfo()
    /**
     * Holds the event subscription and every reload, so onDestroy stops all later callbacks into
     * this component.
     */
    private val disposables = CompositeDisposable()
    /**
     * Null before onCreateView and after onDestroyView; bind and the error path both check it.
     */
    private var view: View? = null
    private val nameFormatter = DisplayNameFormatter()
    private val timeFormatter = MsgFwdTimeFormatter(context)
    private val attachFormatter = MsgAttachFormatter(context)

    override fun onCreate(savedState: Bundle?) {
        disposables.add(engine.observeEvents().observeOn(AndroidSchedulers.mainThread()).subscribe(EventConsumerImpl(this)))
        reload(Source.CACHE)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedState: Bundle?): View {
        val view = inflater.inflate(R.layout.vkim_msg_view_content, parent, false)
        this.view = view
        bind()
        return view
    }

    override fun onDestroyView() {
        view = null
    }

    override fun onDestroy() {
        disposables.dispose()
    }

    /** All loaded anew from the server (the engine was reset). */
    fun reloadAll() = reload(Source.ACTUAL)

    /**
     * The message from [source]; one the cache lacks comes from the server. Then its authors'
     * profiles, from the same source.
     */
    fun reload(source: Source) {
        // A zero or negative id loads nothing, so the content passed in stays on screen.
        if (msgVkId <= 0) return
        disposables.add(
            Single.fromCallable {
                val ids = IntArrayList.of(msgVkId)
                // If source gives a null result for the id, the server is asked next; with source
                // CACHE and a message that is not stored, a second submit goes out with ACTUAL.
                val loaded = engine.submit(Constants.simpleName, MsgGetByIdCmd(MsgIdType.VK_ID, ids, source)).getValue(msgVkId)
                    ?: engine.submit(Constants.simpleName, MsgGetByIdCmd(MsgIdType.VK_ID, ids, Source.ACTUAL)).getValue(msgVkId)
                // RxJava 2 Singles may not emit null, so a message not found becomes an empty
                // list. Profiles come from the original source even when the message came from the
                // server.
                listOfNotNull(loaded?.let { it to engine.submit(Constants.simpleName, InvalidateMembersCmd(it, source)) })
            }
                .subscribeOn(ImExecutors.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ found ->
                    // A message the server does not give (a forwarded one from a chat the user is not in) stays as given.
                    val (loaded, loadedProfiles) = found.firstOrNull() ?: return@subscribe
                    msg = loaded
                    // A loaded message without user content still replaces msg but keeps the old
                    // content on screen.
                    content = loaded as? WithUserContent ?: content
                    profiles.updateFrom(loadedProfiles)
                    bind()
                }, { error ->
                    Constants.logger.error(error)
                    // Errors are always logged but shown to the user only while a view exists.
                    if (view != null) NotifyIdUtils.showError(error)
                })
        )
    }

    fun updateProfiles(updates: ProfilesInfo) {
        profiles.updateFrom(updates)
        bind()
    }

    /** A change of messages of the dialog: the one shown is loaded again. */
    fun updateMsgs(localIds: IntCollection?) {
        // Ignored until a message has been loaded, and also when the collection is null.
        val localId = msg?.localId ?: return
        // Only a change that touches the shown message's local id triggers a reload, and that
        // reload reads the cache.
        if (localIds != null && localIds.contains(localId)) reload(Source.CACHE)
    }

    private fun bind() {
        val view = view ?: return
        val content = content ?: return
        view.findViewById<TextView>(R.id.vkim_msg_view_author).text = nameFormatter.formatMember(content.from, profiles)
        view.findViewById<TextView>(R.id.vkim_msg_view_time).text = timeFormatter.format(content.time)
        view.findViewById<TextView>(R.id.vkim_msg_view_body).apply {
            text = MentionsFormatter.applyMentionSpans(content.body)
            visibility = if (content.hasBody()) View.VISIBLE else View.GONE
        }
        view.findViewById<TextView>(R.id.vkim_msg_view_attaches).apply {
            // The text is cleared when there are no attachments, so a later rebind leaves no stale
            // list behind the hidden view.
            text = if (content.hasAttaches()) attachFormatter.formatAttaches(content.attachList) else ""
            visibility = if (content.hasAttaches()) View.VISIBLE else View.GONE
        }
    }
}
