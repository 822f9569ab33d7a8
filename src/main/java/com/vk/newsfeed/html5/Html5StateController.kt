/*
 * Tracks weakly held HTML5 block holders. After each bind, resume, or scroll of the autoplay
 * provider's list, it attaches the blocks whose views are attached and partly visible, and
 * detaches the rest, or all of them once the activity is finishing. Attached blocks play while the
 * resumed flag is set and are paused otherwise; onPause clears the flag and pauses every block.
 * onDestroyView recycles and forgets the holders, and onDestroy destroys the pool's pages.
 */
package com.vk.newsfeed.html5

import android.app.Activity
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.vk.dto.newsfeed.entries.Html5Entry
import com.vk.libvideo.autoplay.AutoPlayProvider
import com.vk.newsfeed.holders.Html5Holder
import java.lang.ref.WeakReference

/**
 * The list's HTML5 blocks ([Html5Holder]s): a block shows its page (from [pool]) while it is on
 * screen and gives it back when it leaves; the pages pause with the screen and stop with it.
 */
class Html5StateController(private val activity: Activity, private val provider: AutoPlayProvider, private val pool: Html5ViewPool) :
    RecyclerView.OnScrollListener() {

    private val holders = ArrayList<WeakReference<Html5Holder>>()
    private val rect = Rect()
    private var resumed = true

    fun addHolder(ref: WeakReference<Html5Holder>) {
        // Drops cleared references and any earlier entry for the same holder, so a rebound holder
        // is listed only once.
        holders.removeAll { it.get() == null || it.get() === ref.get() }
        holders.add(ref)
    }

    fun bind(holder: Html5Holder, entry: Html5Entry) {
        pool.prepare(entry)
        update()
    }

    /** Shows the pages of the blocks on screen, and takes the others'. */
    fun update() {
        holders.removeAll { it.get() == null }
        for (ref in holders) {
            val holder = ref.get() ?: continue
            // getLocalVisibleRect returns false when none of the view is on screen, so a block
            // counts as visible as soon as any part of it shows.
            val onScreen = holder.itemView.isAttachedToWindow && holder.itemView.getLocalVisibleRect(rect)
            if (onScreen && !activity.isFinishing) {
                holder.onAttach()
                if (resumed) holder.onResume() else holder.onPause()
            } else {
                holder.onDetach()
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (recyclerView === provider.getRecyclerView()) update()
    }

    fun stopAll() {
        holders.forEach { it.get()?.onPause() }
    }

    fun onPause() {
        resumed = false
        stopAll()
    }

    fun onResume() {
        resumed = true
        update()
    }

    fun onDestroyView() {
        holders.forEach { it.get()?.recycle() }
        holders.clear()
    }

    fun onDestroy() {
        pool.clear()
    }
}
