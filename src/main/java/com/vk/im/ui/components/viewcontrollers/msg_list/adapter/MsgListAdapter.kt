/*
 * Draws a list of message-list entries that is already prepared, and keeps one set of shared
 * display state: the dialog, theme, unread counts, selection, sparse counts, audio, stickers, sync
 * state, listeners and flags. On each bind it copies all of that state into the holder's own
 * bindArgs. Bound holders are tracked in a registry until they are recycled. Some setters push a
 * change straight into the registered holders without a rebind, while others store the value and
 * call notifyDataSetChanged so every visible row binds again. Entries are replaced as a whole
 * through submitEntries, and stable item ids come from vhIdFactory over the current list.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.FloatRange
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.viewpool.VkViewPoolProvider
import com.vk.im.engine.j.StickersAnimationLoader
import com.vk.im.engine.models.ImBgSyncState
import com.vk.im.engine.models.ImExperimentsProvider
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogTheme
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.IntSet
import com.vk.im.engine.utils.collection.emptyIntSet
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhDate
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsg
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.lazy.VideoAutoPlayer
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.utils.ViewHolderRegistry
import com.vk.im.ui.views.image_zhukov.ZhukovVhPool
import com.vk.im.ui.views.span.OnSpanClickListener
import com.vk.im.ui.views.span.OnSpanLongPressListener
import com.vk.im.ui.views.sticker.StickerAnimationState
import com.vk.log.L

/**
 * Msg List adapter for RecyclerView
 *
 * This adapter doesn't prepare any lists of entries, it just draws a ready-to-show list.
 * VhIdFactory is used to stabilize item's ids.
 */
