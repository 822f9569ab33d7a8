/*
 * Shows a paged list of custom images in a pull-to-refresh list with a back button, and opens an
 * image's url when it is tapped. The images come from a MusicCustomImagesModel, which this view
 * listens to only while attached. The model's onLoaded, onNextPageLoaded and onError callbacks
 * fill the adapters and switch a ViewAnimator between the progress, error and list views.
 * Scrolling near the end asks the model for the next page, pulling down refreshes it, and the
 * error view's retry reloads the first page. The load-more footer is a second adapter placed after
 * the images and is shown only while the model reports another page.
 */
package com.vk.music.artists.list

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.common.links.LinkProcessor
import com.vk.core.fragments.FragmentImpl
import com.vk.core.ui.TabletUiHelper
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.dto.music.CustomImage
import com.vk.extensions.setTintAttr
import com.vk.lists.MergedAdapter
import com.vk.music.m.k.MusicCustomImageAdapter
import com.vk.music.view.LastReachedScrollListener
import com.vk.music.view.v.ViewAdapter
import com.vtosters.lite.ui.MusicErrorViewHelper

@SuppressLint("ViewConstructor")
class MusicCustomImagesContainer(
    fragmentImpl: FragmentImpl,
    private val model: MusicCustomImagesModel,
    private val isCustomMode: Boolean,
    title: String
) : CoordinatorLayout(fragmentImpl.context!!) {

    private val uiListener = ContainerListener()
    private val modelListener = object : MusicCustomImagesModel.Listener {
        override fun onLoaded(model: MusicCustomImagesModel) {
            // The footer row is toggled before the items are set, so the list ends with a
            // load-more row only while a next page exists.
            extraAdapter.setVisible(model.hasNextPage())
            imageAdapter.setItems(model.getItems())
            // Switches from progress to the list, or decides what to show if the first page came
            // back empty.
            updateContentState()
        }

        override fun onNextPageLoaded(model: MusicCustomImagesModel, data: List<CustomImage>) {
            extraAdapter.setVisible(model.hasNextPage())
            // Only the new page is appended here; the animator's child is left as it is.
            imageAdapter.addItems(data.toMutableList())
        }

        override fun onError(model: MusicCustomImagesModel, throwable: VKApiExecutionException) {
            if (refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = false
            }
            // An error while items are already shown leaves them on screen; only an empty list is
            // replaced by the error view.
            if (model.getItems().isEmpty()) {
                contentAnimator.displayedChild = contentAnimator.indexOfChild(errorView.getView())
                errorView.showError(throwable)
            }
        }

    }

    /**
     * Tapping an image hands its url to LinkProcessor with this view's context.
     */
    private inner class ImageClickAction() : (View, CustomImage) -> Unit {
        override fun invoke(view: View, item: CustomImage) {
            LinkProcessor.openLink(context, item.url)
        }

    }

    private val fragment: FragmentImpl
    private val imageAdapter: MusicCustomImageAdapter
    private val extraAdapter: ViewAdapter
    private val tabletUiHelper: TabletUiHelper

    private val contentAnimator: ViewAnimator
    private val refreshLayout: SwipeRefreshLayout
    private val errorView: MusicErrorViewHelper

    private val progressView: View

    init {
        fragment = fragmentImpl
        val layoutInflater = LayoutInflater.from(context)

        layoutInflater.inflate(R.layout.music_custom_images_layout, this)
        extraAdapter = ViewAdapter(layoutInflater, R.layout.u_load_more, 1)
        imageAdapter = MusicCustomImageAdapter(isCustomMode, ImageClickAction())
        // Images come first and the load-more footer after them, in one adapter.
        val mergedAdapter = MergedAdapter.of(imageAdapter, extraAdapter)

        val recyclerView: RecyclerView = findViewById(R.id.recycler)
        val layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mergedAdapter
        // As the user scrolls toward the end, uiListener.onLastReached is called, and it asks the
        // model for the next page.
        val lastReachedScrollListener = LastReachedScrollListener(layoutManager, 12)
        lastReachedScrollListener.setListener(uiListener)
        recyclerView.addOnScrollListener(lastReachedScrollListener)

        contentAnimator = findViewById(R.id.content_animator)
        refreshLayout = findViewById(R.id.refresh)
        refreshLayout.setColorSchemeResources(R.color.accent)
        refreshLayout.setOnRefreshListener(uiListener)
        // Retry restarts from the first page, not from the failed page's cursor.
        errorView = com.vtosters.lite.ui.MusicErrorViewHelper.ErrorViewBuilder(findViewById(R.id.error)).build()
        errorView.setOnRetryClickListener { reloadModel() }
        progressView = findViewById(R.id.progress)
        findViewById<TextView>(R.id.toolbar_title).text = title
        findViewById<ImageView>(R.id.toolbar_right_icon).also {
            if (MilkshakeHelper.isEnabled()) {
                it.setTintAttr(R.attr.music_whitePrimary)
            }
            // The right toolbar icon is tinted but is always hidden on this screen.
            it.visibility = View.GONE
        }
        findViewById<ImageView>(R.id.back_btn).also {
            it.setOnClickListener(uiListener)
            if (MilkshakeHelper.isEnabled()) {
                it.setTintAttr(R.attr.music_whitePrimary)
            }
        }
        findViewById<View>(R.id.back_btn).contentDescription = context.getString(R.string.accessibility_back)
        // Recalculated on each configuration change in onConfigurationChanged.
        tabletUiHelper = TabletUiHelper(recyclerView)
    }


    /**
     * Picks the animator's child from the model's state. An empty list with a cursor shows the
     * error view and starts no request. An empty list with no cursor shows progress and loads the
     * first page. If items are present, the list is shown and any refresh spinner is stopped. This
     * runs on attach and after each onLoaded.
     */
    private fun updateContentState() {
        if (model.getItems().isEmpty()) {
            if (model.getNextFrom() != null) {
                contentAnimator.displayedChild = contentAnimator.indexOfChild(errorView.getView())
            } else {
                contentAnimator.displayedChild = contentAnimator.indexOfChild(progressView)
                model.loadFirstPage()
            }
        } else {
            contentAnimator.displayedChild = contentAnimator.indexOfChild(refreshLayout)
            if (refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = false
            }
        }

    }

    /**
     * The result arrives through modelListener. If a request is already running, the model drops
     * this call, and progress stays on screen until that running request answers.
     */
    private fun reloadModel() {
        model.loadFirstPage()
        contentAnimator.displayedChild = contentAnimator.indexOfChild(progressView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is registered before updateContentState, which may start the first load, so
        // that load's result reaches this view.
        model.addObserver(modelListener)
        updateContentState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        tabletUiHelper.update()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After this call, model callbacks no longer reach this container's views.
        model.removeObserver(modelListener)
    }

    // Handles the back button, loading more at the end of the list and pull-to-refresh.
    private inner class ContainerListener : View.OnClickListener, LastReachedScrollListener.Listener,
        SwipeRefreshLayout.OnRefreshListener {

        override fun onLastReached() {
            // Paging stops once the cursor is null or empty, and repeated calls while a page is
            // loading are dropped by the model.
            if (model.hasNextPage()) {
                model.loadNextPage()
            }
        }

        override fun onClick(v: View?) {
            v ?: return
            when (v.id) {
                // Only the back button uses this listener.
                R.id.back_btn -> fragment.finish()
            }
        }

        override fun onRefresh() {
            // The spinner is stopped later, in updateContentState after onLoaded or in onError.
            model.refresh()
        }
    }
}
