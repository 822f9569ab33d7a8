/*
 * Keeps the app's main menu, the super app menu and the games list in memory, on disk through
 * SerializerCache, and refreshed from the server. loadMenu picks the flow from
 * superAppMenuEnabled; the disk copy fills memory first, and a network load follows when memory
 * was empty, the caller forces it, or, for the super app menu, the last load is over 24 hours old.
 * Writes to menuResponse and superAppMenu reach observers through BehaviorSubjects, so late
 * subscribers get the latest value. Games go through gamesSubject, with a 6 hour limit on the
 * cached list. Load times are kept in seconds in the MENU_FILE preferences, and clear() drops them
 * together with all cached data.
 */
package com.vk.menu

import android.annotation.SuppressLint
import androidx.annotation.UiThread
import com.vk.api.apps.AccountGetMenu
import com.vk.api.apps.GamesGetFromMenu
import com.vk.common.cache.SerializerCache
import com.vk.core.preference.Preference
import com.vk.core.ui.SuperAppHelper
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Optional
import com.vk.core.util.RxUtil
import com.vk.core.util.Screen
import com.vk.core.util.ThreadUtils
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.menu.MenuResponse
import com.vk.dto.menu.SuperAppMenuResponse
import com.vk.log.L
import com.vk.profile.utils.AddressesUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

object MenuCache {
    private const val MENU_RESPONSE_CACHE_SERIALIZATION = "key_menu_cache_serialization"
    private const val MENU_RESPONSE_SUPPER_APP_CACHE_SERIALIZATION = "key_supper_app_menu_cache_serialization"
    private const val MENU_ITEMS_GAMES_LIST_CACHE_SERIALIZATION = "key_menu_games_list"

    private const val MENU_FILE = "menu_items"
    private const val TIMESTAMP_KEY_GAMES = "menu_items_games_v_"
    private const val TIMESTAMP_KEY_SUPER_APP = "menu_items_superapp_v_"
    private const val TIMESTAMP_NAME_KEY = "menu_items_games_timestamp_name"

    /**
     * Lazy, so the first read writes the key into preferences and removes any older key stored
     * under TIMESTAMP_NAME_KEY.
     */
    private val PREF_LAST_LOADED_GAMES_TIMESTAMP by lazy {
        getTimestampFileKey(TIMESTAMP_KEY_GAMES, TIMESTAMP_NAME_KEY)
    }

    internal val superAppTimestampKey by lazy {
        getTimestampFileKey(TIMESTAMP_KEY_SUPER_APP, TIMESTAMP_NAME_KEY)
    }

    /**
     * Load times in seconds; -1 means the stored value has not been read yet, and the staleness
     * checks read it on first use.
     */
    private var gamesLoadTime = -1
    internal var superAppLoadTime = -1

    /**
     * A PublishSubject keeps no last value, so only subscribers present when a list arrives
     * receive it.
     */
    private val gamesSubject = PublishSubject.create<List<ApiApplication>>()

    private val menuLoader = Runnable { loadMainMenuRemote() }

    private val menuSubject = BehaviorSubject.create<Optional<MenuResponse>>()
    val menuObservable: Observable<Optional<MenuResponse>> = menuSubject

    private val supperAppMenuLoader = Runnable { loadSuperAppMenuRemote() }

    private val superAppSubject = BehaviorSubject.create<Optional<SuperAppMenuResponse>>()
    val superAppMenuObservable: Observable<Optional<SuperAppMenuResponse>> = superAppSubject

    var menuResponse: MenuResponse? = null
        set(value) {
            // Null is always emitted, even when the field is already null, while an equal non-null
            // value is dropped: setting the same response twice notifies observers once.
            if (value == null || field != value) {
                field = value
                menuSubject.onNext(Optional.ofNullable(value))
            }
        }
    var superAppMenu: SuperAppMenuResponse? = null
        set(value) {
            if (value == null || field != value) {
                field = value
                superAppSubject.onNext(Optional.ofNullable(value))
            }
        }

    private var menuDisposable: Disposable? = null
    internal var locationDisposable: Disposable? = null

    val gamesObservable: Observable<List<ApiApplication>>
        get() = gamesSubject
    /**
     * True only when all three conditions hold, so tablets always use the main menu flow.
     */
    private val superAppMenuEnabled: Boolean
        get() = MilkshakeHelper.isEnabled() && !Screen.isTablet() && SuperAppHelper.isSuperAppEnabled()

    // Builds the versioned timestamp key, stores it under nameKey and drops the key that was stored there before.
    private fun getTimestampFileKey(key: String, nameKey: String): String {
        val newId = key + 12338

        val builder = Preference.Builder(MENU_FILE)
        builder.put(Preference.Type.String, nameKey, "")
        builder.put(Preference.Type.Number, newId, -1)
        builder.commit()

        val id = Preference.getString(MENU_FILE, nameKey)
        if (id != newId) {
            Preference.putString(MENU_FILE, nameKey, newId)
            if (!id.isNullOrEmpty()) {
                val oldKeyBuilder = Preference.Builder(MENU_FILE)
                oldKeyBuilder.put(Preference.Type.String, id, "")
                oldKeyBuilder.commit()
                Preference.remove(MENU_FILE, id)
            }
        }

        return newId
    }

