/*
 * Builds a single message's screen from its arguments. onCreate resolves the dialog, the pinned
 * flag and any content passed in, then creates the content component; onCreateView stacks the
 * header above that content in a vertical layout. In pinned mode the header's clicks send engine
 * commands that show, hide or unpin the message. Each command is tied to this fragment through
 * addDisposable and handled on the main thread. The companion's open writes every argument that
 * onCreate reads.
 */
package com.vk.im.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.vk.core.serialize.Serializer
import com.vk.im.engine.ImEngine
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.commands.dialogs.DialogPinnedMsgChangeCmd
import com.vk.im.engine.commands.dialogs.DialogPinnedMsgVisibilityChangeCmd
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.utils.ImDialogsUtils
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.msg_view.content.MsgViewContentComponent
import com.vk.im.ui.components.viewcontrollers.msg_view.header.MsgViewHeaderVc
import com.vk.im.ui.components.viewcontrollers.msg_view.header.MsgViewHeaderVcCallback
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * One message on its own screen ([ImNavigationBridge.openNestedMsg] / openPinnedMsg): its header
 * ([MsgViewHeaderVc]: the title, and for the pinned message its actions: show or hide it in the
 * chat, unpin) over its content ([MsgViewContentComponent]).
 */
class MsgViewFragment : ImFragment(), FragmentWithoutBottomMenuBar {

    /**
     * Read from the holder on every access rather than stored.
     */
    private val engine: ImEngine get() = ImEngineHolder.engine
    private lateinit var dialog: Dialog
    private lateinit var content: MsgViewContentComponent
    private var header: MsgViewHeaderVc? = null
    /**
     * Set in onCreate and read in onCreateView, so onCreate must run first.
     */
    private var isPinnedMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: Bundle()
        val dialogExt: DialogExt? = args.getParcelable(NavigatorKeys.DIALOG_EXT)
        // An explicit id wins, then the passed dialog's id, then 0; open() writes both, so the two
        // agree there.
        val dialogId = args.getInt(NavigatorKeys.DIALOG_ID, dialogExt?.dialog?.id ?: 0)
        // Without a passed dialog, a bare Dialog is built from the id alone, with its peer type
        // derived from that id.
        dialog = dialogExt?.dialog ?: Dialog().also { it.id = dialogId; it.type = ImDialogsUtils.getPeerTypeByDialogId(dialogId).typeAsInt }
        isPinnedMode = args.getBoolean(PINNED, false)
        // A stored value that is not WithUserContent becomes null, and the component is then built
        // without given content.
        val given = args.getParcelable<Serializer.StreamParcelable>(CONTENT) as? WithUserContent
        // A missing message id defaults to 0.
        content = MsgViewContentComponent(requireContext(), engine, dialog, args.getInt(NavigatorKeys.MSG_VK_ID, 0), given)
        // The profiles the chat had: the author shows by name at once, before the view's own load.
        dialogExt?.let { content.updateProfiles(it.profilesInfo) }
        registerComponent(content, this)
        content.create(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Built in code with no layout file: the header first, the content below it.
        val root = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        val header = MsgViewHeaderVc(inflater, root)
        this.header = header
        if (isPinnedMode) {
            header.setPinnedMode()
            // The header starts from whether the dialog marks its pinned message as visible.
            header.isPinned = dialog.pinnedMsgVisible
        } else {
            header.setDefaultMode()
        }
        header.callback = HeaderCallback()
        root.addView(header.view)
        root.addView(content.createView(inflater, root, null, savedInstanceState))
        return root
    }

    override fun onDestroyView() {
        // The header's popup is dismissed before the reference is dropped, so it does not outlive
        // the view.
        header?.dismissPopup()
        header = null
        super.onDestroyView()
    }

    /** The pinned message's actions as the header gives them: show (the avatar), hide (back), unpin (the title). */
    private inner class HeaderCallback : MsgViewHeaderVcCallback {
        override fun onClose() = finish()

        override fun onAvatarClick() = setPinnedVisible(true)

        override fun onBackClick() = setPinnedVisible(false)

        override fun onTitleClick() {
            // Sends 0 as the dialog's new pinned message. On success the screen closes; on failure
            // an error shows and the screen stays open.
            addDisposable(engine.submitSingle(TAG, DialogPinnedMsgChangeCmd(dialog.id, 0, TAG))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ finish() }, { NotifyIdUtils.showError(it) }), this@MsgViewFragment)
        }
    }

    private fun setPinnedVisible(visible: Boolean) {
        // The header's flag changes only after the command succeeds, so a failure leaves it
        // showing the old state.
        addDisposable(engine.submitSingle(TAG, DialogPinnedMsgVisibilityChangeCmd(dialog.id, visible, TAG))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ header?.isPinned = visible }, { NotifyIdUtils.showError(it) }), this)
    }

    companion object {
        /**
         * Used both as the submitter tag and inside the commands.
         */
        private const val TAG = "MsgViewFragment"
        const val PINNED = "msg_view_pinned"
        const val CONTENT = "msg_view_content"

        /** Opens [content] (a pinned or nested message, server id [msgVkId]) of [dialog]; [pinned]: as the dialog's pinned message. */
        @JvmStatic
        fun open(context: Context, dialog: DialogExt, msgVkId: Int, content: Serializer.StreamParcelable, pinned: Boolean) {
            // Both DIALOG_EXT and DIALOG_ID are written, so onCreate finds the dialog directly and
            // its id agrees with it; every key here matches one that onCreate reads.
            Navigator(MsgViewFragment::class.java).also {
                it.args.putParcelable(NavigatorKeys.DIALOG_EXT, dialog)
                it.args.putInt(NavigatorKeys.DIALOG_ID, dialog.getId())
                it.args.putInt(NavigatorKeys.MSG_VK_ID, msgVkId)
                it.args.putParcelable(CONTENT, content)
                it.args.putBoolean(PINNED, pinned)
            }.open(context)
        }
    }
}