class MsgListAdapter(
    inflater: LayoutInflater,
    msgProvider: VkViewPoolProvider,
    nestedMsgProvider: VkViewPoolProvider
) : RecyclerView.Adapter<VhBase>(), VideoAutoPlayer.AttachProvider {

    /**
     * Image view pool that vhInstanceFactory receives as imageViewPool for the holders it creates.
     */
    private val vhPool: ZhukovVhPool = ZhukovVhPool()
    private val vhInstanceFactory = VhInstanceFactory(
        packageContext = inflater.context,
        inflater = inflater,
        imageViewPool = vhPool,
        msgPoolProvider = msgProvider,
        nestedMsgPoolProvider = nestedMsgProvider
    )
    /**
     * Computes each item id from the whole entry list and a position; see getItemId.
     */
    private val vhIdFactory = VhIdFactory()
    /**
     * Holds every holder that onBindViewHolder has bound and onViewRecycled has not yet released.
     * All the push-style setters iterate it, and onDetachedFromRecyclerView empties it.
     */
    private val viewHolderRegistry: ViewHolderRegistry<VhBase> = ViewHolderRegistry()

    private var dialog: Dialog? = null
    private var dialogTheme: DialogTheme = DialogTheme.DEFAULT
    private var dialogCount: Int = 0
    private var hasUnread: Boolean = false
    private var msgIdType: MsgIdType? = null
    /**
     * Compared together with msgIdType in setMsgId; -1 is the value before any call.
     */
    private var msgIdValue: Int = -1
    private var selectedIds: IntSet = emptyIntSet()
    private var startCounts: SparseIntArray = SparseIntArray()
    private var endCounts: SparseIntArray = SparseIntArray()
    private var audioTrack: AudioTrack? = null
    /**
     * A single mutable instance that setAudioMsgInfo changes in place. Every bindArgs receives
     * this same object, so holders bound later see the latest audio values.
     */
    private var audioMsgInfo = AudioMsgInfo()
    private var stickerState = StickerAnimationState.PLAY
    private var bgSyncState = ImBgSyncState.CONNECTED
    private var callback: MsgListAdapterCallback? = null
    private var experimentsProvider = ImExperimentsProvider.DEFAULTS.defaultProvider
    private var stickersLoader: StickersAnimationLoader? = null

    var member: Member = Member()
        private set
    var timestamp: Long = 0L
        private set
    private var entryList: AdapterEntryList = AdapterEntryList()
    private var profilesInfo: ProfilesSimpleInfo = ProfilesSimpleInfo()
    private var spanClickListener: OnSpanClickListener? = null
    private var spanLongPressListener: OnSpanLongPressListener? = null
    private var compact = false
    private var highlighted = false
    private var videoPlayer: VideoAutoPlayer? = null
    /**
     * Position passed in through setDialog and copied into each holder's bindArgs.position; it is
     * not the holder's adapter position, which goes into bindArgs.adapterPosition.
     */
    private var position: Int = 0

    val isCompact: Boolean
        get() = compact

    val lastEntry: AdapterEntry?
        get() = entryList.lastOrNull()

    val lastItemId: Long
        get() = getItemId(entryList.lastIndex)

    /**
     * Equals -1 when the list is empty.
     */
    val lastPosition: Int
        get() = entryList.lastIndex

    init {
        // With stable ids, RecyclerView can keep holders matched to entries across
        // notifyDataSetChanged, using the ids from getItemId.
        setHasStableIds(true)
    }

    /**
     * Returns the entry's scopeDate, or null when the position is outside the list.
     */
    fun getEntryIdAt(position: Int): Long? {
        return entryList.getOrNull(position)?.scopeDate
    }

    fun hasEntryAt(position: Int): Boolean {
        return position in 0 until entryList.size
    }

    fun updateHoldersLayout(offsetPx: Int) {
        viewHolderRegistry.getAll().forEach { holder ->
            holder.onPlaybackStart(offsetPx)
        }
    }

    /**
     * Uses smallCorners as the key into both sparse arrays, with 0 and 1 as the defaults for a
     * missing key. For example, if neither array has key 3, every registered holder receives
     * setPositions(3, 0, 1).
     */
    fun updateHoldersCounts(smallCorners: Int) {
        val startCount = startCounts.get(smallCorners, 0)
        val endCount = endCounts.get(smallCorners, 1)
        viewHolderRegistry.getAll().forEach { holder ->
            holder.setPositions(smallCorners, startCount, endCount)
        }
    }

    fun updateHoldersState(bigCorner: Int) {
        viewHolderRegistry.getAll().forEach { vhBase ->
            vhBase.onSelectionChanged(bigCorner)
        }
    }

    /**
     * Scans from the end of the list and returns the last position whose id matches, or
     * NO_POSITION. Each step asks vhIdFactory for an id, so the cost grows with the list size.
     */
    fun findPositionByItemId(itemId: Long): Int {
        for (pos in entryList.size - 1 downTo 0) {
            if (itemId == getItemId(pos)) {
                return pos
            }
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * A null dialog resets the unread flag and count and forces a full redraw. For a non-null
     * dialog, each of the theme, unread flag and count calls notifyDataSetChanged separately when
     * it changes, so one call can redraw up to three times. A changed position alone triggers no
     * redraw.
     */
    fun setDialog(position: Int, dialog: Dialog?) {
        this.dialog = dialog
        this.position = position

        if (dialog == null) {
            hasUnread = false
            dialogCount = 0
            notifyDataSetChanged()
            return
        }

        val theme = this.dialogTheme

        if (theme != dialog.theme) {
            dialogTheme = dialog.theme
            notifyDataSetChanged()
        }

        if (hasUnread != dialog.hasUnread()) {
            hasUnread = dialog.hasUnread()
            notifyDataSetChanged()
        }

        if (dialogCount != dialog.countUnread) {
            dialogCount = dialog.countUnread
            notifyDataSetChanged()
        }
    }

    /**
     * Restyles only a registered VhDate whose current adapter position equals the argument. No
     * rebind happens, so the next bind of that row decides its style again.
     */
    fun setDateExpanded(position: Int, expanded: Boolean) {
        viewHolderRegistry.getAll().forEach { holder ->
            if (holder.adapterPosition == position) {
                (holder as? VhDate)?.applyStyle(expanded)
            }
        }
    }

    /**
     * The message id is stored in audioMsgInfo.position. The shared info is then pushed to the
     * registered holders without a notify.
     */
    fun setAudioMsgInfo(msgId: Int, isPlayed: Boolean, isListened: Boolean, @FloatRange(from = 0.0, to = 1.0) progress: Float) {
        audioMsgInfo.position = msgId
        audioMsgInfo.played = isPlayed
        audioMsgInfo.listened = isListened
        audioMsgInfo.progress = progress
        viewHolderRegistry.getAll().forEach { holder ->
            holder.bindAudioMsgInfo(audioMsgInfo)
        }
    }

    /**
     * Replaces both arrays when either differs from the stored one, then redraws everything.
     */
    fun setSparseCounts(total: SparseIntArray, read: SparseIntArray) {
        if (endCounts != read || startCounts != total) {
            startCounts = total
            endCounts = read
            notifyDataSetChanged()
        }
    }

    /**
     * Nothing is pushed to holders here; the loader reaches them at their next bind.
     */
    fun setStickersLoader(stickersLoader: StickersAnimationLoader?) {
        this.stickersLoader = stickersLoader
    }

    /**
     * Writes the new state directly into each registered holder's bindArgs and calls
     * onPlaybackStop, without a rebind.
     */
    fun setBgSyncState(bgSyncState: ImBgSyncState) {
        this.bgSyncState = bgSyncState
        viewHolderRegistry.getAll().forEach {
            it.bindArgs.bgSyncState = bgSyncState
            it.onPlaybackStop()
        }
    }

    fun setExperimentsProvider(experimentsProvider: ImExperimentsProvider) {
        if (this.experimentsProvider != experimentsProvider) {
            this.experimentsProvider = experimentsProvider
            notifyDataSetChanged()
        }
    }

    fun setMember(member: Member) {
        if (this.member != member) {
            this.member = member
            notifyDataSetChanged()
        }
    }

    /**
     * For each registered holder, points bindArgs.profiles at the stored profilesInfo and binds
     * only the listed ids that profilesInfo contains; ids missing from its maps are skipped. The
     * profiles must already have been stored through setMembers.
     */
    fun bindProfileIds(profileIds: ProfilesIds) {
        viewHolderRegistry.getAll().forEach { holder ->
            val bindArgs = holder.bindArgs
            val info = profilesInfo

            bindArgs.profiles = info
            profileIds.users.forEach(object : IntCollection.Visitor {
                override fun accept(id: Int) {
                    info.users[id]?.let { user -> holder.bindProfile(user) }
                }
            })
            profileIds.contacts.forEach(object : IntCollection.Visitor {
                override fun accept(id: Int) {
                    info.contacts[id]?.let { contact -> holder.bindProfile(contact) }
                }
            })
            profileIds.emails.forEach(object : IntCollection.Visitor {
                override fun accept(id: Int) {
                    info.emails[id]?.let { email -> holder.bindProfile(email) }
                }
            })
            profileIds.groups.forEach(object : IntCollection.Visitor {
                override fun accept(id: Int) {
                    info.groups[id]?.let { group -> holder.bindProfile(group) }
                }
            })
        }
    }

    /**
     * Stores the info for later binds and pushes every profile in it to every registered holder.
     */
    fun setMembers(info: ProfilesSimpleInfo) {
        profilesInfo = info
        viewHolderRegistry.getAll().forEach { holder ->
            holder.bindArgs.profiles = info
            info.forEachProfile { holder.bindProfile(it) }
        }
    }

    /**
     * Find and update one Msg
     */
    fun updateMsg(msg: Msg, flags: Int) {
        // Reaches only message holders whose msg equals the argument and that have a message
        // bound; other rows stay unchanged until they bind again.
        viewHolderRegistry.getAll().forEach { holder ->
            if (holder is VhMsg && holder.msg == msg && holder.isMsgBound()) {
                holder.updateMsg(msg, flags)
            }
        }
    }

    fun setMsgId(msgIdType: MsgIdType?, msgIdValue: Int) {
        if (this.msgIdType != msgIdType || this.msgIdValue != msgIdValue) {
            this.msgIdType = msgIdType
            this.msgIdValue = msgIdValue
            notifyDataSetChanged()
        }
    }

    fun setSelectedIds(selectedIds: IntSet) {
        if (this.selectedIds != selectedIds) {
            this.selectedIds = selectedIds
            notifyDataSetChanged()
        }
    }

    /**
     * Redraws every time, even when the same callback is passed again.
     */
    fun setCallback(callback: MsgListAdapterCallback) {
        this.callback = callback
        notifyDataSetChanged()
    }

    /**
     * Fills the holder's own bindArgs with the current entry, its neighbours and all shared state,
     * then binds the holder and registers it. Neighbour entries are null at the first and last
     * positions.
     */
    override fun onBindViewHolder(holder: VhBase, position: Int) {
        val bindArgs = holder.bindArgs

        bindArgs.prevEntry = entryList.getOrNull(position - 1)
        // Throws if the position is outside the list.
        bindArgs.entry = entryList[position]
        bindArgs.nextEntry = entryList.getOrNull(position + 1)
        bindArgs.position = this.position
        bindArgs.dialog = dialog
        // Reads the theme from the dialog itself, not from the dialogTheme field, falling back to
        // DEFAULT when there is no dialog.
        bindArgs.dialogTheme = dialog?.theme ?: DialogTheme.DEFAULT
        bindArgs.bgSyncState = bgSyncState
        bindArgs.member = member
        bindArgs.profiles = profilesInfo
        bindArgs.dialogCount = dialogCount
        bindArgs.hasUnread = hasUnread
        bindArgs.timestamp = timestamp
        bindArgs.experimentsProvider = experimentsProvider
        bindArgs.adapterPosition = holder.adapterPosition
        // Selection mode is derived here: hasSelection is true whenever selectedIds is non-empty.
        bindArgs.hasSelection = selectedIds.isNotEmpty()
        bindArgs.selectedIds = selectedIds
        bindArgs.startCounts = startCounts
        bindArgs.endCounts = endCounts
        bindArgs.audioTrack = audioTrack
        bindArgs.audioMsgInfo = audioMsgInfo
        bindArgs.stickerState = stickerState
        bindArgs.stickersLoader = stickersLoader
        bindArgs.msgIdType = msgIdType
        bindArgs.msgIdValue = msgIdValue
        bindArgs.spanClickListener = spanClickListener
        bindArgs.spanLongPressListener = spanLongPressListener
        bindArgs.callback = callback
        bindArgs.videoPlayer = videoPlayer
        bindArgs.compact = compact
        bindArgs.highlighted = highlighted

        holder.bind(bindArgs)
        // Registered after binding, so the push-style setters reach this holder until it is
        // recycled.
        viewHolderRegistry.register(holder)
    }

    /**
     * The new list is stored before any notification, because both the diff dispatch and the full
     * redraw read entryList back through getItemCount and onBindViewHolder. Without a diff result,
     * the whole list redraws.
     */
    fun submitEntries(entryList: AdapterEntryList, result: DiffUtil.DiffResult? = null) {
        this.entryList = entryList

        if (result != null) {
            result.dispatchUpdatesTo(this)
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * Pushed to the registered holders only; nothing is redrawn.
     */
    fun setAudioTrack(audioTrack: AudioTrack?) {
        this.audioTrack = audioTrack
        viewHolderRegistry.getAll().forEach { it.bindAudioTrack(audioTrack) }
    }

    /**
     * Takes effect only at each holder's next bind.
     */
    fun setVideoPlayer(videoPlayer: VideoAutoPlayer?) {
        this.videoPlayer = videoPlayer
    }

    fun setSpanClickListener(spanClickListener: OnSpanClickListener) {
        this.spanClickListener = spanClickListener
        notifyDataSetChanged()
    }

    fun setSpanLongPressListener(spanLongPressListener: OnSpanLongPressListener) {
        this.spanLongPressListener = spanLongPressListener
        notifyDataSetChanged()
    }

    /**
     * Pushes only when the state actually changes; updateStickerStates pushes the stored state
     * unconditionally.
     */
    fun setStickerState(state: StickerAnimationState) {
        if (stickerState != state) {
            stickerState = state
            viewHolderRegistry.getAll().forEach { it.bindStickerState(state) }
        }
    }

    /**
     * Logs the holder, then returns the default RecyclerView decision.
     */
    override fun onFailedToRecycleView(holder: VhBase): Boolean {
        L.e("MsgListAdapter#onFailedToRecycleView: $holder")
        return super.onFailedToRecycleView(holder)
    }

    fun setTimestamp(timestamp: Long) {
        if (this.timestamp != timestamp) {
            this.timestamp = timestamp
            notifyDataSetChanged()
        }
    }

    /**
     * Clears the holder's bind arguments and removes it from the registry, so push-style updates
     * stop reaching it.
     */
    override fun onViewRecycled(holder: VhBase) {
        holder.clearBindArgs()
        viewHolderRegistry.unregister(holder)
    }

    fun setHighlighted(highlighted: Boolean) {
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted
            notifyDataSetChanged()
        }
    }

    fun setCompact(compact: Boolean) {
        if (this.compact != compact) {
            this.compact = compact
            notifyDataSetChanged()
        }
    }

    fun getItem(position: Int): AdapterEntry? {
        return entryList.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return entryList.size
    }

    override fun getItemId(position: Int): Long {
        return vhIdFactory.getId(entryList, position)
    }

    /**
     * The entry's viewType comes back to onCreateViewHolder, where vhInstanceFactory picks the
     * holder class.
     */
    override fun getItemViewType(position: Int): Int {
        return entryList[position].viewType
    }

    /**
     * Provides attachments to VideoAutoPlayer; returns null for an out-of-range position.
     */
    override fun getAttach(position: Int): Attach? {
        return getItem(position)?.valueAttach
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VhBase {
        return vhInstanceFactory.create(parent, viewType)
    }

    /**
     * After detach, no holder is registered, so push-style setters reach nothing until new binds
     * happen.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        viewHolderRegistry.clear()
    }

    /**
     * Asks RecyclerView to rebind each registered VhDate that still has a valid adapter position.
     */
    fun refreshDateItems() {
        viewHolderRegistry.getAll().forEach {
            if (it is VhDate && it.adapterPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(it.adapterPosition)
            }
        }
    }

    /**
     * Calls onPlaybackStop on each registered holder; no notify is issued.
     */
    fun rebindHolders() {
        viewHolderRegistry.getAll().forEach {
            it.onPlaybackStop()
        }
    }

    fun updateStickerStates() {
        viewHolderRegistry.getAll().forEach { it.bindStickerState(stickerState) }
    }
}
