/*
 * Loads the friend list for the contacts screen as an engine command that returns a ContactsList.
 * With a CACHE source it reads friend ids from local storage and resolves them to cached users. It
 * then sorts them with ContactsListBuilder and attaches the hint profiles. Other sources first
 * call friends.get, merge the users into storage and publish a sparse users update, then read back
 * through the same cache path. Hints are refreshed from the network before being read only when
 * updateHints is set.
 */
package com.vk.im.ui.components.contacts.tasks

import android.util.SparseArray
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.i.i.UsersGetByIdCmd
import com.vk.im.engine.commands.contacts.HintsGetCmd
import com.vk.im.engine.commands.messages.MsgSearchLoadHintsCmd
import com.vk.im.engine.internal.api_parsers.UserApiParser
import com.vk.im.engine.internal.f.ApiFields
import com.vk.im.engine.internal.merge.users.UsersMergeTask
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.users.User
import com.vk.im.ui.components.contacts.ContactsList
import com.vk.im.ui.components.contacts.ContactsListState
import com.vk.im.ui.components.contacts.SortOrder
import org.json.JSONObject

/**
 * Returns users ordered by hint position (include hints in cached variant)
 */
class FriendsListLoadCmd(
    private val limit: Int,
    private val hintCount: Int,
    private val updateHints: Boolean,
    private val source: Source,
    private val sort: SortOrder,
    private val changerTag: Any?) : BaseImEngineCmd<ContactsList>() {

    /**
     * Construction rejects Source.ACTUAL, so an existing command never holds that source.
     */
    init {
        if (source == Source.ACTUAL) {
            throw UnsupportedOperationException("Actual source is not supported according to perfomance reasons!")
        }
    }

    /**
     * Dispatches on source: CACHE reads storage only, and every other value goes through the
     * network path, which itself ends by reading the cache.
     */
    override fun onExecute(env: ImEnvironment): ContactsList {
        return when (source) {
            Source.CACHE,
            Source.ACTUAL -> loadFromCache(env)
            else -> loadFromNetwork(env)
        }
    }

    /**
     * Optionally submits a hint refresh, then reads up to hintCount hint profiles with the same
     * source. The refresh is submitted before the read so the read can see its results.
     */
    private fun loadHints(env: ImEnvironment): List<Profile> {
        if (updateHints) {
            env.submitCommandDirect(this, MsgSearchLoadHintsCmd())
        }

        return env.submitCommandDirect(this, HintsGetCmd(hintCount, source))
    }

    private fun loadFromCache(env: ImEnvironment): ContactsList {
        // Friend ids come from local storage capped at limit, and users are resolved from cache
        // only; just the cached part of the result is kept.
        val usersDb = env.submitCommandDirect(this, UsersGetByIdCmd(env.storageManager.friendsStorage.getIds(limit), Source.CACHE))
        val partial = usersDb.cached
        // The sorted contacts and the profile map are built from the same users, each with an
        // empty contacts array.
        val contacts = ContactsListBuilder.build(ProfilesSimpleInfo(users = partial, contacts = SparseArray()), sort)
        val profiles = ProfilesSimpleInfo(users = partial, contacts = SparseArray())
        val hints = loadHints(env)
        // contactListLoaded reflects the flag that the network path sets after a successful
        // friends.get call.
        return ContactsList(contacts, profiles, ContactsListState(hintUsers = hints,
                contactListLoaded = env.storageManager.contactsStorage.isContactListLoaded(),
                sortOrder = sort))
    }


    private fun loadFromNetwork(env: ImEnvironment): ContactsList {
        // Request data from the network
        val builder = MethodCall.Builder()
        builder.method("friends.get")
        builder.args("order", "hints")
        builder.requireAuth(true)
        builder.args("fields", ApiFields.compactFields)
        val mc = builder.build()
        // The response is parsed by FriendsListParser. The loaded flag is set only after execute
        // returns, so a request that throws leaves it unchanged.
        val users = env.apiManager.execute(mc, FriendsListParser)
        env.storageManager.contactsStorage.setContactListLoaded(true)

        // Apply changes to storage and respond with cached data
        UsersMergeTask(users, env.currentTime).execute(env)
        // Users are indexed by id for the update event; if two users share an id, the later one
        // wins.
        val usersById = SparseArray<User>(users.size)
        for (user in users) {
            usersById.put(user.id, user)
        }
        // The event is sent after the merge, so listeners reading storage see the merged users.
        env.getEventHelper().onUsersSparseUpdate(changerTag, usersById)
        // The parsed list is not returned directly; the answer is rebuilt from storage so both
        // paths produce the same shape.
        return loadFromCache(env)
    }

    /**
     * Reads the items array under the response object; a missing key makes JSONObject throw a
     * JSONException.
     */
    private object FriendsListParser : VKApiResponseParser<List<User>> {
        override fun parse(response: String): List<User> {
            val json = JSONObject(response).getJSONObject("response")
            val items = json.getJSONArray("items")
            return UserApiParser.parseUsers(items)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FriendsListLoadCmd) return false

        if (limit != other.limit) return false
        if (hintCount != other.hintCount) return false
        if (updateHints != other.updateHints) return false
        if (source != other.source) return false
        if (sort != other.sort) return false
        if (changerTag != other.changerTag) return false

        return true
    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier, treating a null changerTag
     * as 0, so equal commands hash alike.
     */
    override fun hashCode(): Int {
        var result = limit
        result = 31 * result + hintCount
        result = 31 * result + (if (updateHints) 1 else 0)
        result = 31 * result + source.hashCode()
        result = 31 * result + sort.hashCode()
        result = 31 * result + (changerTag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FriendsListLoadCmd(limit=$limit, hintCount=$hintCount, updateHints=$updateHints, source=$source, sort=$sort, changerTag=$changerTag)"
    }
}
