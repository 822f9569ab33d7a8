/*
 * Shows a goods picker and returns the picked good to its caller. onCreateView builds the picker
 * and wires it to two listeners: picking a good finishes with a result, and the market-app
 * listener starts an activity whose result comes back here. The fragment registers with a
 * ResulterProvider host in onCreate and unregisters in onDestroy.
 */
package com.vk.newsfeed.posting.attachments

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.vk.attachpicker.base.BaseAttachPickerFragment
import com.vk.core.extensions.FragmentExt
import com.vk.core.fragments.BaseFragment
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.market.picker.GoodsPickerHelper
import com.vk.market.picker.GoodsPickerView
import com.vk.navigation.ActivityResulter
import com.vk.navigation.ResulterProvider
import com.vtosters.lite.R

class AttachGoodFragment : BaseFragment(), ActivityResulter {

    private companion object {}

    private lateinit var pickerView: GoodsPickerView

    /**
     * Opens the market app with request code 1000, which onActivityResult matches.
     */
    private val openMarketAppListener = {
        GoodsPickerHelper.openAppInActivity(requireActivity(), 1000)
    }

    /**
     * Non-parcelable picks are ignored; a parcelable one finishes with -1 (RESULT_OK) and the good
     * under the "good" extra.
     */
    private val pickListener = { good: Any? ->
        if (good is Parcelable) {
            val intent = Intent().putExtra("good", good)
            finishWithResult(-1, intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returning from the market app tears down the picker's controllers; any other request
        // code goes to the base class.
        if (requestCode == 1000) {
            pickerView.destroyControllers()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as? ResulterProvider)?.addResulter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_attach_good, container, false) as ViewGroup
        // The layout's attach header and top shadow are detached from the view tree before the
        // picker is added.
        val toolbar = rootView.findViewById<View>(R.id.attach_header)
        (toolbar.parent as ViewGroup).removeView(toolbar)
        val shadow = rootView.findViewById<View>(R.id.attach_shadow_top)
        (shadow.parent as ViewGroup).removeView(shadow)

        // Requires an attached activity; the !! throws otherwise.
        pickerView = GoodsPickerView(activity!!)
        pickerView.pickListener = pickListener
        pickerView.openMarketAppListener = openMarketAppListener

        val layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // ScrollingViewBehavior lays the picker out below the AppBarLayout in the coordinator
        // root.
        layoutParams.behavior = AppBarLayout.ScrollingViewBehavior()
        rootView.addView(pickerView, layoutParams)

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        (activity as? ResulterProvider)?.removeResulter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the host is not an AppCompatActivity, the toolbar, action bar and title are left
        // untouched.
        val appCompatActivity = activity as? AppCompatActivity
        if (appCompatActivity != null) {
            appCompatActivity.setSupportActionBar(view.findViewById<Toolbar>(R.id.toolbar))
            BaseAttachPickerFragment.setupActionBar(appCompatActivity)
            appCompatActivity.setTitle(R.string.list_goods_market_attach)
        }

        // Passes true for a light theme and false for a dark one.
        FragmentExt.setupStatusBar(this, view, VKThemeHelper.isDarkTheme().not())
    }
}