    internal fun saveTimestampFor(key: String): Long {
        // Milliseconds divided by 1000 give whole seconds, e.g. 5_500 ms becomes 5.
        val timestamp = System.currentTimeMillis().div(1000)
        Preference.putLong(MENU_FILE, key, timestamp)
        return timestamp
    }

    @SuppressLint("CheckResult")
    private fun loadMainMenu(force: Boolean) {
        // isClear is checked again inside the callback, because memory may have been filled while
        // the disk read ran.
        if (menuResponse == null || force) {
            SerializerCache.loadOptional<MenuResponse>(MENU_RESPONSE_CACHE_SERIALIZATION).subscribe(Consumer {
                val isClear = menuResponse == null
                if (isClear) {
                    val data: MenuResponse? = it.get()
                    data?.let { menuResponse = it }
                }

                // A forced call reloads from the network even when memory already held a menu; a
                // plain call only does so when memory was empty.
                if (isClear || force) {
                    ThreadUtils.runOnUiThread(menuLoader)
                }
            })
        }
    }

    @SuppressLint("CheckResult")
    private fun loadSuperAppMenu(force: Boolean) {
        if (superAppMenu == null || force) {
            // When the stored load time is over 24 hours old the disk copy is skipped, and the
            // network load starts at once.
            if (!isSuperAppCacheStale()) {
                SerializerCache.loadOptional<SuperAppMenuResponse>(MENU_RESPONSE_SUPPER_APP_CACHE_SERIALIZATION).subscribe(Consumer {
                    val isClear = superAppMenu == null
                    if (isClear) {
                        val data: SuperAppMenuResponse? = it.get()
                        data?.let { superAppMenu = it }
                    }

                    if (isClear || force) {
                        ThreadUtils.runOnUiThread(supperAppMenuLoader)
                    }
                })
            } else {
                ThreadUtils.runOnUiThread(supperAppMenuLoader)
            }
        }
    }

    val hasMenu: Boolean
        get() = menuResponse != null

    val hasSuperAppMenu: Boolean
        get() = superAppMenu != null

    private fun loadGamesFromDb(): Observable<List<ApiApplication>> {
        // If the disk read fails, the web request is used instead, and its result is saved again.
        return SerializerCache.load<List<ApiApplication>>(MENU_ITEMS_GAMES_LIST_CACHE_SERIALIZATION)
                .onErrorResumeNext(loadGamesFromWeb())
    }

    private fun loadGamesFromWeb(): Observable<List<ApiApplication>> {
        return GamesGetFromMenu()
                .apply { prepare() }
                .toObservable()
                .map { it.getApps() }
                .doOnNext(Consumer {
                    SerializerCache.save(MENU_ITEMS_GAMES_LIST_CACHE_SERIALIZATION, it)
                    // Updates the in-memory time as well, so isGamesCacheStale sees the new time
                    // without reading preferences.
                    gamesLoadTime = saveTimestampFor(PREF_LAST_LOADED_GAMES_TIMESTAMP).toInt()
                })
    }

    @SuppressLint("CheckResult")
    @UiThread
    private fun loadMainMenuRemote() {
        // While a request is running, further calls return, so only one menu request runs at a
        // time.
        if (menuDisposable != null) {
            return
        }
        // defer builds the request at subscription, so the item count and section follow the
        // MilkshakeHelper state at that moment.
        menuDisposable = Observable.defer(Callable {
            AccountGetMenu(
                    if (MilkshakeHelper.isEnabled()) SearchMenuFragment.getAvailableMenuItemsCount() else MenuFragment.getMenuItemsCount(),
                    if (MilkshakeHelper.isEnabled()) "discover" else "other"
            )
                    .apply { prepare() }
                    .toObservable()
        })
                .subscribe(Consumer {
                    SerializerCache.save(MENU_RESPONSE_CACHE_SERIALIZATION, it)
                    // The guard is cleared before the menu is set, so a new load can start once
                    // this one ends.
                    menuDisposable = null
                    menuResponse = it
                }, Consumer {
                    menuDisposable = null
                    // On failure the menu in memory (the disk copy, if any) stays as it is.
                    L.error(it)
                })
    }

    @SuppressLint("CheckResult")
    @UiThread
    private fun loadSuperAppMenuRemote() {
        // Shares locationDisposable with requestLocation, so a running location request blocks
        // both until clear() resets it.
        if (locationDisposable != null) {
            return
        }
        locationDisposable = AddressesUtils.getLocation(AppContextHolder.context)
                .subscribe(SuperAppMenuLoader)
    }

