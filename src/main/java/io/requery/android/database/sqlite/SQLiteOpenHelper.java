// Stand-in for io.requery's sqlite-android open helper: hands on to
// android.database.sqlite.SQLiteOpenHelper and gives its callbacks the wrapping SQLiteDatabase.
package io.requery.android.database.sqlite;

import android.content.Context;
import android.database.DatabaseErrorHandler;

/**
 * Subclasses implement onCreate and onUpgrade against the wrapping SQLiteDatabase. The platform
 * helper held inside decides when the callbacks run. Each callback gets the cached wrapper that
 * getWritableDatabase and getReadableDatabase also return, as long as the platform database object
 * stays the same.
 */
public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;
    /**
     * The last wrapper built. It is reused while the platform database it wraps is the one being
     * handed over, so callbacks and callers share one instance.
     */
    private SQLiteDatabase wrapped;

    public SQLiteOpenHelper(Context context, String name, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        // No error handler is passed. Each platform callback below forwards to the same-named
        // method of this class, with the database wrapped first.
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version, (DatabaseErrorHandler) null) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onConfigure(wrap(db));
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onDowngrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onOpen(wrap(db));
            }
        };
    }

    /**
     * Synchronized because platform callbacks and callers on other threads can both reach the
     * cache. A new wrapper is made only when there is none yet or the platform hands over a
     * different database object; otherwise the cached one comes back.
     */
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (wrapped == null || wrapped.getDelegate() != db) {
            wrapped = new SQLiteDatabase(db);
        }
        return wrapped;
    }

    /** Extensions added to the configuration are not loaded: android's SQLite has none. */
    protected SQLiteDatabaseConfiguration createConfiguration(String path, int openFlags) {
        return new SQLiteDatabaseConfiguration(path, openFlags);
    }

    public SQLiteDatabase getWritableDatabase() {
        // Opening can run onConfigure, onCreate or onUpgrade, and onOpen before this returns.
        // Those calls fill the cache, so for the same database object the wrapper returned here is
        // the one they received.
        return wrap(helper.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase() {
        return wrap(helper.getReadableDatabase());
    }

    /**
     * Closes only the platform helper. The cached wrapper stays, and it is replaced once a
     * different database object comes back from a later open.
     */
    public void close() {
        helper.close();
    }

    public void onConfigure(SQLiteDatabase db) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * By default a downgrade is refused and opening fails with this exception. For example, a file
     * at version 3 opened with version 2 throws "Can't downgrade database from version 3 to 2".
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new android.database.sqlite.SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    public void onOpen(SQLiteDatabase db) {
    }
}
