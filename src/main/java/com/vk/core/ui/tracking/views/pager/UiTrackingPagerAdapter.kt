package com.vk.core.ui.tracking.views.pager

import androidx.viewpager.widget.PagerAdapter

/** A pager adapter whose pages are screens of their own (the app's screen tracking sees each page). */
abstract class UiTrackingPagerAdapter : PagerAdapter()
