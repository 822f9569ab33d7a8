/*
 * Feeds a ViewPager with poster background pages that seem endless: the page count is the list
 * size times BIG_NUMBER, and each position maps back to a background by modulo. Each page is a
 * FrameLayout holding a PosterBackgroundView and a caption label at the bottom end, tagged with
 * its background. Only the caption on the default background's page is kept, through a weak
 * reference, so a later bindOwner can update its text. Tapping a caption opens the owner's profile
 * when an ownerId is set.
 */
package com.vk.newsfeed.posting.viewpresenter.poster

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.vk.core.ui.Font
import com.vk.core.util.Screen
import com.vk.extensions.setVisible
import com.vk.newsfeed.posting.PostingInteractor
import com.vk.newsfeed.posting.dto.PosterBackground
import com.vk.newsfeed.views.poster.PosterBackgroundView
import com.vk.profile.ui.BaseProfileFragment
import com.vtosters.lite.R
import java.lang.ref.WeakReference

class PosterBackgroundPagerAdapter : PagerAdapter(), View.OnClickListener {
    private var caption = ""

    private var captionViewRef: WeakReference<TextView?> = WeakReference(null)

    private val captionView: TextView?
        get() = captionViewRef.get()

    /**
     * Hides the label when the text is empty and stores the text, so a page created later can
     * apply it.
     */
    private fun setCaption(text: String) {
        captionView?.setVisible(text.isNotEmpty())
        captionView?.text = text
        caption = text
    }

    private var ownerId: Int = 0
    private val backgrounds = mutableListOf<PosterBackground>()

    /**
     * Maps a virtual page position to a list index, e.g. with 3 backgrounds position 152 gives 2;
     * the list must be non-empty, since the modulo divides by its size.
     */
    private fun getWrappedPosition(position: Int): Int {
        return position % backgrounds.size
    }

    /**
     * Gives a start position in the middle of the virtual range so the user can scroll both ways,
     * e.g. 3 backgrounds and position 1 give 3*50+1 = 151, which wraps back to index 1.
     */
    fun getCenteredPosition(position: Int): Int {
        return backgrounds.size * (BIG_NUMBER / 2) + position
    }

    fun indexOfBackground(predicate: (PosterBackground) -> Boolean): Int {
        backgrounds.forEachIndexed { i, posterBackground ->
            if (predicate(posterBackground)) {
                return i
            }
        }
        return -1
    }

    fun bindOwner(ownerId: Int, caption: String) {
        this.ownerId = ownerId
        setCaption(caption)
    }

    /**
     * Puts the new background at index 0: a default one already there is replaced, otherwise the
     * list grows by one.
     */
    fun addBackground(background: PosterBackground) {
        val first = backgrounds.getOrNull(0)
        if (first != null && first.isDefault) {
            backgrounds[0] = background
        } else {
            backgrounds.add(0, background)
        }
        notifyDataSetChanged()
    }

    fun setBackgrounds(list: List<PosterBackground>) {
        backgrounds.clear()
        backgrounds.addAll(list)
        notifyDataSetChanged()
    }

    fun getBackground(position: Int): PosterBackground? {
        val wrappedPosition = getWrappedPosition(position)
        return backgrounds.getOrNull(wrappedPosition)
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        // With 3 backgrounds the pager sees 300 pages.
        return backgrounds.size * BIG_NUMBER
    }

    /**
     * Pages tagged with a default background report POSITION_NONE, so notifyDataSetChanged
     * rebuilds them, e.g. after addBackground swaps out the default entry; every other page keeps
     * its place.
     */
    override fun getItemPosition(obj: Any): Int {
        val tag = (obj as? View)?.tag
        return when (tag) {
            is PosterBackground -> if (tag.isDefault) POSITION_NONE else POSITION_UNCHANGED
            else -> POSITION_UNCHANGED
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        val posterBackgroundView = PosterBackgroundView(context)

        val bg = getBackground(position)
        if (bg != null && !bg.isDefault) {
            posterBackgroundView.initForPoster()
        }

        val wrapped = backgrounds.getOrNull(getWrappedPosition(position))
        if (wrapped != null) {
            posterBackgroundView.setBackgroundColor(wrapped.mainColor)

            posterBackgroundView.setBackImage(wrapped.backImage, false, true, true)
            posterBackgroundView.setFrontImage(wrapped.frontImage, false, true, true)
        }

        val captionView = TextView(container.context)
        val paddingH = Screen.dp(8)
        val paddingTop = Screen.dp(2)
        val paddingBottom = Screen.dp(4)
        captionView.run {
            ellipsize = TextUtils.TruncateAt.END
            maxWidth = Screen.width() / 2
            setPadding(paddingH, paddingTop, paddingH, paddingBottom)
            setBackgroundResource(R.drawable.bg_label)
            setSingleLine()
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            typeface = Font.regular()

            setVisible(false)
            setOnClickListener(this@PosterBackgroundPagerAdapter)
        }

        // Only the default background's page takes over the weak reference, so setCaption reaches
        // just that label; labels on other pages stay hidden.
        val bgAtPos = getBackground(position)
        if (bgAtPos != null && bgAtPos.isDefault) {
            captionViewRef = WeakReference(captionView)
            setCaption(caption)
        }

        val frameLayout = FrameLayout(container.context)
        frameLayout.addView(posterBackgroundView, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        val params = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        val m = Screen.dp(12)
        params.bottomMargin = m
        params.marginEnd = m
        params.gravity = Gravity.BOTTOM or Gravity.END
        frameLayout.addView(captionView, params)
        // The tag lets getItemPosition tell default pages from the rest.
        frameLayout.tag = bg
        container.addView(frameLayout, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        return frameLayout
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * An ownerId of 0, the value before bindOwner, makes the tap do nothing. Otherwise the posting
     * interactor is told about leaving before the profile opens.
     */
    override fun onClick(v: View?) {
        if (ownerId == 0) return
        PostingInteractor.instance().onNavigateAway()
        BaseProfileFragment.ProfileNavigator(ownerId).open(v?.context)
    }

    companion object {
        // Page count multiplier so the pager appears to scroll endlessly
        private const val BIG_NUMBER = 100
    }
}
