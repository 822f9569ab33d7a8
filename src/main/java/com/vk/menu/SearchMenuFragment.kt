/*
 * Shows a searchable menu screen with three parts: a list fed by SearchMenuPresenter through the
 * SearchMenuContractView callbacks, a search bar that opens a separate discover search screen, and
 * a QR button that opens the camera in QR mode. Presenter calls are forwarded to
 * SearchMenuAdapter. The same adapter also serves as the list decoration's provider and as the
 * listener registered with MenuUtils while the view exists. Opening search sets isSearchActive,
 * and the next onResume uses that flag to animate the search bar back and slide the QR button in,
 * using the width measured at creation. The companion turns a width into a column count for
 * MenuUtils.
 */
package com.vk.menu

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.vk.cameraui.builder.CameraBuilder
import com.vk.common.items.RecyclerItem
import com.vk.core.extensions.addEndAction
import com.vk.core.fragments.BaseMvpFragment
import com.vk.core.ui.MilkshakeDecoration
import com.vk.core.util.KeyboardUtils
import com.vk.core.util.Screen
import com.vk.core.view.search.MilkshakeSearchView
import com.vk.extensions.findView
import com.vk.extensions.onMeasured
import com.vk.extensions.show
import com.vk.search.fragment.DiscoverSearchFragment
import com.vk.stats.AppUseTime
import kotlin.math.abs

