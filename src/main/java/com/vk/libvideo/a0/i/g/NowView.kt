/*
 * Shows a horizontal avatar row of live spectators with a button that collapses or expands it.
 * Collapsing animates the button and a clip rectangle that hides the row from the right, and
 * expanding plays the same animation in reverse. After scrolling stops, a timer brings the list
 * back to its start. The presenter feeds adapter changes and spectator counts, and the view fades
 * in when there are spectators and out when there are none.
 */
package com.vk.libvideo.a0.i.g

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.fadeIn
import com.vk.core.extensions.fadeOut
import com.vk.core.util.OsUtil
import com.vk.core.util.ThreadUtils
import com.vk.libvideo.R
import com.vk.libvideo.a0.i.g.NowPresenterContract as NowContractPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.max

class NowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), NowContract {

    private val layoutManager = LinearLayoutManager(context).also { it.orientation = LinearLayoutManager.HORIZONTAL }
    private var presenter: NowContractPresenter? = null
    lateinit var recycler: RecyclerView
    lateinit var more: ImageView
    lateinit var holder: FrameLayout
    /**
     * Non-null while a collapse or expand animation runs, so clicks during that time are ignored.
     */
    var va: Animator? = null
    /**
     * The row starts expanded, which matches the full-width clip set before the first draw.
     */
    var isExpanded: Boolean = true

    /**
     * The same Rect is changed on every frame and reassigned to clipBounds, so no new one is
     * allocated per frame.
     */
    val clipRect = Rect()

    var scrollToStartDisposable: Disposable? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.live_now_view, this, true)
        recycler = findViewById(R.id.live_now_recycler)
        more = findViewById(R.id.live_now_button)
        holder = findViewById(R.id.live_now_holder)
        // Only the holder starts hidden. Its later visibility is not set anywhere in this view.
        holder.visibility = View.INVISIBLE
        recycler.clipChildren = true
        holder.clipChildren = true
        clipChildren = true
        // A one-shot listener that runs once the recycler has a size. It sets the clip to the full
        // recycler area, which the animations then shrink or grow.
        recycler.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                recycler.viewTreeObserver.removeOnPreDrawListener(this)
                clipRect.left = 0
                clipRect.top = 0
                clipRect.right = recycler.width
                clipRect.bottom = recycler.height
                recycler.clipBounds = clipRect
                return true
            }
        })
        more.setOnClickListener { view ->
            if (va == null) {
                if (isExpanded) {
                    va = ObjectAnimator.ofFloat(0f, 1f).also {
                        it.addUpdateListener { anim ->

                            val value = (anim.animatedValue) as Float
                            // Collapse. With a width of 300 and a value of 0.5, the button moves
                            // to -150 and turns to -90 degrees, and the clip's right edge lands at
                            // 150.
                            more.translationX = -recycler.width * value
                            more.rotation = -180f * value

                            var width = (recycler.width * (1f - value)).toInt()
                            // On other API levels the clip width never goes below 1 pixel, so a
                            // fully collapsed row keeps a 1-pixel clip.
                            if (OsUtil.isNewApi()) {
                                clipRect.right = width
                            } else {
                                clipRect.right = max(width, 1)
                            }
                            recycler.clipBounds = clipRect
                        }
                        it.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // Clearing the animator when it ends is what lets the next click
                                // start another animation.
                                va = null
                            }
                        })
                        it.duration = 350
                        it.interpolator = AccelerateDecelerateInterpolator()
                        it.start()
                    }
                    view.contentDescription = context.getString(R.string.story_accessibility_show_viewers)
                } else {
                    va = ObjectAnimator.ofFloat(0f, 1f).also {
                        it.addUpdateListener { anim ->

                            val value = (anim.animatedValue) as Float
                            // Expand mirrors collapse. The button returns from -width and -180
                            // degrees to its rest position while the clip grows from 0 to the full
                            // width.
                            more.translationX = -recycler.width * (1f - value)
                            more.rotation = -180f * (1f - value)

                            var width = (recycler.width * value).toInt()
                            if (OsUtil.isNewApi()) {
                                clipRect.right = width
                            } else {
                                clipRect.right = max(width, 1)
                            }
                            recycler.clipBounds = clipRect
                        }
                        it.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                va = null
                            }
                        })
                        it.duration = 350
                        it.interpolator = AccelerateDecelerateInterpolator()
                        it.start()
                    }
                    view.contentDescription = context.getString(R.string.story_accessibility_hide_viewers)
                }
                // The flag flips when the animation starts, so getExpanded reports the target
                // state while the animation is still running.
                isExpanded = !isExpanded
            }
        }
        recycler.layoutManager = layoutManager
        // Once scrolling stops, the list returns to the first spectator after 5 seconds.
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The previous timer is cancelled first, so only the latest idle moment
                    // schedules a scroll back.
                    scrollToStartDisposable?.dispose()
                    // The timer waits on the computation scheduler and scrolls on the main thread,
                    // since RecyclerView must be touched there.
                    scrollToStartDisposable = Observable.timer(5000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                        recycler.smoothScrollToPosition(0)
                    }
                }
            }
        })
    }

    override fun getPresenter() = presenter

    override fun setPresenter(presenter: NowContractPresenter?) {
        this.presenter = presenter
    }

    override fun getExpanded() = isExpanded

    override fun hideProgress() {
        // Hiding progress only cancels a scroll back that is still pending.
        scrollToStartDisposable?.dispose()
    }

    override fun showSpectatorCount(count: Int) {
        // The fade is posted to the UI thread, so it runs there whichever thread calls this. A
        // count of 0 fades the whole view out and hides it at the end.
        ThreadUtils.runOnUiThread(Runnable {
            if (count > 0) {
                this@NowView.fadeIn()
            } else {
                this@NowView.fadeOut(hideOnEnd = true)
            }
        })
    }

    override fun clearContent() {

    }

    override fun showProgress() {

    }

    override fun setupAdapter(adapter: NowAdapter) {
        // The presenter calls this once while it is being created.
        recycler.adapter = adapter
    }
}
