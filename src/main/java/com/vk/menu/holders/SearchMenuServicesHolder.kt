/*
 * Shows a horizontal strip of mini-app entries inside a search menu row and opens the app that is
 * tapped. The holder's itemView is itself a RecyclerView. onBind hands the item's VkAppsList to a
 * single AppsAdapter and refreshes it. The adapter lists the main apps first and then the extra
 * "more" apps, and ServicesDecoration adds a gap and a thin vertical bar after the last main app.
 * A tap opens the app through AppsHelper, ties the returned disposable to the hosting VKActivity
 * when there is one, and sends an analytics event.
 */
package com.vk.menu.holders

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.RoundingParams
import com.vk.common.holders.BaseItemHolder
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.core.util.toActivity
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.common.data.VkAppsList
import com.vk.extensions.disposeWith
import com.vk.extensions.findView
import com.vk.extensions.setClickListener
import com.vk.imageloader.view.VKImageView
import com.vk.medianative.R
import com.vk.menu.g.SearchMenuServicesItem
import com.vk.webapp.helpers.AppsHelper
import com.vtosters.lite.VKActivity
import com.vtosters.lite.data.Analytics
import com.vtosters.lite.ui.holder.RecyclerHolder
import android.widget.TextView

class SearchMenuServicesHolder(view: View) : BaseItemHolder<SearchMenuServicesItem>(view) {
    companion object {
        /**
         * These sizes are converted from dp once, when the class loads. The bar runs from 8 to 9
         * dp right of the item and from 16 to 48 dp below its top, so it is 1 dp wide and 32 dp
         * tall.
         */
        private val STROKE_RADIUS = Screen.dp(1).toFloat()
        private val INDICATOR_START = Screen.dp(8)
        private val DECOR_WIDTH = Screen.dp(9)
        private val DECOR_INSET = Screen.dp(17)
        private val INDICATOR_TOP = Screen.dp(16)
        private val INDICATOR_HEIGHT = Screen.dp(32)
        private val CORNER_RADIUS = Screen.dp(14)
    }

    /**
     * One adapter lives as long as the holder, and rebinding swaps its list instead of creating a
     * new adapter.
     */
    private val adapter = AppsAdapter()

    /**
     * The layout's root view must be a RecyclerView, or the cast below throws when the holder is
     * created.
     */
    init {
        (itemView as RecyclerView).apply {
            overScrollMode = View.OVER_SCROLL_NEVER
            // Fixed size tells RecyclerView that changes to the content do not resize the strip
            // itself.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@SearchMenuServicesHolder.adapter
            addItemDecoration(ServicesDecoration())
        }
    }

    override fun onBind(item: SearchMenuServicesItem) {
        // The whole list object is replaced and no diff is computed, so every item is refreshed.
        adapter.list = item.list;
        adapter.notifyDataSetChanged()
    }

    // Draws a separator after the last app of the main list when more apps follow
    class ServicesDecoration : RecyclerView.ItemDecoration() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = VKThemeHelper.resolveColor(R.attr.separator_alternate)
        }
        private val highlightRect = RectF()
        /**
         * A value of -1 means there is no bar to draw. getItemOffsets writes the index of the last
         * main app here and onDraw reads it, so offsets must be computed before drawing, as
         * RecyclerView's layout pass before draw provides.
         */
        private var highlightPosition = -1

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val adapter = parent.adapter as AppsAdapter
            // A gap is added only when extra apps exist. For example, with 5 main apps the last
            // main index is 4, so the view at adapter position 4 gets 17 dp of extra right margin
            // to hold the bar.
            if (!adapter.list.more.isEmpty()) {
                val lastPosition = parent.getChildAdapterPosition(view)
                highlightPosition = adapter.list.apps.lastIndex
                if (lastPosition == highlightPosition) {
                    outRect.right += DECOR_INSET
                }
            }
        }

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(canvas, parent, state)
            if (highlightPosition >= 0) {
                // When that position is scrolled off screen there is no holder for it, and nothing
                // is drawn.
                val view = parent.findViewHolderForAdapterPosition(highlightPosition)?.itemView
                if (view != null) {
                    highlightRect.set(
                            (view.right + INDICATOR_START).toFloat(),
                            (view.top + INDICATOR_TOP).toFloat(),
                            (view.right + DECOR_WIDTH).toFloat(),
                            (view.top + INDICATOR_TOP + INDICATOR_HEIGHT).toFloat()
                    )
                    // A corner radius of 1 dp on a rectangle 1 dp wide gives the bar rounded ends.
                    canvas.drawRoundRect(highlightRect, STROKE_RADIUS, STROKE_RADIUS, paint)
                }
            }
        }
    }

    inner class AppsAdapter(var list: VkAppsList = VkAppsList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            // All entries share one view type, and onCreateViewHolder maps that type to
            // AppViewHolder.
            return 0
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
        }

        override fun getItemCount(): Int {
            // The count comes from the list's totalCount, which has to cover both the main and the
            // more apps for the indexing in onBindViewHolder to stay in range.
            return list.totalCount
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Positions below apps.size read the main list. The rest index into more.apps after
            // subtracting that size, so with 5 main apps, position 7 shows more.apps[2].
            if (position in 0 until list.apps.size) {
                (holder as AppViewHolder).bind(list.apps[position])
            } else {
                (holder as AppViewHolder).bind(list.more.apps[position - list.apps.size])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
            return when (viewType) {
                0 -> AppViewHolder(parent)
                else -> throw RuntimeException("Unknown type")
            }
        }

        inner class AppViewHolder(parent: ViewGroup) :
                RecyclerHolder<ApiApplication>(2131559199, parent),
                View.OnClickListener {

            /**
             * This width in pixels picks the closest image size from the app's icon set.
             */
            private val iconWidth = itemView.resources.getDimensionPixelSize(2131165486)
            private val icon: VKImageView = itemView.findView(R.id.icon) as VKImageView
            private val title: TextView = itemView.findView(R.id.title) as TextView

            init {
                itemView.setClickListener(this)
                // Icons get rounded corners of 14 dp through the image hierarchy's rounding
                // params.
                icon.hierarchy.setRoundingParams(RoundingParams.fromCornersRadius(CORNER_RADIUS.toFloat()))
            }

            override fun onBind(app: ApiApplication) {
                icon.load(app.icon.getImageByWidth(iconWidth).url)
                title.text = app.title
            }

            override fun onClick(v: View) {
                // The context comes from the outer holder. A tap before any bind leaves item null
                // and does nothing.
                val context = this@SearchMenuServicesHolder.context
                val item = item ?: return
                val disposable = AppsHelper.openApp(context, item)
                // The open-app disposable is disposed with the activity only inside a VKActivity;
                // in any other context it is left to run on its own.
                val activity = context.toActivity() as? VKActivity
                if (activity != null) {
                    disposable.disposeWith(activity)
                }
                // The event records the app id and its track code under a fixed action and source.
                val event = Analytics.event("vk_apps_action")
                event.put("action", "open_app")
                event.put("source", "apps_catalog")
                event.put("app_id", item.id)
                event.put("track_code", item.trackCode)
                event.send()
            }
        }
    }
}
