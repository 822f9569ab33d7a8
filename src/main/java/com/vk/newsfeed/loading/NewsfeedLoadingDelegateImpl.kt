/*
 * Keeps a per-tab cache of newsfeed responses and merges freshly loaded entries into the shared
 * entry list through the presenter and contract. The loading methods return empty observables and
 * countPending returns zero, so data arrives only through handleResponse and
 * onFreshRecentNewsLoaded. handleResponse applies tab-0 extras, then either caches a non-empty
 * response or tells the caller to use it. takeResponse hands a cached response back once.
 * onFreshRecentNewsLoaded splits a new response at the index from NewsEntryListIntersector and
 * prepends, appends or replaces entries depending on that index's sign.
 */
package com.vk.newsfeed.loading

import android.util.SparseArray
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.ProfilesRecommendations
import com.vk.newsfeed.NewsEntryListIntersector
import com.vk.newsfeed.PostsAnalytics
import com.vk.newsfeed.contracts.NewsfeedContract
import com.vk.newsfeed.contracts.NewsfeedPresenter
import com.vk.newsfeed.controllers.NewsfeedController
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import com.vtosters.lite.ui.posts.PostDisplayItem
import io.reactivex.Observable

class NewsfeedLoadingDelegateImpl(private val contract: NewsfeedContract, private val presenter: NewsfeedPresenter, private val entries: MutableList<NewsEntry>) : NewsfeedLoadingDelegate {
  /**
   * Maps tab id to one cached response; putResponse on the same tab overwrites the earlier one.
   */
  private val cachedResponses = SparseArray<NewsfeedGet.Response>()

  override fun countPending(currentTabId: Int, isNew: Boolean): Int = 0

  override fun loadNothing(): Observable<NewsfeedGet.Response> = Observable.empty()
  override fun loadWith(currentTabId: Int, initialRequest: Observable<NewsfeedGet.Response>, isNew: Boolean): Observable<NewsfeedGet.Response> = Observable.empty()

  override fun loadNewsfeed(currentTabId: Int, startFrom: String, count: Int, offset: Int, photoSizes: Int, fromTime: Int, toTime: Int, fields: String, sections: String): Observable<NewsfeedGet.Response> = Observable.empty()
  override fun removeResponse(currentTabId: Int): Unit = cachedResponses.delete(currentTabId)
  override fun hasResponse(currentTabId: Int): Boolean = cachedResponses.get(currentTabId) != null
  override fun takeResponse(currentTabId: Int): NewsfeedGet.Response? {
    // Reads, then deletes, so a second call for the same tab returns null until putResponse stores
    // another.
    return cachedResponses.get(currentTabId).also { cachedResponses.delete(currentTabId) }
  }

  fun putResponse(currentTabId: Int, response: NewsfeedGet.Response): Unit = cachedResponses.put(currentTabId, response)

  override fun handleResponse(currentTabId: Int, response: NewsfeedGet.Response): Boolean {
    // Only tab 0 updates the smart-news flag, notifications and stories.
    if (currentTabId == 0) {
      NewsfeedController.setSmartNews(response.isSmartNews)
      val notifications = response.notifications
      if (notifications != null) {
        contract.setNotifications(notifications)
      }
      presenter.showStories(response.stories)
    }
    // An empty response never reaches the cache and always returns false.
    if (response.isEmpty()) {
      // Пустая лента: обновляем, только если пришли уведомления или сторис
      if (response.notifications != null || response.stories != null) {
        presenter.refresh()
      }
      return false
    }
    // A response is cached only when the tab already has one, and the method then returns false.
    // With nothing cached it returns true and stores nothing.
    if (hasResponse(currentTabId)) {
      contract.setSortOrder(contract.columnCount)
      putResponse(currentTabId, response)
      contract.hideSkeleton()
    } else {
      return true
    }
    return false
  }

  fun onFreshRecentNewsLoaded(currentTabId: Int, response: NewsfeedGet.Response) {
    val intersection = NewsEntryListIntersector.findIntersection(response, entries)
    val firstCommonEntry = response.getOrNull(intersection)

    val topToRemove = contract.offset
    val lastPosition = contract.lastVisiblePosition
    val visibleCount = contract.visibleCount

    // With a positive index, entries from it onward are appended and those before it are
    // prepended. For example, a response of 10 with index 3 appends items 3 to 9 and prepends 0 to
    // 2.
    if (intersection > 0) {
      val count = visibleCount
      presenter.addEntries(response.subList(intersection, response.size))

      val recommendations = entries.find { it is ProfilesRecommendations } != null
      // Удаление рекомендаций из начала
      val toAdd = response.subList(0, intersection).let {
        // When the current list already holds a ProfilesRecommendations entry, those entries are
        // dropped from the prepended head, so no second one is added.
        if (recommendations) it.filter { entry -> recommendations && entry !is ProfilesRecommendations } else it
      }
      with(presenter) { prependEntries(toAdd) }
      if (topToRemove > 0) {
        val removeCount = contract.visibleCount - count
        // removeCount is the growth in visible items caused by the append and prepend.
        contract.onItemRangeRemoved(topToRemove + removeCount, lastPosition)
      }
      // The 200 ms delay gives the data set time to contain the new items before the first common
      // entry is looked up.
      contract.postActionDelayed({
        var headers = contract.columnCount - contract.headerCount
        if (headers < 0) headers = 0

        val position = presenter.getDataSet().items
                .indexOfLast { (it as PostDisplayItem).entry == firstCommonEntry }
        // If no header slots remain (columnCount minus headerCount, clamped to 0), the offset
        // becomes -1 and stories are hidden instead.
        val newOffset = contract.getEntryIndex(position).takeIf { headers != 0 } ?: -1
        if (newOffset != -1) {
          contract.setSortOrder(newOffset)
          contract.hideSkeleton()
        } else {
          contract.hideStories()
        }
      }, 200L)
    } else if (intersection != 0) {
      // This branch is reached only for a negative index. With a nonzero offset, a response whose
      // last entry differs is cached; otherwise it is appended. At offset zero, the load is
      // tracked and the whole feed is shown.
      when {
        topToRemove != 0 -> {
          if (response.last() != entries.last()) {
            contract.setSortOrder(contract.columnCount)
            contract.hideSkeleton()
            putResponse(currentTabId, response)
          } else {
            presenter.addEntries(response)
          }
        }
        else -> {
          PostsAnalytics.trackFeedLoaded(contract.columnCount, contract.isEmptyState, false, currentTabId, true)
          presenter.showNewsfeed(response)
        }
      }
    } else {
      // A zero index appends the whole response.
      presenter.addEntries(response)
    }
  }

  /**
   * The cache is not cleared here.
   */
  override fun release() {}
}
