/*
 * Drives a RecyclerView that shows an editable title row with an avatar picker, followed by one
 * row per selected user from the current Model. setModel swaps in a new model and rebinds every
 * row; view type 0 maps to TitleVH and view type 1 maps to UserVH. Each holder forwards clicks and
 * title edits to VcCallback. The title holder also writes typed text back into the same Model
 * instance, so that model is shared state between the adapter and the field.
 */
package com.vk.im.ui.components.new_chat

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.drawable.VkUiDrawableHelper
import com.vk.extensions.onClick
import com.vk.core.extensions.removeIf
import com.vk.core.util.KeyboardUtils
import com.vk.core.util.TextWatcherAdapter
import com.vk.core.util.getDrawableCompat
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.ui.R
import com.vk.im.ui.components.common.AvatarAction
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.views.OnlineExt
import com.vk.im.ui.views.avatars.AvatarView

@Suppress("unused", "SpellCheckingInspection")
internal class CreateChatAdapter(private val callback: VcCallback, context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * Replaced as a whole by setModel, while TitleVH mutates its text in place.
     */
    private var model: Model = Model()

    init {
        // With stable ids, RecyclerView can match rows by getItemId across notifyDataSetChanged,
        // so the title row keeps its holder after a refresh.
        setHasStableIds(true)
    }

    fun setModel(model: Model) {
        this.model = model
        // There is no diffing here, so every row rebinds, including the title row, which resets
        // its text.
        notifyDataSetChanged()
    }

    // One title row followed by a row per selected user.
    override fun getItemCount(): Int {
        return 1 + model.profiles.size
    }

    override fun getItemId(position: Int): Long {
        // Stable ids come from the profiles' sort keys, with -1 reserved for the title row.
        return if (position == 0) -1 else model.profiles[position - 1].sortKey.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // These codes must match the branches in onCreateViewHolder and onBindViewHolder.
        return if (position == 0) 0 else 1
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> (vh as TitleVH).bind(model, callback)
            // Passes the raw adapter position, and UserVH shifts it past the title row; for
            // example, position 3 reads profiles[2].
            1 -> (vh as UserVH).bind(position, model, callback)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> TitleVH(inflater.inflate(R.layout.vkim_new_chat_title_vh, parent, false))
            1 -> UserVH(inflater.inflate(R.layout.vkim_new_chat_user_vh, parent, false))
            else -> throw IllegalArgumentException("Unknown view type $viewType!")
        }
    }

    /**
     * Shows one selected user's name, online badge and avatar, and reports that user's id to the
     * callback for a row click or a remove click.
     */
    class UserVH(v: View) : RecyclerView.ViewHolder(v) {
        private val avatar: AvatarView = v.findViewById(R.id.vkim_avatar)
        private val onlineBadge: ImageView = v.findViewById(R.id.online)
        private val nameView: TextView = v.findViewById(R.id.vkim_username)
        private val removeButton: View = v.findViewById(R.id.vkim_remove)

        @SuppressLint("SetTextI18n")
        fun bind(position: Int, model: Model, callback: VcCallback?) {
            val user = model.profiles[position.toUserIndex()]

            nameView.text = user.getNameInCase(UserNameCase.NOM)
            OnlineExt.bind(onlineBadge, user)
            avatar.bindProfile(user)

            // Listeners are replaced on every bind, so a recycled holder reports the id of the
            // user it now shows.
            itemView.setOnClickListener {
                callback?.onUserClick(user.id)
            }

            removeButton.setOnClickListener {
                callback?.onUserRemoveClick(user.id)
            }
        }
    }

    class TitleVH(v: View) : RecyclerView.ViewHolder(v) {
        private val context = v.context
        private val titleField: EditText = v.findViewById(R.id.vkim_title)
        private val avatar: AvatarView = v.findViewById(R.id.vkim_avatar)

        /**
         * The keyboard opens only on this holder's first bind, so later refreshes through setModel
         * don't reopen it.
         */
        private var focusPending = true
        private var textWatcher: TextWatcher? = null
        /**
         * Assigned in bind; the avatar popup set up in init reads it only when clicked, after bind
         * has run.
         */
        private lateinit var callback: VcCallback

        init {
            val context = titleField.context
            titleField.background = VkUiDrawableHelper.createInputBackground(context)

            avatar.setPlaceHolder(getDrawableCompat(context, R.drawable.ic_camera_outline_placeholder))

            avatar.onClick {
                val items = AvatarAction.values().toMutableList()
                // The REMOVE action is offered only when the avatar already shows an image.
                items.removeIf(AvatarAction.REMOVE, !avatar.hasImage())

                PopupVc(context).dialogs.showAvatarActions(items) {
                    when (it) {
                        AvatarAction.CHANGE_BY_CAMERA -> callback.onTakePhotoClick()
                        AvatarAction.CHANGE_BY_GALLERY -> callback.onChoosePhotoClick()
                        // Resets only the view to the camera placeholder and does not call the
                        // callback.
                        AvatarAction.REMOVE -> {
                            avatar.clear()
                            avatar.setPlaceHolder(getDrawableCompat(context, R.drawable.ic_camera_outline_placeholder))
                        }
                    }
                }
            }
        }

        fun bind(model: Model, callback: VcCallback) {
            this.callback = callback

            if (focusPending) {
                focusPending = false
                KeyboardUtils.showKeyboard(titleField)
            }

            // model.title is used as the avatar's image source, and an empty value clears the
            // avatar.
            if (model.title.isEmpty()) {
                avatar.clear()
            } else {
                avatar.bindImage(ImageList.of(model.title))
            }
            // Reapplied after clear or bindImage, so an avatar with no image still shows the
            // camera icon.
            avatar.setPlaceHolder(getDrawableCompat(context, R.drawable.ic_camera_outline_placeholder))

            titleField.setText(model.text)
            // Dropping the previous watcher keeps one watcher on the field; otherwise each rebind
            // would add another and onTitleChanged would fire once per bind so far.
            titleField.removeTextChangedListener(textWatcher)
            textWatcher = object : TextWatcherAdapter() {
                override fun onTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
                    // Stores the typed text in the shared model, so the next bind's setText
                    // restores it.
                    model.text = text

                    // Whitespace-only text such as "  " counts as empty, so this passes false.
                    val textWasNotEmpty = !text.isBlank()
                    callback.onTitleChanged(textWasNotEmpty)
                }
            }
            titleField.addTextChangedListener(textWatcher)
        }
    }
}

/** The row's position as an index of the selected users (the title row stands first). */
private fun Int.toUserIndex(): Int = this - 1
