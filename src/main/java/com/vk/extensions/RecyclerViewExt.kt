package com.vk.extensions

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Whether the list lays its items out from the end (a reversed linear layout). */
fun RecyclerView.isLayoutReversed(): Boolean = (layoutManager as? LinearLayoutManager)?.reverseLayout == true
