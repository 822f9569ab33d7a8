/*
 * Stacks three full-size states of the music search screen in one ViewAnimator and flips between
 * them: the suggestions list, the recommended sections and a text view for an empty result.
 * Callers pick a state through switchToSuggestions, showSections or showEmptyView. A listener on
 * the sections model also flips to the empty view by itself when a load starts over an empty
 * section list. That listener is held only while the view is attached to a window, and the shown
 * state survives recreation through a Bundle that wraps the parent state.
 */
package com.vk.music.search

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.appcompat.widget.AppCompatTextView
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.util.Screen
import com.vk.core.util.toActivity
import com.vk.music.model.MusicSearchSuggestionModel
import com.vk.music.search.suggestions.MusicSearchSuggestionsContainer
import com.vk.music.sections.MusicSectionsContainer
import com.vk.music.sections.MusicSectionsModel

@SuppressLint("ViewConstructor")
class MusicSearchStatesContainer(
    context: Context?,
    model: MusicSectionsModel,
    suggestionsModel: MusicSearchSuggestionModel,
    suggestionsListener: (String) -> Unit
) : ViewAnimator(context) {
    private val sectionsModel: MusicSectionsModel = model
    private val activity: Activity
    private val suggestionsContainer: MusicSearchSuggestionsContainer
    private val sectionsContainer: MusicSectionsContainer
    private val emptyView: TextView
    private val modelListener: MusicSectionsModel.MusicSectionsListener =
        object : MusicSectionsModel.MusicSectionsListener {
            override fun onLoadStarted(model: MusicSectionsModel) {
                val sections = model.getSections()
                // A null list counts as not yet loaded, so only a loaded list with no sections
                // switches to the empty text.
                if (sections != null && sections.isEmpty()) {
                    showEmptyView()
                }
            }

            override fun onLoadError(model: MusicSectionsModel, error: VKApiExecutionException) {}

            override fun onLoadFinished(model: MusicSectionsModel) {}

            override fun onRefreshError(model: MusicSectionsModel, error: VKApiExecutionException) {}
        }

    fun showEmptyView() {
        displayedChild = indexOfChild(emptyView)
    }

    /**
     * Scrolls the sections to the top only when they are the displayed child; in any other state
     * it does nothing.
     */
    fun refreshSectionsIfShown() {
        if (displayedChild == indexOfChild(sectionsContainer)) {
            sectionsContainer.scrollToTop()
        }
    }

    fun showSections() {
        displayedChild = indexOfChild(sectionsContainer)
        // Reloads on every call, so each switch to the sections fetches them again.
        sectionsContainer.reload()
    }

    /**
     * Refreshes the suggestion list before showing it and returns true only when another child was
     * displayed, e.g. false when suggestions are already on screen.
     */
    fun switchToSuggestions(): Boolean {
        val shownChild = indexOfChild(suggestionsContainer)
        val doProgress = displayedChild != shownChild
        suggestionsContainer.updateContent()
        displayedChild = shownChild
        return doProgress
    }

    /** Back to the suggestions (the search was cleared); true when another state was shown. */
    fun reset(): Boolean = switchToSuggestions()

    /** The states give way to the results of the query: the sections, loaded afresh. */
    fun hide() {
        showSections()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with removal on detach, so the model stops calling into this view once it leaves
        // the window.
        sectionsModel.addListener(modelListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sectionsModel.removeListener(modelListener)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            // Sets the child index before handing the unwrapped parent state to super; a state
            // that is not a Bundle goes straight to super.
            displayedChild = state.getInt(VISIBLE_CHILD_ITEM)
            super.onRestoreInstanceState(state.getParcelable(PARENT_STATE))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Wraps the parent's state together with the displayed child index, e.g. 1 while the sections
     * are shown.
     */
    override fun onSaveInstanceState(): Parcelable {
        val parcelable = super.onSaveInstanceState()
        return Bundle()
            .apply {
                putParcelable(PARENT_STATE, parcelable)
                putInt(VISIBLE_CHILD_ITEM, displayedChild)
            }
    }

    companion object {
        private const val PARENT_STATE = "PARENT_STATE"
        private const val VISIBLE_CHILD_ITEM = "VISIBLE_CHILD_ITEM"
    }

    /**
     * Runs after sectionsModel and modelListener are set, as initializers run in declaration
     * order; children are added as suggestions, sections, then empty text, so their indexes are 0,
     * 1 and 2.
     */
    init {
        val host: Context = getContext()
        // Throws when the context cannot be resolved to an Activity, which the suggestions
        // container is built on.
        activity = host.toActivity()!!
        id = R.id.music_container_search_states_container
        suggestionsContainer = MusicSearchSuggestionsContainer(activity, suggestionsModel)
        suggestionsContainer.suggestionsListener = suggestionsListener
        addView(
            suggestionsContainer, generateDefaultLayoutParams().apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        )
        sectionsContainer = MusicSectionsContainer.createRecommended(
            host,
            model
        )
        addView(
            sectionsContainer, generateDefaultLayoutParams().apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        )
        emptyView = AppCompatTextView(getContext()).apply {
            setTextColor(0xff71757a.toInt())
            setTextSize(14f)
            setText(R.string.music_section_search_empty)
            setPadding(Screen.dp(16), 0, Screen.dp(16), 0)
        }
        addView(
            emptyView, generateDefaultLayoutParams().apply {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                // Unlike the other two children, the empty text wraps its content and is placed by
                // gravity and a top margin.
                gravity = Gravity.TOP or Gravity.CENTER
                topMargin = Screen.dp(136)
            }
        )
    }
}
