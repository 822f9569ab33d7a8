/*
 * Builds a catalog screen in onCreateView, in this order: the configuration from the arguments,
 * the starting block, then the subclass's view holder. The holder gets entry-point params built
 * around the fragment's events bus. The subclass subscribes to that bus before the holder makes
 * its view and binds. In onDestroyView the subscription is disposed and the holder unbound. The
 * bus lasts as long as the fragment, while the configuration and the holder are rebuilt with each
 * view.
 */
package com.vk.catalog2.core.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.events.CatalogEventsBus
import com.vk.catalog2.core.holders.common.CatalogScrollableViewHolder
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.core.ui.tracking.UiTrackingScreen
import io.reactivex.disposables.Disposable

/**
 * A catalog screen: its configuration comes from the arguments, its root block is shown by the
 * view holder that the subclass makes, and the subclass hears the screen's events bus.
 */
abstract class CatalogFragment : Fragment() {

    private var configuration: CatalogConfiguration? = null
    private var viewHolder: CatalogViewHolder? = null
    private val eventsBus = CatalogEventsBus()
    private var eventsDisposable: Disposable? = null

    abstract fun createConfiguration(bundle: Bundle): CatalogConfiguration

    abstract fun createViewHolder(
        context: Context?,
        block: UIBlock,
        configuration: CatalogConfiguration,
        params: CatalogEntryPointParams
    ): CatalogViewHolder

    open fun subscribeToEvents(eventBus: CatalogEventsBus): Disposable? = null

    /** The block the screen starts with, null for the plain root block. */
    open fun createInitialBlock(bundle: Bundle?): UIBlock? = null

    /** The colour under the status bar while the screen shows; 0 leaves the activity's own. */
    open fun getStatusBarBackgroundColor(): Int = 0

    fun getViewHolder(): CatalogViewHolder? = viewHolder

    /**
     * Call only after onCreateView has run; before that the !! throws NullPointerException.
     */
    fun getCatalogConfiguration(): CatalogConfiguration = configuration!!

    open fun fillTrackingScreen(screen: UiTrackingScreen) {}

    /** True if the screen handled the back press itself. */
    open fun onBackPressed(): Boolean = false

    /**
     * Does nothing if there is no holder yet or the holder cannot scroll.
     */
    open fun scrollToTop() {
        (viewHolder as? CatalogScrollableViewHolder)?.scrollToTop()
    }

    /** Closes the screen. */
    fun finish() {
        // Pops the parent manager's last back-stack entry. That entry is this screen only if it
        // was the last one added to the back stack.
        parentFragmentManager.popBackStack()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A fragment without arguments gets an empty Bundle here, but createInitialBlock below
        // still gets null.
        val config = createConfiguration(arguments ?: Bundle())
        configuration = config
        val block = createInitialBlock(arguments) ?: UIBlock(ROOT_BLOCK_ID)
        val holder = createViewHolder(context, block, config, CatalogEntryPointParams(eventsBus))
        viewHolder = holder
        // A PublishSubject keeps nothing, so subscribing before the holder binds is what lets
        // events posted during binding be heard.
        eventsDisposable = subscribeToEvents(eventsBus)
        val view = holder.createView(inflater, container, savedInstanceState)
        holder.bind(block)
        return view
    }

    override fun onDestroyView() {
        eventsDisposable?.dispose()
        viewHolder?.unbind()
        super.onDestroyView()
    }

    companion object {
        const val ROOT_BLOCK_ID = "root"
    }
}
