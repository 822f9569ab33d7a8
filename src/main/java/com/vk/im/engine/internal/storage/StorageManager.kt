/*
 * Owns one SQLite database for the messaging engine and hands out per-area storage delegates that
 * all work through one shared StorageEnvironmentImpl. Nothing is opened at construction. The
 * helper, the writable connection, the environment and each delegate are built lazily on first
 * use, so the first accessor read or runInTransaction call opens the database. When the connection
 * is first opened it gets a change listener, which forwards row changes of the messages table to
 * the given StorageChangesListener. release detaches that listener and closes the helper.
 */
package com.vk.im.engine.internal.storage

import android.content.Context
import android.text.TextUtils
import com.vk.im.engine.internal.storage.delegates.members.MembersStorageManager
import com.vk.im.engine.internal.storage.delegates.account.AccountStorageManager
import com.vk.im.engine.internal.storage.delegates.android_contacts.AndroidContactsStorageManager
import com.vk.im.engine.internal.storage.delegates.buttons.ButtonsStorageManager
import com.vk.im.engine.internal.storage.delegates.contacts.ContactsStorageManager
import com.vk.im.engine.internal.storage.delegates.dialogs.DialogThemeStorage
import com.vk.im.engine.internal.storage.delegates.dialogs.DialogsStorageManager
import com.vk.im.engine.internal.storage.delegates.emails.EmailsStorageManager
import com.vk.im.engine.internal.storage.delegates.groups.GroupsStorageManager
import com.vk.im.engine.internal.storage.delegates.key_value.KeyValueStorageManager
import com.vk.im.engine.internal.storage.delegates.messages.MsgStorageManager
import com.vk.im.engine.internal.storage.delegates.search.SearchStorageManager
import com.vk.im.engine.internal.storage.f.c.SystemStorageManager
import com.vk.im.engine.internal.storage.delegates.upload.UploadStorageManager
import com.vk.im.engine.internal.storage.delegates.users.UsersStorageManager
import com.vk.im.engine.internal.storage.structure.DbMigration
import com.vk.im.engine.internal.storage.structure.DbSchema
import com.vk.im.engine.j.DialogThemesProvider
import com.vk.im.engine.models.Member
import com.vk.im.engine.utils.collection.toIntCollection
import com.vk.libsqliteext.dropAll
import com.vk.sqliteext.observer.SQLiteContentChangesListener
import com.vk.sqliteext.observer.addChangesListener
import com.vk.sqliteext.observer.removeChangesListener

/**
 * member is passed only to the open helper, dialogThemesProviders only to DialogThemeStorage, and
 * triggerFactory only to the environment.
 */
