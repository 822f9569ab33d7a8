/*
 * Shows recommended people by name in a plain list. onCreateView builds the list and starts one
 * request for up to 50 recommendations, passing the source argument set through the navigator. The
 * results are appended to the adapter on the UI thread. onDestroyView disposes the request, so no
 * reply is delivered after the view is gone.
 */
package com.vk.friends.recommendations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.vk.api.friends.FriendsGetRecommendations
import com.vk.core.util.RxUtil
import com.vk.navigation.Navigator
import io.reactivex.disposables.Disposable

/** The people recommended to the user as friends (friends.getRecommendations), by name. */
class FriendsRecommendationsFragment : Fragment() {

    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(inflater.context)
        val adapter = ArrayAdapter<String>(inflater.context, android.R.layout.simple_list_item_1)
        list.adapter = adapter
        disposable = FriendsGetRecommendations(arguments?.getString(KEY_SOURCE), null, PAGE_SIZE).toUiObservable()
            .subscribe({ page -> adapter.addAll(page.mapNotNull { it.profile?.fullName }) }, RxUtil.errorConsumer())
        return list
    }

    override fun onDestroyView() {
        // Disposed before super, so a late reply never reaches the adapter of a destroyed view; a
        // recreated view starts a new request.
        disposable?.dispose()
        super.onDestroyView()
    }

    class FriendsRecommendationsNavigator : Navigator(FriendsRecommendationsFragment::class.java) {
        /** The list of recommendations to show (the block's source). */
        fun setSource(source: String?): FriendsRecommendationsNavigator = apply { args.putString(KEY_SOURCE, source) }
    }

    companion object {
        private const val KEY_SOURCE = "source"
        private const val PAGE_SIZE = 50
    }
}
