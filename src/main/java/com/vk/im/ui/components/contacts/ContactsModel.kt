/*
 * Holds the contacts screen state and turns it into list items for a RecyclerView. Every mutator
 * publishes a new ContactsState copy to stateSubject. The pipeline set up in init rebuilds the
 * item list on the io scheduler, filters it against the allowed views and the search query, and
 * pairs each list with a DiffUtil result computed against the list before it. Selection lives
 * outside ContactsState, so selection changes re-push the current state to force a rebuild.
 * Observers receive items, errors, loading and selection signals on the main thread.
 */
package com.vk.im.ui.components.contacts

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import com.vk.core.concurrent.VkExecutors
import com.vk.core.extensions.add
import com.vk.core.extensions.asMap
import com.vk.core.extensions.capitalize
import com.vk.core.extensions.decapitalize
import com.vk.im.engine.models.ImExperiments
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.contacts.ContactSyncState
import com.vk.im.ui.components.contacts.tasks.ContactsListBuilder
import com.vk.im.ui.components.contacts.vc.ContactsViews
import com.vk.im.ui.components.contacts.vc.button.ButtonItem
import com.vk.im.ui.components.contacts.vc.contact.ContactItem
import com.vk.im.ui.components.contacts.vc.e.NotFoundItem
import com.vk.im.ui.components.contacts.vc.newusers.NewUsersItemItem
import com.vk.im.ui.components.contacts.vc.nocontacts.NoContactsItem
import com.vk.im.ui.components.contacts.vc.requestpermission.RequestPermissionItem
import com.vk.im.ui.components.contacts.vc.selection.SelectionPreviewItem
import com.vk.im.ui.q.g.a.b.DialogsHasContactsItem
import com.vk.im.ui.q.g.a.a.DialogsNoContactsItem
import com.vk.im.ui.views.adapter_delegate.ListItem
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Класс хранения модели экрана
 *
 * Фактически, изменяет данные, а затем публикует результат.
 *
 * @param experiments Объект настроек
 * @param fixedAllowedVies Доступные ui компоненты (виджеты)
 * @param actionModeAllowed должен ли быть разрешен режим выбора
 * @param actionModeDoneOverride текст, передаваемый в превью выбора
 */
