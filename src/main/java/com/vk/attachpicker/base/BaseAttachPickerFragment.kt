/*
 * A fragment base for list pickers. onCreateView inflates the layout and attaches the inner
 * adapter. onViewCreated installs the toolbar as the action bar and, when pagination is on, builds
 * a PaginationHelper around loader. loader asks getPage for each offset and appends or replaces
 * items as pages arrive, and the adapter puts an optional map row ahead of them. Subclasses supply
 * the rows and the paging, and deliver a pick through the callback, which passes the intent to
 * finishWithResult with RESULT_OK.
 */
package com.vk.attachpicker.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.base.VkPaginationList
import com.vk.core.fragments.BaseFragment
import com.vk.lists.PaginationHelper
import com.vtosters.lite.R
import com.vtosters.lite.ui.holder.RecyclerHolder
import io.reactivex.Observable

/**
 * The base of the screens that pick an attachment from a list: a toolbar over a list of rows
 * ([createItemHolder]), led by an optional map row ([createMapHolder]), filled page by page from
 * [getPage]. A pick goes back to the screen that opened the picker through [getCallback].
 */
abstract class BaseAttachPickerFragment<T, VH : RecyclerView.ViewHolder> : BaseFragment() {

    /** Takes the picker's result. */
    interface Callback {
        fun onResult(data: Intent)
    }

    /**
     * Kept in a field, so every getCallback caller gets the same object.
     */
    private val callback = object : Callback {
        override fun onResult(data: Intent) = finishWithResult(Activity.RESULT_OK, data)
    }

    /**
     * One selection shared by every row holder this fragment creates.
     */
    private val selection = StreamParcelableSelection<T>()
    /**
     * The loaded items of all pages; a reload empties it first.
     */
    private val items = ArrayList<T>()
    /**
     * These view references are set in onCreateView and nulled in onDestroyView, so the helpers
     * above do nothing while there is no view.
     */
    private var list: RecyclerView? = null
    private var progress: View? = null
    private var toolbar: Toolbar? = null
    private var paginationHelper: PaginationHelper? = null

    abstract fun createItemHolder(group: ViewGroup?, viewType: Int, selection: StreamParcelableSelection<T>): VH

    /** The row shown above the items (a map); none by default. */
    open fun createMapHolder(group: ViewGroup): RecyclerView.ViewHolder? = null

    /** Whether there are pages after the one just loaded. */
    abstract fun canLoadMore(): Boolean

    /** Whether the list is loaded through [getPage]. */
    open fun isPaginationEnabled(): Boolean = false

    /** The page of items from [offset]. */
    abstract fun getPage(offset: Int, helper: PaginationHelper?): Observable<VkPaginationList<T>>

    /** The text searched for; none by default. */
    open fun getSearchText(): String? = null

    fun getCallback(): Callback = callback

    fun getPaginationHelper(): PaginationHelper? = paginationHelper

    fun setToolbarTitle(@StringRes title: Int) {
        toolbar?.setTitle(title)
    }

    fun setListVisible(visible: Boolean) {
        list?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setProgressVisible(visible: Boolean) {
        progress?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.attach_picker_list, container, false)
        toolbar = root.findViewById(R.id.toolbar)
        progress = root.findViewById(R.id.progress)
        list = root.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            // The adapter reads items and the map count live, so a notifyDataSetChanged call is
            // enough to show a new page.
            adapter = Adapter()
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppCompatActivity)?.let {
            // Skipped when the host is not an AppCompatActivity.
            it.setSupportActionBar(toolbar)
            setupActionBar(it)
        }
        toolbar?.setNavigationOnClickListener { finish() }
        // With pagination off, no helper is built and getPaginationHelper stays null.
        if (isPaginationEnabled()) {
            paginationHelper = PaginationHelper.createWithOffset(loader).setPageSize(PAGE_SIZE).build()
        }
    }

    override fun onDestroyView() {
        // The helper is released and nulled together with the views, so a recreated view gets a
        // fresh helper in onViewCreated.
        paginationHelper?.unbind()
        paginationHelper = null
        list = null
        progress = null
        toolbar = null
        super.onDestroyView()
    }

    private val loader = object : PaginationHelper.PageLoader<VkPaginationList<T>> {
        // Each further page starts at the offset the helper passes.
        override fun loadNext(offset: Int, helper: PaginationHelper) = getPage(offset, helper)

        // A reload, pull-to-refresh or not, always starts at offset 0.
        override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean) = getPage(0, helper)

        override fun onNewData(observable: Observable<VkPaginationList<T>>, isReload: Boolean, helper: PaginationHelper) {
            // The spinner shows only for a reload, not while a further page loads.
            setProgressVisible(isReload)
            // The subscription is tied to the fragment's destruction through disposeOnDestroy.
            disposeOnDestroy(observable.subscribe({ page ->
                if (isReload) items.clear()
                items.addAll(page.items)
                // canLoadMore is asked after the new page is in items, so a subclass can decide
                // from the page just loaded.
                helper.setCanLoadMore(canLoadMore())
                setProgressVisible(false)
                list?.adapter?.notifyDataSetChanged()
            }, {
                // On error the spinner hides and the items stay as they were.
                setProgressVisible(false)
            }))
        }
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Created once, on first need, and then reused for the map row.
         */
        private var mapHolder: RecyclerView.ViewHolder? = null

        private fun hasMap(parent: ViewGroup?): Boolean {
            // With no parent yet (the list is still null), no holder is made and the map counts as
            // absent. Creation is tried again on the next call.
            if (mapHolder == null && parent != null) mapHolder = createMapHolder(parent)
            return mapHolder != null
        }

        /**
         * 1 with a map row, else 0. With a map and 30 items, the adapter shows 31 rows, and the
         * items sit at positions 1 to 30.
         */
        private val mapCount get() = if (hasMap(list)) 1 else 0

        override fun getItemCount() = items.size + mapCount

        override fun getItemViewType(position: Int) = if (position < mapCount) TYPE_MAP else TYPE_ITEM

        /**
         * The map type returns the cached holder. That type is only reported once hasMap has made
         * the holder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == TYPE_MAP) mapHolder!! else createItemHolder(parent, viewType, selection)

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The map row is not bound. An item row is bound with its index shifted by the map
            // count, and holders that are not RecyclerHolder are left unbound.
            if (position >= mapCount) (holder as? RecyclerHolder<T>)?.bind(items[position - mapCount])
        }
    }

    companion object {
        private const val TYPE_MAP = 1
        private const val TYPE_ITEM = 0
        /**
         * The page size handed to the pagination helper.
         */
        private const val PAGE_SIZE = 30

        /** The picker's action bar: a back arrow that leaves the picker. */
        @JvmStatic
        fun setupActionBar(activity: AppCompatActivity) {
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }
}
