/*
 * Loads one page of the users who liked an item and shows their full names in a plain list. The
 * `Builder` writes the owner, the item and the type into the arguments. `onCreateView` reads them
 * back, sends the request and appends the names, and `onDestroyView` disposes the request.
 */
package com.vtosters.lite.general.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.vk.api.likes.LikesGetList
import com.vk.core.util.RxUtil
import com.vk.navigation.Navigator
import io.reactivex.disposables.Disposable

/** The users who liked an item (likes.getList), by name. */
class LikesListFragment : Fragment() {

    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(inflater.context)
        val adapter = ArrayAdapter<String>(inflater.context, android.R.layout.simple_list_item_1)
        list.adapter = adapter
        val args = requireArguments()
        // Without a stored type, POST is used. A stored name that is not a `Type` constant would
        // make `valueOf` throw, but `setType` only ever stores a constant's name.
        val type = LikesGetList.Type.valueOf(args.getString(KEY_TYPE) ?: LikesGetList.Type.POST.name)
        disposable = LikesGetList(type, args.getInt(KEY_OWNER_ID), args.getInt(KEY_ITEM_ID), 0, PAGE_SIZE)
            .toUiObservable()
            .subscribe({ page -> adapter.addAll(page.items.map { it.fullName }) }, RxUtil.errorConsumer())
        return list
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    class Builder(ownerId: Int, itemId: Int) : Navigator(LikesListFragment::class.java) {
        init {
            args.putInt(KEY_OWNER_ID, ownerId)
            args.putInt(KEY_ITEM_ID, itemId)
        }

        /**
         * The type is kept by its enum name, so that `Type.valueOf` in `onCreateView` can turn it
         * back into the constant.
         */
        fun setType(type: LikesGetList.Type): Builder = apply { args.putString(KEY_TYPE, type.name) }

        /** Only the likes (not the reposts) are listed: likes.getList gives nothing else. */
        fun setLikesOnly(): Builder = apply { args.putBoolean(KEY_LIKES_ONLY, true) }
    }

    companion object {
        private const val KEY_OWNER_ID = "owner_id"
        private const val KEY_ITEM_ID = "item_id"
        private const val KEY_TYPE = "type"
        private const val KEY_LIKES_ONLY = "likes_only"
        private const val PAGE_SIZE = 100
    }
}
