package com.vk.attachpicker.base

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.fragments.BaseFragment

/** The base of the screens that pick an attachment from a list. */
abstract class BaseAttachPickerFragment<T, VH : RecyclerView.ViewHolder> : BaseFragment() {

    companion object {
        /** The picker's action bar: a back arrow that leaves the picker. */
        @JvmStatic
        fun setupActionBar(activity: AppCompatActivity) {
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }
}
