/*
 * Shows a list of parcelable items in a bottom sheet, and subclasses supply the adapter that
 * renders them. Builder collects the items and a click listener, and on show it creates the sheet
 * through its factory. It then puts the items into the fragment arguments and sets the listener on
 * the instance. onCreate reads the items back, and onCreateView wraps the subclass adapter in a
 * MergedAdapter inside a reversed vertical RecyclerView.
 */
package com.vk.music.artists.chooser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.vk.core.serialize.Serializer
import com.vk.core.util.Screen
import com.vk.music.view.v.ItemAdapter
import com.vk.lists.MergedAdapter

abstract class ListItemSelectorBottomSheet<T : Serializer.StreamParcelable> : BottomSheetDialogFragment() {

    /**
     * This is set only in onCreate from the arguments and stays null when no arguments were given.
     */
    protected var items: ArrayList<T>? = null
        private set

    /**
     * Builder.show assigns this on the instance; it is not stored in the arguments.
     */
    protected var itemClickListener: ((item: T) -> Unit)? = null

    override fun getTheme(): Int {
        return R.style.VKAlertMaterialDialogThemeWithTransparentBack
    }

    protected abstract fun createAdapter(t: Int): ItemAdapter<T>

    companion object {

        private const val KEY_ITEMS = "ListItemSelectorBottomSheet_ITEMS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        items = arguments?.getParcelableArrayList<T>(KEY_ITEMS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recycler = RecyclerView(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, true).apply {
                stackFromEnd = true
            }
            setHasFixedSize(true)
        }

        val suggestedMixAdapter = createAdapter(1)
        // Null items pass straight to setItems; a list is reversed for the reversed layout, so
        // the first item shows on top.
        suggestedMixAdapter.setItems(items?.reversed())
        val adapter = MergedAdapter().apply {
            setHasStableIds(true)
            addAdapter(suggestedMixAdapter)
        }
        recycler.adapter = adapter

        recycler.setPadding(Screen.dp(8), Screen.dp(8f), Screen.dp(8), Screen.dp(8f))

        return recycler
    }

    /**
     * sheetFactory is called once for each show that finds no existing sheet, and the sheet it
     * returns receives the arguments and the listener.
     */
    class Builder<T : Serializer.StreamParcelable>(
        name: String, 
        private val sheetFactory: () -> ListItemSelectorBottomSheet<T>
    ) {

        /**
         * The defaults are an empty list and a listener that does nothing, so show works even if
         * neither setter was called.
         */
        private var items: List<T> = emptyList()
        private var clickListener: (item: T) -> Unit = {}
        
        /**
         * This looks up MusicArtistSelector.tag, the same tag that show uses, so any sheet under
         * that tag counts, whatever its item type.
         */
        private fun findSheet(manager: FragmentManager): ListItemSelectorBottomSheet<*>? {
            return manager.findFragmentByTag(MusicArtistSelector.tag) as? ListItemSelectorBottomSheet<*>
        }

        fun setItems(items: List<T>): Builder<T> {
            this.items = items
            return this
        }

        fun setClickListener(clickListener: (item: T) -> Unit) : Builder<T> {
            this.clickListener = clickListener
            return this
        }

        fun show(activity: AppCompatActivity) {
            val fm = activity.supportFragmentManager
            // A second show while a sheet with that tag is in the fragment manager does nothing,
            // so sheets are not stacked.
            if (findSheet(fm) == null) {
                
                val bundle = Bundle().apply {
                    // putParcelableArrayList needs an ArrayList, so the items are copied into one.
                    putParcelableArrayList(KEY_ITEMS, ArrayList(items))
                }
                
                val sheet = sheetFactory().apply {
                    arguments = bundle
                    itemClickListener = clickListener
                }

                sheet.show(fm, MusicArtistSelector.tag)
            }
        }

    }

}