    private fun isGamesCacheStale(): Boolean {
        if (gamesLoadTime < 0) {
            gamesLoadTime = Preference.getLong(
                    MENU_FILE,
                    PREF_LAST_LOADED_GAMES_TIMESTAMP,
                    -1L
            ).toInt()
        }

        // Example: with a load time of 1000 and now at 23000, 22000 seconds have passed, which is
        // more than the 21600 in 6 hours, so the cache is stale; a missing timestamp (-1) always
        // counts as stale.
        return System.currentTimeMillis()
                .div(1000) - gamesLoadTime > TimeUnit.HOURS.toSeconds(6)
    }

    private fun isSuperAppCacheStale(): Boolean {
        if (superAppLoadTime < 0) {
            superAppLoadTime = Preference.getLong(
                    MENU_FILE,
                    superAppTimestampKey,
                    -1L
            ).toInt()
        }

        return System.currentTimeMillis()
                .div(1000) - superAppLoadTime > TimeUnit.HOURS.toSeconds(24)
    }

    /**
     * Only checks the disk copy and starts a network load when the copy is missing or, for the
     * super app menu, stale; it does not put the disk data into memory.
     */
    fun restoreFromCache() {
        if (superAppMenuEnabled) {
            SerializerCache.loadOptional<SuperAppMenuResponse>(MENU_RESPONSE_SUPPER_APP_CACHE_SERIALIZATION).subscribe(Consumer {
                if (isSuperAppCacheStale() || !it.isPresent()) {
                    ThreadUtils.runOnUiThread(supperAppMenuLoader)
                }
            })
        } else {
            SerializerCache.loadOptional<MenuResponse>(MENU_RESPONSE_CACHE_SERIALIZATION).subscribe(Consumer {
                if (!it.isPresent()) {
                    ThreadUtils.runOnUiThread(menuLoader)
                }
            })
        }
    }

    /**
     * Writes only to disk; superAppMenu in memory and its observers are left unchanged.
     */
    fun saveSuperAppMenu(superAppMenu: SuperAppMenuResponse) {
        SerializerCache.save(MENU_RESPONSE_SUPPER_APP_CACHE_SERIALIZATION, superAppMenu)
    }

    fun requestLocation(address: String?) {
        if (locationDisposable != null) {
            return
        }
        locationDisposable = AddressesUtils.getLocation(AppContextHolder.context)
                .subscribe(SuperAppMenuRefreshLoader(address))
    }

    fun loadMenu(force: Boolean) {
        if (superAppMenuEnabled) {
            loadSuperAppMenu(force)
        } else {
            loadMainMenu(force)
            // The sections' menu shows the server's services too, in a row of their own.
            loadSuperAppMenu(force)
        }
    }

    fun isMenuItemEnabled(menuId: Int): Boolean {
        // Without a loaded menu every item counts as disabled.
        val response = menuResponse ?: return false
        // Smart menu items are searched first, and the first item whose name maps to menuId
        // decides; a match in the plain list is used only when no smart item matches.
        val smartMenuItems = response.getSmartMenuItems()
        if (smartMenuItems != null) {
            for (item in smartMenuItems) {
                if (MenuUtils.getMenuItemId(item.getName()) == menuId) {
                    return item.isEnabled()
                }
            }
        }

        val menuItems = response.getMenuItems()
        if (menuItems != null) {
            for (item in menuItems) {
                if (MenuUtils.getMenuItemId(item.getName()) == menuId) {
                    return item.isEnabled()
                }
            }
        }

        return false
    }

    fun clear() {
        // Running requests are disposed first, so a late response cannot write data back after the
        // cache is wiped.
        menuDisposable?.dispose()
        menuDisposable = null
        locationDisposable?.dispose()
        locationDisposable = null
        Preference.remove(MENU_FILE, PREF_LAST_LOADED_GAMES_TIMESTAMP)
        gamesLoadTime = -1
        SerializerCache.remove(MENU_ITEMS_GAMES_LIST_CACHE_SERIALIZATION)
        SerializerCache.remove(MENU_RESPONSE_CACHE_SERIALIZATION)
        SerializerCache.remove(MENU_RESPONSE_SUPPER_APP_CACHE_SERIALIZATION)
        // Setting both to null emits an empty Optional to every observer, even if the menus were
        // already null.
        menuResponse = null
        superAppMenu = null
    }

    @SuppressLint("CheckResult")
    fun refreshGames() {
        // Always goes to the network, whatever the games cache age, and saves the result with a
        // new timestamp.
        loadGamesFromWeb()
                .subscribe(Consumer { gamesSubject.onNext(it) }, RxUtil.errorConsumer())
    }

    fun loadGames(): Disposable {
        // The caller owns the returned Disposable; results reach gamesSubject, and errors go to
        // RxUtil's error consumer.
        val observable = if (isGamesCacheStale()) {
            loadGamesFromWeb()
        } else {
            loadGamesFromDb()
        }
        return observable
                .subscribe(Consumer { gamesSubject.onNext(it) }, RxUtil.errorConsumer())
    }
}
