/*
 * Shows and hides a bottom sheet of member mention suggestions under the message input.
 * MentionsManager watches the input and calls the inner supplier on queries and dismissals. The
 * supplier passes the query to DialogMentionComponent, whose callback shows or hides the sheet
 * depending on whether suggestions exist, and inserts a picked member back into the input. Every
 * show or hide sets visibleRequested and goes through updateVisibility, which inflates the sheet
 * lazily.
 */
package com.vk.im.ui.q.h.e

import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.VkBottomSheetBehavior
import com.vk.core.util.Screen
import androidx.core.view.isVisible
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Suggestion
import com.vk.im.ui.R
import com.vk.im.ui.components.dialog_mention.DialogMentionComponent
import com.vk.im.ui.components.dialog_mention.DialogMentionComponentCallback
import com.vk.im.ui.formatters.MentionNameFormatter
import com.vk.im.ui.utils.mentions.MentionSuggestionsSupplier
import com.vk.im.ui.utils.mentions.MentionsManager
import com.vk.im.ui.views.RichEditText

/**
 * Контроллер логики упоминаний для экрана диалога.
 */
class MentionsController(
    private val imEngine: ImEngine,
    val dialogId: Int,
    private val rootView: View,
    val host: Host
) {
    interface Host {
        val isEnabled: Boolean

        val isSuppressed: Boolean
    }

    private val inputEdit: RichEditText = rootView.findViewById(R.id.vkim_msg_send_text)

    private val mentionComponent: DialogMentionComponent
    private var mentionsInflated = false
    private lateinit var mentionsCoordinatorLayout: CoordinatorLayout
    private lateinit var mentionsBottomSheetBehavior: VkBottomSheetBehavior<RecyclerView>
    private val mentionsManager: MentionsManager

    /**
     * This is the wanted visibility. The actual state also depends on the host being enabled and
     * on screen orientation.
     */
    private var visibleRequested: Boolean = false

    private fun hideMentions() {
        visibleRequested = false
        updateVisibility()
    }

    private fun showMentions() {
        visibleRequested = true
        updateVisibility()
    }

    private inner class SuggestionsSupplierImpl : MentionSuggestionsSupplier {
        override fun onQuery(query: String): Boolean {
            // While the host suppresses mentions, the query is refused and neither the component
            // nor the sheet changes.
            if (host.isSuppressed) {
                return false
            }
            mentionComponent.onQueryChanged(dialogId, query)
            // The sheet is requested visible at once, and onSuggestionChanged later hides it if
            // the result is empty.
            visibleRequested = true
            updateVisibility()
            return true
        }

        override fun onDismiss() {
            // Dialog id 0 with a null query clears the component's current query.
            mentionComponent.onQueryChanged(0, null)
            hideMentions()
        }

        /**
         * This stays false until inflation, so the lateinit layout is never read before it is set.
         */
        override val isMentionsVisible: Boolean
            get() = if (mentionsInflated) mentionsCoordinatorLayout.isVisible else false
    }

    private fun inflateMentions() {
        if (mentionsInflated) {
            return
        }

        val mentionsView = rootView.findViewById<ViewStub>(R.id.mentions_container_stub).inflate()

        val mentionsContainer = mentionsView.findViewById<ViewGroup>(R.id.mentions_container)
        mentionsContainer.addView(
            mentionComponent.createView(mentionsContainer, null)
        )

        mentionsCoordinatorLayout = mentionsView.findViewById(R.id.mentions_cl)
        // The container's layout params must carry a VkBottomSheetBehavior, otherwise these casts
        // throw.
        val lp = mentionsContainer.layoutParams as CoordinatorLayout.LayoutParams
        @Suppress("UNCHECKED_CAST")
        mentionsBottomSheetBehavior = lp.behavior as VkBottomSheetBehavior<RecyclerView>
        mentionsBottomSheetBehavior.addBottomSheetCallback(object : VkBottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(view: View, newState: Int) {
                // Шторку смахнули вниз.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    hideMentions()
                }
            }
        })
        // The sheet is hideable so it can be swiped away, and it starts collapsed at a 160 dp peek
        // height.
        mentionsBottomSheetBehavior.setHideable(true)
        mentionsBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        mentionsBottomSheetBehavior.setPeekHeight(Screen.dp(160))

        mentionsInflated = true
    }

    private fun updateVisibility() {
        // When the host is disabled the view is left as it is, though visibleRequested keeps the
        // latest request.
        if (!host.isEnabled) {
            return
        }

        val activity = rootView.context

        // The sheet shows only in portrait or on tablets. For example, a landscape phone with
        // visibleRequested true gets visible false.
        val visible = visibleRequested && (Screen.isPortrait(activity) || Screen.isTablet(activity))
        // A hide before any inflation needs no work, so the stub is inflated only when something
        // must be shown.
        if (!visible && !mentionsInflated) {
            return
        }

        if (!mentionsInflated) {
            inflateMentions()
        }

        mentionsCoordinatorLayout.visibility = if (visible) View.VISIBLE else View.GONE
        if (!visible) {
            // The sheet is reset to collapsed 300 ms after hiding, so the next show starts at the
            // peek height.
            mentionsCoordinatorLayout.postDelayed({
                mentionsBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }, 300L)
        }
    }

    fun hide() {
        mentionComponent.hide()
    }

    fun show() {
        mentionComponent.show()
    }

    fun suspendMentions() {
        mentionComponent.pause()
    }

    fun resumeMentions() {
        mentionComponent.resume()
    }

    init {
        mentionsManager = MentionsManager(inputEdit, SuggestionsSupplierImpl())
        mentionComponent = DialogMentionComponent(imEngine)
        mentionComponent.callback = object : DialogMentionComponentCallback {
            override fun onMemberClick(member: Member, profiles: ProfilesInfo) {
                val name = MentionNameFormatter.formatMemberName(member, profiles)
                mentionsManager.insertMention(member, name)
            }

            override fun onSuggestionChanged(suggestion: Suggestion) {
                // A null or empty list hides the sheet, and any item shows it.
                val items = suggestion.list.value as List<*>?
                if (items != null && !items.isEmpty()) {
                    showMentions()
                } else {
                    hideMentions()
                }
            }
        }
    }
}
