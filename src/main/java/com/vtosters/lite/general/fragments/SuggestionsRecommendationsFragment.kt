/*
 * Requests the community catalog when the view is made and appends its entries to a plain text
 * list. The subscription is held so that `onDestroyView` can dispose it. Errors go to
 * `RxUtil.errorConsumer` and leave the list empty.
 */
package com.vtosters.lite.general.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.vk.api.groups.GroupsGetCatalog
import com.vk.core.util.RxUtil
import io.reactivex.disposables.Disposable

/** The communities recommended to the user (groups.getCatalog), by name: the feed's placeholder opens it when the communities' list is empty. */
class SuggestionsRecommendationsFragment : Fragment() {

    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(inflater.context)
        val adapter = ArrayAdapter<String>(inflater.context, android.R.layout.simple_list_item_1)
        list.adapter = adapter
        // The `ArrayAdapter<String>` takes the result through `addAll`, so the request must yield
        // strings.
        disposable = GroupsGetCatalog().toUiObservable().subscribe({ adapter.addAll(it) }, RxUtil.errorConsumer())
        return list
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }
}
