/*
 * Lays a toolbar area over content made by a factory, inside a bottom sheet that the base
 * controller shows. createView inflates the container layout, binds every toolbar part to a field
 * and puts the factory's view into the content slot. Only then does it hand the controller to
 * stateChangedListener, so that listener and the getters see bound views. The show and hide
 * methods switch which of the main toolbar, the section toolbar and the search field is visible.
 */
package com.vk.core.dialogs.bottomsheet.modal.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.vk.core.fragments.FragmentImpl
import com.vk.core.view.search.ModernSearchView
import com.vtosters.lite.R

/**
 * A modal bottom sheet with a toolbar over its content: the main toolbar (start icon, title, an
 * extra view, end icon), a section's toolbar (back icon, title, extra view) and a search field,
 * one at a time. [contentFactory] makes the content; [stateChangedListener] is told once the
 * toolbars are made, to set them up.
 */
open class SearchToolbarModalBottomSheetController(
    private val contentFactory: (FragmentImpl, ViewGroup) -> View,
    private val stateChangedListener: (SearchToolbarModalBottomSheetController) -> Unit,
    isDraggable: Boolean = true,
    @LayoutRes private val containerLayoutRes: Int = R.layout.vk_bottom_sheet_container_search
) : BaseModalBottomSheetController() {

    /**
     * Bound in createView; reading any of these, or calling a show or hide method, before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mainToolbar: View
    private lateinit var sectionToolbar: View
    private lateinit var startIcon: ImageView
    private lateinit var endIcon: ImageView
    private lateinit var title: TextView
    private lateinit var extraView: View
    private lateinit var sectionStartIcon: ImageView
    private lateinit var sectionTitle: TextView
    private lateinit var sectionExtraView: View
    private lateinit var searchView: ModernSearchView

    init {
        // Runs before any sheet exists, so this only stores the flag that the sheet copies in
        // onStart.
        setDraggable(isDraggable)
    }

    override fun createView(impl: FragmentImpl, inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the sheet passes a null container and sets the returned
        // view as the dialog's content itself.
        val view = inflater.inflate(containerLayoutRes, container, false)
        mainToolbar = view.findViewById(R.id.sheet_toolbar)
        sectionToolbar = view.findViewById(R.id.sheet_section_toolbar)
        startIcon = view.findViewById(R.id.sheet_start_icon)
        endIcon = view.findViewById(R.id.sheet_end_icon)
        title = view.findViewById(R.id.sheet_title)
        extraView = view.findViewById(R.id.sheet_extra)
        sectionStartIcon = view.findViewById(R.id.sheet_section_start_icon)
        sectionTitle = view.findViewById(R.id.sheet_section_title)
        sectionExtraView = view.findViewById(R.id.sheet_section_extra)
        searchView = view.findViewById(R.id.sheet_search)
        val content = view.findViewById<ViewGroup>(R.id.sheet_content)
        content.addView(contentFactory(impl, content))
        // Called only after every field above is bound and the content is added, so the listener
        // may use the getters right away. A later createView rebinds the fields and calls it
        // again.
        stateChangedListener(this)
        return view
    }

    fun getStartIcon(): ImageView = startIcon

    fun getEndIcon(): ImageView = endIcon

    fun getTitle(): TextView = title

    fun getExtraView(): View = extraView

    fun getSectionStartIcon(): ImageView = sectionStartIcon

    fun getSectionTitle(): TextView = sectionTitle

    fun getSectionExtraView(): View = sectionExtraView

    fun getSearchView(): ModernSearchView = searchView

    fun showMainToolbar() {
        // Touches only the two toolbars; the search field keeps whatever visibility it has.
        mainToolbar.visibility = View.VISIBLE
        sectionToolbar.visibility = View.GONE
    }

    fun showSectionToolbar() {
        sectionToolbar.visibility = View.VISIBLE
        mainToolbar.visibility = View.GONE
    }

    /** The search field in place of the toolbars, with the keyboard. */
    fun showSearch() {
        // Both toolbars are hidden so that only the search field shows; the input is focused
        // before the keyboard is asked for.
        mainToolbar.visibility = View.GONE
        sectionToolbar.visibility = View.GONE
        searchView.visibility = View.VISIBLE
        searchView.focusInput()
        searchView.showKeyboard()
    }

    /** Hides the search field; false when it was not shown. */
    fun hideSearch(): Boolean {
        // Anything but VISIBLE, INVISIBLE included, counts as not shown. The toolbars are not made
        // visible again here.
        if (searchView.visibility != View.VISIBLE) return false
        searchView.hideKeyboard()
        searchView.visibility = View.GONE
        return true
    }
}
