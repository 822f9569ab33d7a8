/*
 * Drives a horizontal bar of suggested stickers that is inflated from a ViewStub on first use.
 * show fills the adapter from the dictionary entry for a localized search string and fades the bar
 * in only when stickers were found; hide fades it out. The visible flag makes repeated calls do
 * nothing, and the last fade animator is kept so cancelAnimation can stop it. Taps become
 * AttachSticker objects for onStickerClick, and long presses open a preview window over the
 * adapter's list.
 */
package com.vk.im.ui.components.stickers

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.ViewStub
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.fadeIn
import com.vk.core.extensions.fadeOut
import com.vk.core.util.Screen
import com.vk.dto.stickers.StickerItem
import com.vk.extensions.isInflated
import com.vk.extensions.setVisible
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.ui.R
import com.vk.im.ui.t.StickerConverter
import com.vk.stickers.LongtapRecyclerView
import com.vk.stickers.StickerCheckerImpl
import com.vk.stickers.StickerLongtapWindow
import com.vk.stickers.Stickers

/**
 * Сценарий:
 * 1) Проверяем на стикеры
 * 2) Если находим стикеры, показываем их в баре
 * 3) Если нет стикеров, скрываем бар
 *
 */
class StickerBarVc(
    private val viewStub: ViewStub,
    private val onStickerClick: (AttachSticker) -> Unit
) {
    /**
     * adapter is assigned only in inflateStickers, which show calls before populateSuggestions
     * reads it.
     */
    private lateinit var adapter: StickersAdapter
    private val context: Context = viewStub.context
    private val clickHandler = StickerClickHandler()
    private val longtapWindow = StickerLongtapWindow(context, StickerCheckerImpl())
    private var view: View? = null
    /**
     * visible tracks what show and hide last achieved. It becomes true only after suggestions were
     * found.
     */
    private var visible = false
    private var animator: ViewPropertyAnimator? = null

    init {
        // The layout must be set before the stub inflates, so it is done at construction.
        viewStub.setLayoutResource(R.layout.vkim_stikerbar_container)
    }

    fun cancelAnimation() {
        animator?.cancel()
    }

    fun hide() {
        if (!visible) return

        animator = view?.fadeOut(hideOnEnd = true)

        visible = false
    }

    fun show() {
        if (visible) return

        if (!viewStub.isInflated()) {
            inflateStickers()
        }

        val success = populateSuggestions()
        if (!success) {
            // With no suggestions the view is hidden and visible stays false, so a later show
            // repeats the lookup.
            view?.setVisible(false)
            return
        }

        animator = view?.fadeIn()

        visible = true
    }

    private fun inflateStickers() {
        val content = viewStub.inflate()
        val space = Screen.dp(5)
        val rv = content.findViewById<LongtapRecyclerView>(R.id.stickers_recycler_view)
        adapter = StickersAdapter(clickHandler)
        rv.layoutManager = LinearLayoutManager(content.context, LinearLayoutManager.HORIZONTAL, false)
        rv.adapter = adapter
        // Each item gets 5 dp on its left and right and none vertically, so neighbouring stickers
        // sit 10 dp apart.
        rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.left = space
                outRect.top = 0
                outRect.right = space
                outRect.bottom = 0
            }
        })

        rv.setLongtapListener(object : LongtapRecyclerView.LongtapListener {
            override fun onLongtapStart() {
                // Do nothing
            }

            override fun onLongtapItem(view: View) {
                // A NO_POSITION result is skipped, so the window is never given an invalid index
                // into the adapter's list.
                val pos = rv.getChildAdapterPosition(view)
                if (pos != RecyclerView.NO_POSITION) {
                    longtapWindow.show(adapter.getStickers(), pos)
                }
            }

            override fun onLongtapEnd() {
                longtapWindow.hide()
            }
        })
        view = content
    }

    private fun populateSuggestions(): Boolean {
        val searchString = context.getString(R.string.vkim_hello_suggest)
        val pack = Stickers.instance.findDictionaryItem(searchString) ?: return false
        // Null entries are dropped before the list reaches the adapter. An empty list still
        // replaces the adapter's contents but reports failure.
        val items = pack.stickers.filterNotNull().toList()
        adapter.setStickers(items)
        return items.isNotEmpty()
    }

    private inner class StickerClickHandler : StickersAdapter.StickerClickCallback {
        override fun onStickerSelected(item: StickerItem) {
            // A sticker with no known pack is ignored and no attachment is sent. The fixed token
            // is passed unchanged to the converter.
            val pack = Stickers.instance.findPackForSticker(item.id) ?: return
            val token = "casper_chat_empty"
            val stickerAttach = StickerConverter.toAttachSticker(pack.id, item, token)
            onStickerClick(stickerAttach)
        }
    }
}
