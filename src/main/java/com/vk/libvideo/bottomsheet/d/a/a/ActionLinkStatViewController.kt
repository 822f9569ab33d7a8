/*
 * Shows click and view statistics for a video's action button in an inflated details layout.
 * createView must run first: it caches the text fields and leaves only the progress child visible.
 * loadStats then requests the stats and either fills in the counts and hides only the progress
 * child, or shows only the description with an error text. dispose cancels a pending request.
 */
package com.vk.libvideo.bottomsheet.d.a.a

import com.vk.libvideo.R

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import com.vk.api.video.VideoGetActionButtonStats
import com.vk.dto.common.VideoFile
import com.vk.extensions.setVisible
import io.reactivex.disposables.Disposable
import java.text.NumberFormat
import java.util.Locale

/**
 * View controller for stat details view for link attached to video
 */
class ActionLinkStatViewController {
    /**
     * The US percent format multiplies by 100 and appends a percent sign, so a ratio of 0.25f is
     * shown as 25%.
     */
    private val percentFormat: NumberFormat = NumberFormat.getPercentInstance(Locale.US)
    /**
     * Holds the subscription from the latest loadStats call so that dispose can cancel it.
     */
    private var disposable: Disposable? = null

    private var containerGroup: ViewGroup? = null

    private var viewCountValue: TextView? = null
    private var clicksCountValue: TextView? = null
    private var clicksRatioCountValue: TextView? = null
    private var descriptionView: TextView? = null

    fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val convertView =
            inflater.inflate(R.layout.video_action_link_stat_details_view, container, false)
        viewCountValue = convertView.findViewById(R.id.view_count_value)
        clicksCountValue = convertView.findViewById(R.id.clicks_count_value)
        clicksRatioCountValue = convertView.findViewById(R.id.clicks_ratio_count_value)
        descriptionView = convertView.findViewById(R.id.description)
        // This is null when the layout root is not a ViewGroup. In that case every progress and
        // error visibility switch is skipped.
        containerGroup = (convertView as? ViewGroup)
        containerGroup?.apply { showChild(this, R.id.progress) }
        return convertView
    }

    fun dispose() {
        disposable?.dispose()
    }

    fun loadStats(file: VideoFile) {
        disposable = VideoGetActionButtonStats(file.ownerId, file.videoId)
            .toUiObservable()
            .subscribe({
                // Only the first stats entry is shown; an empty list shows every count as zero.
                val stats = it.firstOrNull()
                if (stats == null) {
                    resetCounts()
                } else {
                    setStats(stats.clicks, stats.views, stats.clicksRatio)
                }

            }, {
                showError()
            })
    }

    private fun resetCounts() {
        // Zero values still hide the progress child, so an empty result looks the same as real
        // zeros.
        setStats(0, 0, 0f)
    }

    private fun setStats(clicksCount: Int, viewCount: Int, clicksRatio: Float) {
        clicksCountValue?.text = clicksCount.toString()
        viewCountValue?.text = viewCount.toString()
        clicksRatioCountValue?.text = percentFormat.format(clicksRatio)
        // hideChild makes every other child visible, including the description.
        containerGroup?.apply { hideChild(this, R.id.progress) }
    }

    private fun showError() {
        descriptionView?.apply {
            // Passing the description's own id hides every other child, including the progress
            // child and the count views.
            containerGroup?.let { showChild(it, id) }
            setText(R.string.error)
        }
    }

    private fun hideChild(container: ViewGroup, @IdRes hiddenChild: Int) {
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            // Every child is made visible except the one whose id matches.
            child.setVisible(hiddenChild != child.id)
        }
    }

    private fun showChild(container: ViewGroup, @IdRes visibleChild: Int) {
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            // Only the child whose id matches stays visible.
            child.setVisible(visibleChild == child.id)
        }
    }
}
