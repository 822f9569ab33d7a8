/*
 * Adapts news search to the global search screen. Each result page is wrapped so the view is
 * updated before the parent handles it. If the server suggests a query, the view gets it as a
 * suggestion. Otherwise a blank query gets the empty-search text, and any other query clears the
 * empty text.
 */
package com.vk.newsfeed.presenters

import android.text.SpannableStringBuilder
import com.vk.core.util.AppContextHolder
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.contracts.GlobalSearchContract
import com.vk.search.holder.SearchSuggestHolder
import com.vtosters.lite.R
import com.vtosters.lite.api.newsfeed.NewsfeedSearch
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class GlobalSearchPresenter(val contract: GlobalSearchContract) : NewsSearchPresenter(contract) {

    override fun getRef(): String = "search_news"

    override fun getTitle(): String? = "search_news"

    /**
     * One builder is reused for every suggestion this presenter creates.
     */
    private val suggestionBuilder = SpannableStringBuilder()

    override fun subscribeWallResult(observable: Observable<NewsfeedSearch.List<NewsEntry>>, reload: Boolean, helper: PaginationHelper) {
        // doOnNext runs on each page before the parent's own subscriber sees it.
        super.subscribeWallResult(observable.doOnNext(Consumer { listResult ->
            if (!listResult.suggestedQuery.isNullOrBlank()) {
                contract.setQuery(SearchSuggestHolder.createSuggestion(AppContextHolder.context, suggestionBuilder, listResult.suggestedQuery))
            } else if (searchQuery.isNullOrBlank()) {
                contract.setEmptyText(AppContextHolder.context.getString(R.string.mvp_global_search_empty_search_text))
            } else {
                contract.setEmptyText(null)
            }
        }), reload, helper)
    }
}
