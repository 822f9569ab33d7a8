/*
 * Shows a chat or channel invite on top of a dimmed backdrop. createView inflates the layout and
 * fills every lateinit view field, so it must run before any other method. show and hide slide the
 * animated panel over 370 dp while fading a black backdrop in or out, and hide runs its completion
 * lambda when the slide stops. updateModel stores a new Model, binds the avatar stack, swaps the
 * spinner for the content and refills the texts. Join clicks and backdrop taps reach a VcCallback
 * set through setCallback, and the progress and error methods toggle the visible state.
 */
package com.vk.im.ui.components.chat_invite.accept.vc

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.TextView
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.vk.core.extensions.setOnClick
import com.vk.core.util.Screen
import com.vk.extensions.setVisible
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.users.User
import com.vk.im.ui.R
import com.vk.im.ui.components.chat_invite.accept.Model
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.views.avatars.AvatarView
import com.vk.im.ui.views.avatars.StackAvatarView

class ChatInviteVC(
    private val context: Context,
    private var model: Model
) {

    companion object {
        /**
         * Duration in milliseconds, shared by the slide and by both backdrop fades so they start
         * and finish together.
         */
        private const val animDuration = 200L
    }

    /**
     * Root of the inflated layout, assigned in createView; reading it or any other lateinit field
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var view: View
    private lateinit var animatedView: View
    private lateinit var content: View
    private lateinit var progress: View

    private lateinit var titleHint: TextView
    private lateinit var joinBtn: TextView
    private lateinit var joinProgress: View
    private lateinit var avatars: StackAvatarView
    private lateinit var casperChatIcon: View

    /**
     * Stays null until setCallback, so join clicks and backdrop taps before then trigger no
     * callback through the safe calls.
     */
    private var callback: VcCallback? = null

    /**
     * Snaps the panel to the start values first, so the animation runs from a known state even if
     * an earlier one was interrupted.
     */
    private fun animateTransition(
        startTranslationY: Float,
        startAlpha: Float,
        endTranslationY: Float,
        endAlpha: Float,
        interpolator: Interpolator,
        onEnd: () -> Unit = {}
    ) {
        animatedView.translationY = startTranslationY
        animatedView.alpha = startAlpha
        animatedView.animate()
            .alpha(endAlpha)
            .translationY(endTranslationY)
            .setDuration(animDuration)
            .setInterpolator(interpolator)
            .setListener(object : AnimatorListenerAdapter() {
                // A cancelled animation can report both cancel and end, so this flag makes onEnd
                // run once per transition.
                private var finished = false

                override fun onAnimationEnd(animation: Animator) {
                    if (finished) return
                    finished = true
                    onEnd()
                }

                override fun onAnimationCancel(animation: Animator) {
                    if (finished) return
                    finished = true
                    onEnd()
                }
            })
            .start()
    }

    private fun fadeInBackground() {
        val background = ColorDrawable(Color.BLACK)
        background.alpha = 0
        // Each fade installs a fresh drawable, so only the latest animator's updates reach the
        // visible background.
        view.background = background

        // dim up to 40% black
        val alphaAnimator = ValueAnimator.ofInt(0, 102).setDuration(animDuration)
        alphaAnimator.interpolator = LinearOutSlowInInterpolator()
        // ofInt yields Int frames, so the cast holds; each frame writes the dim level straight
        // into the drawable's alpha.
        alphaAnimator.addUpdateListener { valueAnimator ->
            background.alpha = valueAnimator.animatedValue as Int
        }
        alphaAnimator.start()
    }

    private fun fadeOutBackground() {
        val background = ColorDrawable(Color.BLACK)
        // Starts at 102, the level fadeInBackground ends on, so hiding does not make the backdrop
        // jump.
        background.alpha = 102
        view.background = background

        val alphaAnimator = ValueAnimator.ofInt(102, 0).setDuration(animDuration)
        alphaAnimator.interpolator = FastOutLinearInInterpolator()
        alphaAnimator.addUpdateListener { valueAnimator ->
            background.alpha = valueAnimator.animatedValue as Int
        }
        alphaAnimator.start()
    }

    /**
     * Reads the current model and looks the views up again, so it has to follow the model
     * assignment in updateModel.
     */
    private fun updateView() {
        val chat = model.chatPreview
        val isAlreadyInChat = model.isAlreadyInChat

        val avatar = content.findViewById<AvatarView>(R.id.vkim_avatar)
        avatar.bind(chat)

        val title = content.findViewById<TextView>(R.id.vkim_title)
        title.setText(chat.title)

        if (chat.isChannel) {
            titleHint.setText(R.string.vkim_channel_invite_title)

            val joinBtnTextRes = if (isAlreadyInChat) {
                R.string.vkim_open_channel_by_link_btn
            } else {
                R.string.vkim_join_channel_by_link_btn
            }
            joinBtn.setText(joinBtnTextRes)
            // Only the channel branch changes the avatar stack's visibility; the chat branch
            // leaves it as it was.
            avatars.visibility = View.GONE
        } else {
            titleHint.setText(R.string.vkim_chat_invite_title)

            val joinBtnTextRes = if (isAlreadyInChat) {
                R.string.vkim_open_by_link_btn
            } else {
                R.string.vkim_join_by_link_btn
            }
            joinBtn.setText(joinBtnTextRes)
        }

        // Example: 10 members gives previewSize 3 and rest 7, so three names plus a count of 7; 2
        // members gives previewSize 2 and rest 0, so just the two names; fewer loaded users simply
        // yield fewer names.
        val previewSize = minOf(3, model.chatPreview.membersCount)
        val rest = model.chatPreview.membersCount - previewSize
        val subtitle = content.findViewById<TextView>(R.id.vkim_subtitle)
        val subtitleText = if (chat.isChannel) {
            // The total member count both picks the plural form and fills the formatted number.
            val members = content.resources.getQuantityString(
                R.plurals.vkim_msg_header_channel_count,
                model.chatPreview.membersCount,
                model.chatPreview.membersCount
            )
            members
        } else if (rest > 0) {
            val joinedPreview = model.chatPreview.users.asSequence()
                .map { it.name() }
                .take(previewSize)
                .joinToString()
            // Here rest picks the plural form, and the joined names and rest are passed as its two
            // format arguments.
            context.resources.getQuantityString(
                R.plurals.vkim_chat_invite_members_count,
                rest,
                joinedPreview,
                rest
            )
        } else {
            model.chatPreview.users.asSequence()
                .map { it.name() }
                .take(previewSize)
                .joinToString()
        }
        subtitle.setText(subtitleText)
        casperChatIcon.setVisible(model.chatPreview.isCasperChat)
    }

    /**
     * attachToRoot is false, so root only supplies layout params and the caller must add the
     * returned view itself.
     */
    fun createView(inflater: LayoutInflater, root: ViewGroup?): View {
        view = inflater.inflate(R.layout.vkim_chat_invite, root, false)
        animatedView = view.findViewById(R.id.vkim_animated_view)
        content = view.findViewById(R.id.vkim_content)
        avatars = view.findViewById(R.id.vkim_avatars)
        progress = view.findViewById(R.id.vkim_progress)
        joinProgress = view.findViewById(R.id.vkim_join_progress)
        titleHint = view.findViewById(R.id.vkim_hint)
        casperChatIcon = view.findViewById(R.id.vkim_chat_avatar_casper)

        joinBtn = view.findViewById(R.id.vkim_join_btn)
        joinBtn.setOnClick {
            callback?.onAccept()
        }
        // A tap on the backdrop plays the hide slide first and only then asks the callback to
        // dismiss.
        view.setOnClickListener {
            hide {
                callback?.onDismiss()
            }
        }

        // Making the spinner and content clickable consumes their taps, so only taps on the bare
        // backdrop reach the dismiss listener.
        progress.isClickable = true
        content.isClickable = true
        return view
    }

    fun show() {
        fadeInBackground()
        // Starts 370 dp below its resting place and slides up to 0, with alpha kept at 1
        // throughout.
        animateTransition(
            Screen.dp(370).toFloat(),
            1f,
            0f,
            1f,
            LinearOutSlowInInterpolator()
        )
    }

    fun hide(onEnd: () -> Unit) {
        fadeOutBackground()
        // The reverse of show: slides from 0 down by 370 dp and then runs onEnd.
        animateTransition(
            0f,
            1f,
            Screen.dp(370).toFloat(),
            1f,
            FastOutLinearInInterpolator(),
            onEnd
        )
    }

    fun updateModel(newModel: Model) {
        model = newModel
        // Users and groups are indexed by id in SparseArrays for the avatar lookup; a repeated id
        // keeps the last entry put.
        avatars.bind(
            model.chatPreview.membersList,
            ProfilesSimpleInfo(
                SparseArray<User>().apply { model.chatPreview.users.forEach { put(it.id, it) } },
                groups = SparseArray<Group>().apply { model.chatPreview.groups.forEach { put(it.id, it) } }
            )
        )
        // A loaded model replaces the loading spinner with the content.
        content.visibility = View.VISIBLE
        progress.visibility = View.INVISIBLE
        updateView()
    }

    fun setCallback(callback: VcCallback) {
        this.callback = callback
    }

    fun showError(throwable: Throwable) {
        // A loading error leaves the spinner showing in place of the content and posts the error
        // notification.
        showProgress()
        NotifyIdUtils.showError(throwable)
    }

    fun getCallback() = callback

    fun showJoinError(throwable: Throwable) {
        // Brings the join button back after a failed join so it can be pressed again.
        joinProgress.visibility = View.GONE
        joinBtn.visibility = View.VISIBLE
        NotifyIdUtils.showError(throwable)
    }

    fun getView() = view

    fun showJoinProgress() {
        // A GONE button cannot be clicked, so onAccept cannot fire again while the join is in
        // progress.
        joinProgress.visibility = View.VISIBLE
        joinBtn.visibility = View.GONE
    }

    fun showProgress() {
        content.visibility = View.INVISIBLE
        progress.visibility = View.VISIBLE
    }
}
