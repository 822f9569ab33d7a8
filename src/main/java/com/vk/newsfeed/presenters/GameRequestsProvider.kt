/*
 * Supplies the game page request with the game requests stored for an app. They are read from the
 * local Database opened with the application context, passing on the caller's profiles map.
 */
package com.vk.newsfeed.presenters

import android.util.SparseArray
import com.vk.api.apps.AppsGetGamePage
import com.vk.core.util.AppContextHolder
import com.vk.dto.games.GameRequest
import com.vk.dto.user.UserProfile
import com.vtosters.lite.data.db.Database

internal object GameRequestsProvider : AppsGetGamePage.GameRequestsLoader {

    override fun loadGameRequests(appId: Int, profiles: SparseArray<UserProfile>): ArrayList<GameRequest> {
        return Database.getInstance(AppContextHolder.context).getGameRequests(appId, profiles)
    }
}