class SearchMenuFragment :
    BaseMvpFragment<SearchMenuContract>(),
    SearchMenuContractView {

    /**
     * Nullable and cleared in onDestroyView, so refreshMenu's posted refresh is skipped once the
     * view is gone.
     */
    private var recyclerView: RecyclerView? = null
    private lateinit var menuAdapter: SearchMenuAdapter
    private lateinit var searchView: MilkshakeSearchView
    private lateinit var searchQr: View

    /**
     * Stays 0 until the QR button is first measured; shiftQrWithSearchView grows the button's
     * width from 0 up to this value.
     */
    private var qrWidth: Int = 0
    /**
     * Set when the search screen is opened and cleared by resetSearchState on the next onResume.
     */
    private var isSearchActive: Boolean = false

    init {
        // Created in the initializer so the presenter exists before any lifecycle or click
        // callback reaches it.
        presenter = SearchMenuPresenter(this)
    }

    override fun refreshMenu() {
        recyclerView?.post { menuAdapter?.notifyDataSetChanged() }
    }

    /**
     * Expands the app bar with animation and jumps the list to its first row; the request is
     * always reported as handled.
     */
    override fun scrollToTop(): Boolean {
        view?.findView<AppBarLayout>(R.id.appbar)?.setExpanded(true, true)
        recyclerView?.scrollToPosition(0)
        return true
    }

    /**
     * The contract's item calls are forwarded to SearchMenuAdapter's block operations, with the
     * block position passed through unchanged.
     */
    override fun insertItems(blockPosition: Int, items: List<RecyclerItem>) {
        menuAdapter.setBlockItems(blockPosition, items)
    }

    override fun updateItems(blockPosition: Int, items: List<RecyclerItem>) {
        menuAdapter.addBlockItems(blockPosition, items)
    }

    override fun removeItemAt(position: Int) {
        menuAdapter.collapseBlock(position)
    }

    override fun setItems(items: List<RecyclerItem>) {
        menuAdapter.expandMainBlock(items)
    }

    override fun isItemEnabled(position: Int) =
            menuAdapter.hasItemsInBlock(position)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_search_menu, container, false)
        searchView = rootView.findView(R.id.menu_search_view, onClick = {
            showSearch(isNeedFocus = false)
        })

        searchQr = rootView.findView(R.id.menu_search_qr)
        // The text field cannot take focus or raise a keyboard, so a tap only opens the separate
        // search screen; a tap on the mask opens it with focus prepared.
        searchView.findView<AppCompatEditText>(R.id.search_line_view).let {
            it.isFocusable = false
            it.isFocusableInTouchMode = false
            it.inputType = InputType.TYPE_NULL
            it.setOnClickListener {
                showSearch(isNeedFocus = false)
            }
        }
        searchView.findView<View>(R.id.search_mask).let {
            it.isFocusable = false
            it.isFocusableInTouchMode = false
            it.setOnClickListener {
                showSearch(isNeedFocus = true)
            }
        }


        // The bar starts inactive with only its own end margin, which is the same resting state
        // the return animation ends in.
        searchView.updateMargins(marginEnd = searchView.selfMargin)
        searchView.setSearchActive(false)

        rootView.findView<View>(R.id.menu_search_qr, onClick = {
            CameraBuilder("discover", "discover").apply {
                qrMode()
                launch(context!!)
            }
        })

        menuAdapter = SearchMenuAdapter((this::onMenuItemClicked))
        recyclerView = rootView.findView<RecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = menuAdapter
            addItemDecoration(
                MilkshakeDecoration().also {
                    it.setProvider(menuAdapter)
                }
            )
        }

        // The adapter stays registered with MenuUtils until onDestroyView clears the listener.
        MenuUtils.setMenuListener(menuAdapter)

        // The QR button's width is remembered to animate it back in later
        searchQr.let {
            it.onMeasured { view ->
                qrWidth = view.measuredWidth
            }
        }

        return rootView
    }

    override fun onDestroyView() {
        recyclerView = null
        MenuUtils.setMenuListener(null)

        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        KeyboardUtils.resetSoftInput(requireActivity().window)
        AppUseTime.instance.stopTracking(AppUseTime.Section.atlas, this)
    }

    override fun onResume() {
        super.onResume()
        KeyboardUtils.setupSoftInput(requireActivity().window)

        // Rebinds every row on each resume, then reverts the search bar if the fragment is
        // returning from the search screen.
        menuAdapter.notifyDataSetChanged()
        AppUseTime.instance.startTracking(AppUseTime.Section.atlas, this)
        resetSearchState()
    }

    private fun resetSearchState() {
        if (isSearchActive) {
            searchView.animateSearchActive(false)
            shiftQrWithSearchView(searchQr)
            isSearchActive = false
        }
    }

    // Animates the QR button back in together with the search view's margin
    private fun shiftQrWithSearchView(view: View) {
        val widthAnimator: ValueAnimator = ValueAnimator.ofInt(0, qrWidth).apply {
            val params = view.layoutParams as LinearLayout.LayoutParams
            addUpdateListener(WidthUpdateListener(params, view))
            duration = 200L
            interpolator = AccelerateDecelerateInterpolator()
        }.also { it.addEndAction { view.show() } }

        with(searchView) {
            // The end margin runs from sideMargin minus selfMargin to selfMargin in step with the
            // QR width; with sideMargin 64 and selfMargin 16 it goes from 48 to 16 over 200 ms.
            val curMargin = sideMargin - selfMargin
            val finalMargin = selfMargin
            val marginAnimator = ValueAnimator.ofInt(curMargin, finalMargin).apply {
                addUpdateListener { updateMargins(marginEnd = it.animatedValue as Int) }
                duration = 200L
                interpolator = AccelerateDecelerateInterpolator()
            }


            // Fades the QR button in over 80 ms, so it is fully opaque while width and margin are
            // still moving; show() runs only when the width animation ends.
            val alphaAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener(AlphaUpdateListener(view))
                duration = 80L
                interpolator = AccelerateDecelerateInterpolator()
            }
            AnimatorSet().apply {
                playTogether(alphaAnimator, widthAnimator, marginAnimator)
                start()
            }
        }
    }

    private fun showSearch(isNeedFocus: Boolean = false) {
        searchView.setSearchActive(true)
        isSearchActive = true
        val searchNavigator = DiscoverSearchFragment.DiscoverSearchNavigator()
        if (isNeedFocus) {
            searchNavigator.prepareFocus()
        }
        // Opening requires an attached activity; without one an exception is thrown instead of
        // navigating.
        searchNavigator.open(activity ?: throw NullPointerException())
    }

    private fun onMenuItemClicked(itemId: Int) {
        presenter?.onMenuItemClick(itemId)
    }

    companion object {
        internal fun calculateColumnCount(targetWidth: Int): Int {
            // Subtracts three fixed dp amounts and divides by a 48 dp column using integer
            // division; if dp returned its argument, a width of 360 gives (360 - 165) / 48 = 4.
            return (targetWidth - Screen.dp(56) - Screen.dp(48) - Screen.dp(61)) / Screen.dp(48)
        }

        fun getAvailableMenuItemsCount(): Int {
            // MenuUtils counts items using the column mapper, and abs keeps the returned count
            // non-negative.
            return abs(MenuUtils.countItems(AvailableCountMapper))
        }
    }
}
