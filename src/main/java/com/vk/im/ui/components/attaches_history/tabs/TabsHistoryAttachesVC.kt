/*
 * Builds the tabbed attachments screen. It inflates the layout, sets up the toolbar, and connects
 * a ViewPager and a tab layout. The pager's adapter shows one child component per page and asks
 * that component to create or destroy its own view. The three view fields stay null until
 * createView runs. After that they point at the views of the latest inflation.
 */
package com.vk.im.ui.components.attaches_history.tabs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.vk.core.ui.tracking.screens.listeners.UiTrackingTabLayoutListener
import com.vk.core.view.VKTabLayout
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.HistoryAttachesComponent
import com.vk.stat.scheme.SchemeStat

class TabsHistoryAttachesVC(private val attachesComponents: List<HistoryAttachesComponent>, private val callback: VcCallback) {
    private var toolbar: Toolbar? = null
    private var viewPager: ViewPager? = null
    private var tabLayout: VKTabLayout? = null

    fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        val view = inflater.inflate(R.layout.vkim_history_attaches_view_pager, parent, false)
        toolbar = view.findViewById<Toolbar>(R.id.toolbar).apply {
            title = inflater.context.getString(R.string.vkim_dialog_attaches_title)
            // The navigation button reports through callback.onTabsUpdated(); this class has no
            // other way to talk to its owner.
            setNavigationOnClickListener { callback.onTabsUpdated() }
            setNavigationContentDescription(R.string.accessibility_back)
        }
        viewPager = view.findViewById<ViewPager>(R.id.vkim_viewpager).apply {
            adapter = PagesAdapter()
            // Setting the limit to the page count keeps every page alive once it has been created.
            // For example, with 5 pages and a limit of 5, any tab is at most 4 pages from the
            // current one. Swiping between tabs therefore never calls destroyItem, and each child
            // keeps its loaded view.
            offscreenPageLimit = attachesComponents.size
        }
        tabLayout = view.findViewById<VKTabLayout>(R.id.vkim_tab_layout).apply {
            // The screens are listed in the same order as the media types in
            // TabsHistoryAttachesComponent: photo, video, audio, docs, links.
            addOnTabSelectedListener(UiTrackingTabLayoutListener().apply {
                setNavigationScreens(
                    listOf(
                        SchemeStat.EventScreen.IM_ATTACHES_PHOTO,
                        SchemeStat.EventScreen.IM_ATTACHES_VIDEO,
                        SchemeStat.EventScreen.IM_ATTACHES_AUDIO,
                        SchemeStat.EventScreen.IM_ATTACHES_DOCS,
                        SchemeStat.EventScreen.IM_ATTACHES_LINKS
                    )
                )
            })
            setupWithViewPager(viewPager)
        }
        return view
    }

    private inner class PagesAdapter : PagerAdapter() {
        override fun getPageTitle(position: Int): CharSequence? {
            return attachesComponents[position].getTitle()
        }

        override fun getCount(): Int {
            return attachesComponents.size
        }

        /**
         * instantiateItem returns the page view itself as the page key, so checking identity is
         * enough.
         */
        override fun isViewFromObject(view: View, other: Any): Boolean {
            return view == other
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The child builds its view with the pager as the container. The view is added by hand
            // because PagerAdapter does not add it.
            val view = attachesComponents[position].createView(container, null)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, other: Any) {
            // The component's current view is removed, not the other key. If the component has no
            // view, removal is skipped, but destroyView is still called.
            val view = attachesComponents[position].getView()
            if (view != null) {
                container.removeView(view)
            }

            attachesComponents[position].destroyView()
        }
    }
}
