/*
 * Adapts the shared FlyView to the fly contract. Bitmaps are launched into the view, and the
 * contract's progress and clear calls are turned into lifecycle calls on the presenter. Each
 * forwarded call does nothing while no presenter is set.
 */
package com.vk.libvideo.a0.i.f

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.core.view.FlyView
import com.vk.libvideo.a0.i.f.FlyPresenterContract as FlyContractPresenter
import com.vk.libvideo.a0.i.f.FlyView as FlyContractView

class LiveVideoFlyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FlyView(context, attrs, defStyleAttr), FlyContractView {

    private var presenter: FlyContractPresenter? = null

    override fun getPresenter() = presenter

    override fun setPresenter(presenter: FlyContractPresenter?) {
        this.presenter = presenter
    }

    init {
        // Fills its parent, so anything launched can travel across the whole container.
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Hiding progress stops the presenter, showing progress pauses it, and clearing the content
     * destroys it.
     */
    override fun hideProgress() {
        presenter?.stop()
    }

    override fun showBitmap(bitmap: Bitmap) {
        // Each bitmap goes straight to FlyView.launch with a second argument of 0.
        this@LiveVideoFlyView.launch(bitmap, 0)
    }

    override fun clearContent() {
        presenter?.destroy()
    }

    override fun showProgress() {
        presenter?.pause()
    }

    companion object {}
}
