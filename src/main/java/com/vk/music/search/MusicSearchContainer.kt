/*
 * Builds the music search screen as a vertical layout: a search bar placed into the inflated app
 * bar, with a states container below it that shows sections and suggestions from the model. While
 * the view is attached, text typed into the bar is trimmed, debounced and sent to the model
 * through applyQuery. An empty query then resets the states container, and any other query hides
 * it. The model calls back through a listener to put a suggestion title into the bar or to hide
 * the keyboard. Voice results arrive through a lifecycle handler installed on the host activity,
 * and attach and detach own both the text subscription and the model listener.
 */
package com.vk.music.search

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.jakewharton.rxbinding3.widget.TextViewTextChangeEvent
import com.google.android.material.appbar.AppBarLayout
import com.vk.core.extensions.fadeIn
import com.vk.core.fragments.FragmentImpl
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.RxUtil
import com.vk.core.util.Screen
import com.vk.core.util.getDrawableCompat
import com.vk.core.util.toActivity
import com.vk.core.utils.VoiceUtils
import com.vk.core.vc.KeyboardController
import com.vk.core.view.search.ModernSearchView
import com.vk.core.widget.LifecycleHandler
import com.vk.core.widget.LifecycleListener
import com.vk.extensions.findView
import com.vk.extensions.setVisible
import com.vtosters.lite.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Takes only a fragment and a model, so it cannot be inflated from XML; the fragment supplies the
 * context.
 */
