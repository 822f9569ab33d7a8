package com.vk.core.view.search

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.vk.core.util.KeyboardUtils
import com.vk.core.util.Screen
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import com.vtosters.lite.R

/**
 * The search bar of the new design: a back arrow (shown while search is active), the query field
 * and, over the field, a mask that takes taps while search is not active. Its end margin makes
 * room for the buttons beside it.
 */
class MilkshakeSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val backView: View
    private val editView: EditText

    /** The end margin of the bar with nothing beside it. */
    val selfMargin = Screen.dp(8)

    /** The end margin that leaves room for one button beside the bar. */
    val sideMargin = Screen.dp(56)

    val query: CharSequence
        get() = editView.text

    init {
        LayoutInflater.from(context).inflate(R.layout.milkshake_search_view, this, true)
        backView = findViewById(R.id.search_back)
        editView = findViewById(R.id.search_line_view)
    }

    fun setQuery(query: String) {
        editView.setText(query)
        editView.setSelection(query.length)
    }

    fun setHint(hint: Int) {
        editView.setHint(hint)
    }

    fun setOnBackClickListener(listener: (View) -> Unit) {
        backView.setOnClickListener(listener)
    }

    /** Active: the back arrow shows and the field takes input; inactive: the mask takes taps. */
    fun setSearchActive(active: Boolean) {
        backView.visibility = if (active) View.VISIBLE else View.GONE
        findViewById<View>(R.id.search_mask).visibility = if (active) View.GONE else View.VISIBLE
    }

    /** As setSearchActive, with the end margin going to selfMargin (inactive) or sideMargin (active). */
    fun animateSearchActive(active: Boolean) {
        setSearchActive(active)
        val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
        ValueAnimator.ofInt(params.marginEnd, if (active) sideMargin else selfMargin).apply {
            addUpdateListener { updateMargins(marginEnd = it.animatedValue as Int) }
            duration = 200L
            start()
        }
    }

    fun updateMargins(marginEnd: Int) {
        val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.marginEnd = marginEnd
        layoutParams = params
    }

    /** The query as typed, once it has rested [delayMs] ms, on the main thread (the current one first). */
    fun queryChanges(delayMs: Long): Observable<CharSequence> = Observable.create<CharSequence> { emitter ->
        val watcher = object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable) = emitter.onNext(s.toString())
        }
        emitter.onNext(editView.text.toString())
        editView.addTextChangedListener(watcher)
        emitter.setCancellable { editView.removeTextChangedListener(watcher) }
    }.debounce(delayMs, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())

    /** A query given by voice: the listener never fires, the app has no voice input. */
    fun setOnVoiceInputListener(listener: (String) -> Unit) {}

    fun focusInput() {
        editView.requestFocus()
    }

    fun clearInputFocus() {
        editView.clearFocus()
    }

    fun showKeyboard() = KeyboardUtils.showKeyboard(editView)

    fun hideKeyboard() = KeyboardUtils.hideKeyboard(editView)
}
