/*
 * Hosts the stats list together with a progress bar and an error panel with a reload button, all
 * inflated from one layout. The view implements StatContract: a presenter must be set through
 * setPresenter before reload clicks or getPresenter calls, and the presenter then drives the show
 * and hide methods, which switch which of the progress bar and error panel is visible.
 * setupAdapter attaches the list adapter.
 */
package com.vk.libvideo.live.views.stat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.libvideo.R

class StatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), StatContract {

    var recycler: RecyclerView
    var progress: ProgressBar
    var errorHolder: ViewGroup
    var reload: Button

    var lienarManager: LinearLayoutManager

    /**
     * Stays null until setPresenter runs; getPresenter throws while it is null.
     */
    var viewersPresenter: StatPresenterContract? = null

    override fun getPresenter(): StatPresenterContract = viewersPresenter!!

    override fun setPresenter(_presenter: StatPresenterContract) {
        viewersPresenter = _presenter
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.live_stat_view, this, true)
        recycler = findViewById(R.id.live_viewers_recycler)
        progress = findViewById(R.id.live_viewers_progress)
        errorHolder = findViewById(R.id.live_viewers_error_holder)
        reload = findViewById(R.id.live_viewers_reload)
        // Retrying asks the presenter to load again and assumes a presenter is already set.
        reload.setOnClickListener {
            getPresenter().loadData()
        }
        lienarManager = LinearLayoutManager(context)
        recycler.layoutManager = lienarManager
        // For example, a 1920px-tall screen gives a 960px minimum height, so the list keeps its
        // size while it is empty.
        recycler.minimumHeight = Screen.height() / 2
    }

    fun onStart() {
    }

    fun onStop() {
    }

    fun onDestroy() {
    }

    override fun clearContent() {
        // The presenter is destroyed, but the reference is left in place.
        viewersPresenter?.destroy()
    }

    /**
     * Goes through showLoading, so the error panel is hidden as well.
     */
    override fun showProgress() = showLoading()

    override fun hideProgress() {
        // The error panel's visibility is left as it was.
        progress.visibility = View.GONE
    }

    override fun showError() {
        errorHolder.visibility = View.VISIBLE
        progress.visibility = View.GONE
    }

    override fun showLoading() {
        errorHolder.visibility = View.GONE
        progress.visibility = View.VISIBLE
    }

    /**
     * Only the two overlays are hidden; the recycler's visibility is never changed here.
     */
    override fun showStats() {
        errorHolder.visibility = View.GONE
        progress.visibility = View.GONE
    }

    override fun setupAdapter(adapter: StatAdapter) {
        recycler.adapter = adapter
        recycler.adapter?.notifyDataSetChanged()
    }
}