@SuppressLint("CheckResult")
class ContactsModel(
    private val experiments: ImExperiments,
    fixedAllowedVies: Set<ContactsViews>,
    private val actionModeAllowed: Boolean,
    private val actionModeDoneOverride: String?,
    private val disableActions: Set<Int>
) {
    /**
     * Single source of truth for the screen. It starts with no profiles and the constructor's view
     * set, and getState reads its latest value.
     */
    private val stateSubject = BehaviorSubject.createDefault<ContactsState>(ContactsState(emptyList(), fixedAllowedVies))
    /**
     * Holds the latest list with its diff. The default pair carries a null diff, and it stays
     * until a second state arrives, because a diff needs two lists.
     */
    private val itemsSubject = BehaviorSubject.createDefault<kotlin.Pair<List<ListItem>, DiffUtil.DiffResult?>>(
        java.util.Collections.emptyList<ListItem>() to null
    )
    /**
     * Emits Unit whenever selectedProfiles is replaced; it carries no payload.
     */
    private val selectionSubject = BehaviorSubject.createDefault(Unit)
    private var items: List<ListItem> = emptyList()
    /**
     * Replaced as a whole rather than mutated. toListItems reads it for SelectionPreviewItem and
     * for the selected-id map.
     */
    private var selectedProfiles = emptyList<Profile>()

    init {
        // buffer(2, 1) emits overlapping pairs of consecutive filtered lists, e.g. [L0, L1] then
        // [L1, L2], so DiffFunction always diffs a list against the one published before it.
        stateSubject
            .observeOn(VkExecutors.io.scheduler())
            .map { state -> filter(toListItems(state)) }
            .doOnNext { items = it }
            .buffer(2, 1)
            .map(DiffFunction)
            .subscribe { itemsSubject.onNext(it) }
    }

    private fun toListItems(state: ContactsState): MutableList<ListItem> {
        // Ids of the selected profiles, turned into a map that is handed to every ContactItem.
        val selected = selectedProfiles.map { it.id }.asMap()
        val items = ArrayList<ListItem>(state.profiles.size)

        // Items are built in a fixed order: selection preview, create-chat and casper-chat
        // buttons, the early invite button, the empty or permission blocks, new users, birthdays,
        // hints, contacts, then the late invite button.
        if (actionModeAllowed && isViewAllowed(ContactsViews.SELECTION_PREVIEW)) {
            items.add(SelectionPreviewItem(selectedProfiles, actionModeDoneOverride))
        }
        items.add(ButtonItem.CreateChatButton, isViewAllowed(ContactsViews.CREATE_CHAT))
        items.add(ButtonItem.CasperChatButton, experiments.isCallsEnabled && isViewAllowed(ContactsViews.CREATE_CASPER_CHAT))

        // The invite button goes here when there are new local contacts and otherwise after the
        // contacts, so it is placed in one spot only.
        if (state.listState.hasNewLocalContacts) {
            items.add(ButtonItem.InviteButton, isViewAllowed(ContactsViews.INVITE))
        }

        // Если нет ни контактов, ни подсказок
        if (state.profiles.isEmpty() && state.listState.hintUsers.isEmpty()) {
            // The empty and non-empty conditions are exact opposites, so only one of the two item
            // pairs is added.
            items.add(NoContactsItem(state.listState.syncState))
            items.add(DialogsNoContactsItem(state.listState.syncState))
        }

        // Если есть контакты или подсказки
        if (state.profiles.isNotEmpty() || state.listState.hintUsers.isNotEmpty()) {
            items.add(RequestPermissionItem(state.listState.syncState))
            items.add(DialogsHasContactsItem(state.listState.syncState))
        }

        // Выделяем новых пользователей если их много больше 3х
        if (state.listState.newUsers.size > 3) {
            // Example: 4 new users give one grouped item, while 3 new users give three
            // ContactItems with code 4.
            items.add(NewUsersItemItem(state.listState.newUsers))
        } else {
            state.listState.newUsers.forEach { items.add(ContactItem(it, 4, selected)) }
        }

        // Дни рождений пользователей
        state.listState.birthdays.forEach { items.add(ContactItem(it, 2, selected)) }

        // Подсказки
        state.listState.hintUsers.forEach { items.add(ContactItem(it, 1, selected)) }

        // Контакты
        state.profiles.forEach { profile ->
            val type = when (profile.memberType) {
                // filter matches type() on rows against the codes used here and above (4 new
                // users, 2 birthdays, 1 hints, 0 users, 3 contacts). Any member type other than
                // USER or CONTACT throws and ends the list build.
                MemberType.USER -> 0
                MemberType.CONTACT -> 3
                else -> throw IllegalArgumentException("Unexpected profile $profile")
            }
            items.add(ContactItem(profile, type, selected))
        }

        // Кнопка пригласить друзей
        if (!state.listState.hasNewLocalContacts) {
            items.add(ButtonItem.InviteButton, isViewAllowed(ContactsViews.INVITE))
        }
        return items
    }

    /**
     * Проверяем, нужно ли показывать запрос разрешения на контакты
     *
     * @param state состояние контактов
     * @return результат проверки
     */
    private fun isSyncPending(state: ContactsListState): Boolean {
        val contactSyncState = state.syncState
        // The passed state and the model's current state are both checked. A DONE current state
        // wins even if the passed state is still pending.
        val currentSyncState = getState().listState.syncState

        if (contactSyncState in listOf(ContactSyncState.PERMITTED, ContactSyncState.DONE, ContactSyncState.HIDDEN)) {
            return false
        }

        if (currentSyncState in listOf(ContactSyncState.DONE)) {
            return false
        }

        // Times are compared in milliseconds. Example: first asked 1000 ms ago with a lifetime of
        // 5000 ms gives 1000 < 5000, so true; after 6000 ms it gives false.
        return System.currentTimeMillis() - state.permissionRequestFirstTime < state.permissionRequestLifeTime
    }

    private fun isViewAllowed(views: ContactsViews): Boolean {
        // Reads the latest ContactsState, so the allowed views are whatever the current state
        // carries, not only the constructor's set.
        return getState().allowedViews.contains(views)
    }

    /**
     * Проверяем, разрешена, завершена или скрыта синхронизация контактов
     *
     * @param state статус контактов
     * @return результат проверки
     */
    private fun isSyncFinished(state: ContactsListState): Boolean {
        // These are the same states for which isSyncPending returns false up front. For one given
        // state, the invite button (finished) and the permission request (pending) therefore never
        // both pass.
        return state.syncState in listOf(ContactSyncState.PERMITTED, ContactSyncState.DONE, ContactSyncState.HIDDEN)
    }

    /**
     * Фильтруем отображаемые элементы в зависимости от запроса
     */
    private fun filter(items: List<ListItem>): List<ListItem> {
        val filtered = ArrayList<ListItem>(items.size)
        // A null filter means no search. setSearchQuery never stores a blank string.
        val hasFilter = getState().filter != null
        val filter = getState().filter?.capitalize()
        val filterLook = getState().filter?.decapitalize()

        // Items whose type no branch below handles, such as NotFoundItem, are not copied.
        items.forEach { item ->
            when (item) {
                is RequestPermissionItem -> if (!hasFilter && isViewAllowed(ContactsViews.REQUEST_PERMISSION)) {
                    filtered.add(item, isSyncPending(getState().listState))
                }

                is NewUsersItemItem -> if (!hasFilter && isViewAllowed(ContactsViews.NEW_USERS)) {
                    filtered.add(item)
                }

                is NoContactsItem -> if (!hasFilter && isViewAllowed(ContactsViews.EMPTY)) {
                    // This checks the unfiltered items, so the empty block stays only when no
                    // contact row was built at all.
                    filtered.add(item, items.none { it is ContactItem })
                }

                is ButtonItem.CreateChatButton -> if (isViewAllowed(ContactsViews.CREATE_CHAT)) {
                    filtered.add(item)
                }

                is ButtonItem.CasperChatButton -> if (isViewAllowed(ContactsViews.CREATE_CASPER_CHAT)) {
                    filtered.add(item)
                }

                is ButtonItem.InviteButton -> if (!hasFilter && isViewAllowed(ContactsViews.INVITE)) {
                    filtered.add(item, isSyncFinished(getState().listState))
                }

                is ContactItem -> {
                    // Profiles whose id is in disableActions are dropped whatever the query.
                    val isDisabled = item.profile.id in disableActions
                    // The name has to hold the query, compared once in capitalized and once in
                    // decapitalized form.
                    val predicate = if (hasFilter) item.profile.name().contains(filter ?: "", true) || item.profile.name().contains(filterLook ?: "", true) else true

                    if (!isDisabled && predicate) {
                        // Maps the row's code to the view it requires, and an unknown code yields
                        // null, which drops the row. Example: a birthday row with code 2 needs
                        // BIRTHDAYS.
                        val type = when (item.type()) {
                            1 -> ContactsViews.HINTS
                            2 -> ContactsViews.BIRTHDAYS
                            3 -> ContactsViews.CONTACTS
                            4 -> ContactsViews.NEW_USERS
                            0 -> ContactsViews.DEFAULT
                            else -> null
                        }

                        if (type != null) {
                            filtered.add(item, isViewAllowed(type))
                        }
                    }
                }

                is DialogsNoContactsItem -> {
                    if (isViewAllowed(ContactsViews.DIALOGS_NO_CONTACTS)) {
                        filtered.add(item)
                    }
                }

                is DialogsHasContactsItem -> {
                    if (isViewAllowed(ContactsViews.DIALOGS_HAS_CONTACTS)) {
                        filtered.add(item)
                    }
                }

                is SelectionPreviewItem -> if (actionModeAllowed && isViewAllowed(ContactsViews.SELECTION_PREVIEW)) {
                    filtered.add(item)
                }
            }
        }

        // When a search matches no contact, every surviving item, buttons included, is removed and
        // NotFoundItem is shown alone.
        if (hasFilter && filtered.none { it is ContactItem }) {
            filtered.removeAll(MatchAllFilter)
            filtered.add(NotFoundItem.INSTANCE)
        }

        return filtered
    }

    fun resetSelection() {
        selectedProfiles = listOf()
        selectionSubject.onNext(Unit)
        // Re-publishing the unchanged state makes toListItems run again, because selection is read
        // there and not stored in ContactsState.
        stateSubject.onNext(getState())
    }

    fun setSearchQuery(query: CharSequence) {
        // Example: "  ann " becomes the filter "ann", while "   " or "" clears the filter.
        if (query.isNotBlank()) {
            stateSubject.onNext(getState().copy(filter = query.trim().toString()))
        } else {
            stateSubject.onNext(getState().copy(filter = null))
        }
    }

    fun toggleSelection(profile: Profile) {
        // Works on a copy, so the previous list object stays unchanged when the field is swapped.
        val selected = ArrayList(selectedProfiles)
        if (isSelected(profile)) {
            selected.remove(profile)
        } else {
            selected.add(profile)
        }

        this.selectedProfiles = selected
        this.selectionSubject.onNext(Unit)
        this.stateSubject.onNext(getState())
    }

    fun updateProfiles(profilesInfo: ProfilesInfo) {
        // Runs on the io executor. Profiles keep their order and count, and each is replaced by
        // the entry with the same id from profilesInfo when there is one. Example: [A(1), B(2)]
        // with info holding id 2 gives [A, B'].
        VkExecutors.io.executor().submit(Runnable {
            val current = getState().profiles
            val profiles = ArrayList<Profile>(current.size)
            current.forEach { profiles.add(profilesInfo.get(it.id) ?: it) }
            stateSubject.onNext(getState().copy(profiles = profiles))
        })
    }

    fun updateSyncState(state: ContactSyncState) {
        val listState = getState().listState.copy(syncState = state)
        val model = getState().copy(listState = listState)
        stateSubject.onNext(model)
    }

    fun updateContacts(contacts: ContactsList, list: List<Profile>?) {
        // An empty incoming hint list keeps the previous hints instead of clearing them.
        val hints = if (contacts.state.hintUsers.isEmpty()) {
            getState().listState.hintUsers
        } else {
            contacts.state.hintUsers
        }

        // A contacts update also clears the error and the loading flag.
        val model = getState().copy(
            listState = contacts.state.copy(hintUsers = hints),
            profiles = contacts.contacts,
            error = null,
            loading = false
        )

        // A null list leaves the selection untouched. A non-null list replaces it and signals
        // selection before the new state is published.
        if (list != null) {
            selectedProfiles = list
            selectionSubject.onNext(Unit)
        }

        stateSubject.onNext(model)
    }

    fun setError(e: Throwable?) {
        stateSubject.onNext(getState().copy(error = e))
    }

    /**
     * Ребилд списка контактов
     *
     * @param list обновленый список контактов
     */
    fun rebuildProfiles(list: List<Profile>) {
        // Merges the current profiles with list in ProfilesSimpleInfo and rebuilds the profile
        // list with the current sortOrder, on the io executor.
        VkExecutors.io.executor().submit(Runnable {
            val simpleProfilesInfo = ProfilesSimpleInfo(getState().profiles)
            simpleProfilesInfo.addProfiles(list)
            stateSubject.onNext(getState().copy(profiles = ContactsListBuilder.build(simpleProfilesInfo, getState().listState.sortOrder)))
        })
    }

    fun setLoading(isLoading: Boolean) {
        stateSubject.onNext(getState().copy(loading = isLoading))
    }

    fun getSelectedProfiles(): List<Profile> {
        return selectedProfiles
    }

    fun setTopProfiles(topProfiles: List<Profile>) {
        // Keeps at most the first five profiles: 8 profiles give 5, and 3 give 3.
        val listState = getState().listState.copy(hintUsers = topProfiles.subList(0, minOf(topProfiles.size, 5)))
        val model = getState().copy(listState = listState)
        stateSubject.onNext(model)
    }

    fun isSelected(profile: Profile): Boolean {
        // Profiles match by id, not by object equality.
        return selectedProfiles.any { profile.id == it.id }
    }

    /**
     * Получение текущего состояния модели экрана
     *
     * @return состояние
     */
    fun getState(): ContactsState {
        // The subject is created with a default value, so it holds a value from construction on.
        return stateSubject.value!!
    }

    fun observeItems(): Observable<Pair<List<ListItem>, DiffUtil.DiffResult?>> {
        // New subscribers immediately get the latest pair, because itemsSubject is a
        // BehaviorSubject.
        return itemsSubject.observeOn(AndroidSchedulers.mainThread())
    }

    fun observeErrors(): Observable<Pair<Throwable?, Boolean>> {
        // Pairs are compared by equality, so consecutive states carrying the same error emit only
        // once.
        return stateSubject.map(ErrorFunction).distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())
    }

    fun observeLoading(): Observable<Boolean> {
        return stateSubject.map(LoadingFunction).distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())
    }

    fun observeSelection(): Observable<Unit> {
        return selectionSubject.observeOn(AndroidSchedulers.mainThread())
    }
}