class StorageManager(
        private val context: Context,
        private val dbFileName: String,
        private val dbSchema: DbSchema,
        private val dbMigration: DbMigration,
        member: Member,
        dialogThemesProviders: List<DialogThemesProvider>,
        private val changesListener: StorageChangesListener,
        triggerFactory: StorageTriggerFactory)
{
    private val sqliteDbOpenHelper by lazy {
        DatabaseOpenHelper(context, dbFileName, dbSchema, dbMigration, member)
    }
    /**
     * The changes listener is attached inside this lazy initializer, so any path that first
     * touches the connection registers it, and the lazy runs its initializer only once.
     */
    private val sqliteDb by lazy {
        sqliteDbOpenHelper.writableDatabase.also { it.addChangesListener(messagesChangesListener) }
    }
    /**
     * Declared after sqliteDb, but it is set by the time that lazy runs, because no initializer or
     * init block reads sqliteDb during construction.
     */
    private val messagesChangesListener = MessagesChangesListener()

    /**
     * Receives this manager itself plus the connection, and every delegate below shares this
     * single instance.
     */
    private val cacheEnvironment by lazy { StorageEnvironmentImpl(this, sqliteDb, triggerFactory) }

    private val dialogThemesStorage by lazy { DialogThemeStorage(cacheEnvironment, dialogThemesProviders) }
    private val accountStorageManager by lazy { AccountStorageManager(cacheEnvironment) }
    private val dialogsManager by lazy { DialogsStorageManager(cacheEnvironment) }
    private val emailsStorageManager by lazy { EmailsStorageManager(cacheEnvironment) }
    private val groupsStorageManager by lazy { GroupsStorageManager(cacheEnvironment) }
    private val msgsManager by lazy { MsgStorageManager(cacheEnvironment) }
    private val systemStorageManager by lazy { SystemStorageManager(cacheEnvironment) }
    private val uploadStorageManager by lazy { UploadStorageManager(cacheEnvironment) }
    private val usersStorageManager by lazy { UsersStorageManager(cacheEnvironment) }
    private val keyValueStorageManager by lazy { KeyValueStorageManager(cacheEnvironment) }
    private val searchStorageManager by lazy { SearchStorageManager(cacheEnvironment) }
    private val contactsStorageManager by lazy { ContactsStorageManager(cacheEnvironment) }
    private val androidContactsStorageManager by lazy { AndroidContactsStorageManager(cacheEnvironment) }
    private val buttonsStorageManager by lazy { ButtonsStorageManager(cacheEnvironment) }
    private val membersStorageManager by lazy { MembersStorageManager(cacheEnvironment) }

    init {
        // TextUtils.isEmpty rejects an empty name, so construction fails before any lazy touches
        // the database.
        if (TextUtils.isEmpty(dbFileName)) {
            throw IllegalArgumentException("dbFileName is null or empty. Given: $dbFileName")
        }
    }

    /**
     * Runs the block with this manager inside one transaction and returns its result. The
     * transaction is marked successful only if the block returns normally. If the block throws,
     * the exception propagates and endTransaction in the finally runs without that mark.
     */
    fun <Result> runInTransaction(functions: (StorageManager) -> Result): Result {
        sqliteDb.beginTransactionDeferred()
        try {
            val res = functions(this)
            sqliteDb.setTransactionSuccessful()
            return res
        } finally {
            sqliteDb.endTransaction()
        }
    }

    fun openDatabase() {
        // Calls the helper's clear without reading sqliteDb, so no connection is opened and no
        // listener is attached here.
        sqliteDbOpenHelper.clear()
    }

    fun initSchema() {
        // Reading sqliteDb opens the connection if needed; dropAll runs first so that createTables
        // starts from whatever dropAll leaves.
        sqliteDb.dropAll()
        dbSchema.createTables(sqliteDb)
    }

    fun release() {
        // Reading sqliteDb here opens the connection if it was never used, because the property is
        // lazy. The listener is removed before the helper is closed.
        sqliteDb.removeChangesListener(messagesChangesListener)
        sqliteDbOpenHelper.close()
    }

    /**
     * Each accessor returns a lazily built delegate, so the first read of any of them opens the
     * database through cacheEnvironment.
     */
    val accountStorage get() = accountStorageManager

    val androidContactsStorage get() = androidContactsStorageManager

    val buttonsStorage get() = buttonsStorageManager

    val contactsStorage get() = contactsStorageManager

    /**
     * Built on first read over the same shared environment as the other delegates.
     */
    val friendsStorage by lazy { com.vk.im.engine.internal.storage.delegates.users.FriendsStorageManager(cacheEnvironment) }

    val dialogsStorage get() = dialogsManager

    val emailsStorage get() = emailsStorageManager

    val groupsStorage get() = groupsStorageManager

    val keyValueStorage get() = keyValueStorageManager

    val msgsStorage get() = msgsManager

    val searchStorage get() = searchStorageManager

    val systemStorage get() = systemStorageManager

    val dialogThemes get() = dialogThemesStorage

    val uploadStorage get() = uploadStorageManager

    val usersStorage get() = usersStorageManager

    val membersStorage get() = membersStorageManager

    /** The engine's temporary files. */
    val tempStorage by lazy { com.vk.im.engine.internal.storage.delegates.temp.TempStorageManager(java.io.File(context.cacheDir, "im_tmp")) }

    /** What the last contacts sync found. */
    val contactsSyncStats by lazy { com.vk.im.engine.internal.storage.delegates.contacts.ContactsSyncStats(keyValueStorage) }


    /**
     * An inner class so that it can reach the enclosing manager's changesListener.
     */
    private inner class MessagesChangesListener() : SQLiteContentChangesListener {


        override fun onChanges(tableName: String, added: MutableCollection<Long>, updated: MutableCollection<Long>, deleted: MutableCollection<Long>) {
            // Only the messages table is forwarded, and changes to any other table are ignored.
            when (tableName) {
                "messages" -> {
                    // Row ids arrive as Long and are narrowed with toInt, which keeps only their
                    // low 32 bits. They are then passed on in added, updated, deleted order.
                    changesListener.onChanged(added.map { it.toInt() }.toIntCollection(), updated.map { it.toInt() }.toIntCollection(), deleted.map { it.toInt() }.toIntCollection())
                }
            }
        }

    }

}