@SuppressLint("ViewConstructor")
class MusicSearchContainer(
    private val fragment: FragmentImpl,
    private val model: MusicSearchModelImpl
) : LinearLayout(fragment.context) {

    /**
     * Throws when the fragment's context does not resolve to an activity, which is needed to
     * install the voice lifecycle handler.
     */
    private val activity: Activity = context.toActivity()!!
    /**
     * Shared by both theme layouts, the model listener, the voice listener and the query
     * subscription, which all read or write its text.
     */
    val searchView = ModernSearchView(context)
    /**
     * Placed on screen only by the new-theme layout; the old theme creates it but does not add it.
     */
    val backView = ImageView(context)
    private val statesContainer: MusicSearchStatesContainer
    /**
     * Made on attach and disposed on detach or re-attach; null while the view is detached.
     */
    private var queryDisposable: Disposable? = null
    /**
     * Registered on attach and removed on detach, so model events reach the view only while it is
     * in a window.
     */
    private val modelListener = object : MusicSearchModel.MusicSearchListener {
        override fun onSearchCleared() {
            // Fired by the model after section data changes; the keyboard is hidden only if it is
            // showing.
            if (KeyboardController.isVisible) {
                searchView.hideKeyboard()
            }
        }

        // Receives the title of a smart suggestion chosen in the sections and shows it in the bar.
        override fun onSearchQueryChanged(query: String) {
            searchView.setQuery(query)
        }
    }

    init {
        orientation = VERTICAL
        id = R.id.search_container
        LayoutInflater.from(fragment.context).inflate(R.layout.fragment_music_search, this)
        // The fragment must be attached here, as its context is asserted non-null; the callback
        // writes text chosen inside the states container into the search bar.
        statesContainer = MusicSearchStatesContainer(
            fragment.context!!,
            model.sectionsModel,
            model.suggestionModel
        ) {
            searchView.setQuery(it)
        }

        // Recognition is started with this handler and this listener's key, and the listener
        // handles the activity result below.
        val voiceResultListener = VoiceResultListener()
        val voiceResultListenerHandler = LifecycleHandler.install(activity)
        voiceResultListenerHandler.addListener(voiceResultListener)
        val voiceButtonAction = {
            VoiceUtils.startRecognition(
                voiceResultListenerHandler,
                voiceResultListener.getKey()
            )
        }
        // The new theme is used only when the theme helper is enabled and the screen is not a
        // tablet; this local holds the view for the app bar and hides the searchView field.
        val searchView = if (MilkshakeHelper.isEnabled() && !Screen.isTablet(context)) {
            createNewThemeView(voiceButtonAction)
        } else {
            createOldThemeView(voiceButtonAction)
        }
        (findView(R.id.appbar) as AppBarLayout).addView(searchView, AppBarLayout.LayoutParams(LayoutParams.MATCH_PARENT, Screen.dp(56)))
        addView(statesContainer)
        // Added hidden, then faded in over 300 ms.
        statesContainer.setVisible(false)
        statesContainer.fadeIn(300)
        // A restored or initial query is shown again, otherwise the bar and states start reset;
        // this.searchView reaches the field past the local above.
        if (model.query.isNotEmpty()) {
            this.searchView.setQuery(model.query)
        } else {
            resetSearch()
        }
    }

    /**
     * Builds a horizontal row with 4 dp left padding: a 48 dp back arrow that finishes the
     * fragment, then the search view filling the rest; no left action is set here.
     */
    private fun createNewThemeView(voiceButtonAction: () -> Unit): View {
        val root = LinearLayout(context)
        root.orientation = HORIZONTAL
        root.setPadding(Screen.dp(4), 0, 0, 0)

        searchView.id = R.id.search_view_toolbar
        searchView.setRightIconVoice(false)
        // The voice action is passed only when recognition is available, otherwise null.
        searchView.setActions(null, if (VoiceUtils.isAvailable()) voiceButtonAction else null)
        searchView.setHint(R.string.music_search_hint)
        searchView.applyNewThemeStyle()
        VKThemeHelper.setTintedImage(backView, R.drawable.ic_arrow_back_24, R.attr.modern_text_icon)
        backView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        backView.setOnClickListener { fragment.finish() }
        backView.background = backView.context.getDrawableCompat(R.drawable.item_background)
        val backViewParams = LayoutParams(BACK_BUTTON_SIZE, BACK_BUTTON_SIZE)
        backViewParams.gravity = Gravity.CENTER
        root.addView(backView, backViewParams)
        root.addView(searchView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        return root
    }

    /**
     * Returns the search view itself, with no wrapper row.
     */
    private fun createOldThemeView(voiceButtonAction: () -> Unit): View {
        searchView.id = R.id.search_view_toolbar
        searchView.setRightIconVoice(false)
        // Left icon: reset the search first, close the screen when there is nothing to reset
        searchView.setActions({
            // The Boolean comes from statesContainer.reset(); on true the keyboard is reopened for
            // a new query.
            if (resetSearch()) {
                searchView.showKeyboard()
            } else {
                fragment.finish()
            }
            true
        }, if (VoiceUtils.isAvailable()) voiceButtonAction else null)
        searchView.setHint(R.string.music_search_hint)
        return searchView
    }

    /**
     * Supplies the text-change stream that onAttachedToWindow trims, debounces and forwards to the
     * model.
     */
    private fun queryChanges(): Observable<TextViewTextChangeEvent> {
        val instantInput = searchView.textChanges()
        if (!model.isForceOpenResults) instantInput.skipInitialValue()
        return instantInput
    }

    private fun hideStates() {
        statesContainer.hide()
    }

    /**
     * Clears the bar's text and state, then resets the states container and passes on its result.
     */
    private fun resetSearch(): Boolean {
        searchView.clearQuery()
        searchView.resetState()
        return statesContainer.reset()
    }

    @SuppressLint("CheckResult")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Disposes any earlier subscription so a second attach does not leave two streams feeding
        // the model.
        queryDisposable?.dispose()
        // Example: typing " rock " quickly sends one applyQuery("rock") 400 ms after the last
        // keystroke; text of only spaces trims to "", which resets the search instead of hiding
        // the states. Results are handled on the main thread because they touch views.
        queryDisposable = queryChanges()
            .map(QueryTrimmer)
            .debounce(400, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                model.applyQuery(it)
                if (it.isEmpty()) {
                    resetSearch()
                } else {
                    hideStates()
                }
            }, RxUtil.errorLogger("MusicSearchFeature"))
        model.addListener(modelListener)
        // With forced results the states container is hidden at once, without waiting for
        // debounced text.
        if (model.isForceOpenResults) hideStates()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Mirrors onAttachedToWindow, so a detached view holds no subscription and gets no model
        // callbacks.
        queryDisposable?.dispose()
        queryDisposable = null
        model.removeListener(modelListener)
    }

    private inner class VoiceResultListener : LifecycleListener() {
        override fun onActivityResult(objectName: String?, requestId: Int, resultCode: Int, data: Intent?) {
            // Null or empty recognition text is ignored; otherwise it becomes the bar's query.
            val text = VoiceUtils.parseResult(requestId, resultCode, data)
            if (text != null && text.isNotEmpty()) searchView.setQuery(text)
        }
    }

    companion object {
        /**
         * Turns each text event into its trimmed string, so leading and trailing spaces never
         * reach the model.
         */
        private object QueryTrimmer : Function<TextViewTextChangeEvent, String> {
            override fun apply(event: TextViewTextChangeEvent): String {
                return event.text.trim().toString()
            }
        }

        /**
         * Computed once, when the companion is first used.
         */
        private val BACK_BUTTON_SIZE = Screen.dp(48)
    }
}
