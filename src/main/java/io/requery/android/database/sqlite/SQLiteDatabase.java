// Stand-in for io.requery's sqlite-android (a native SQLite build that no registry serves for the
// JVM): hands every call on to android.database.sqlite.SQLiteDatabase.
package io.requery.android.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.vk.sqliteext.observer.SQLiteChangesObserver;

/**
 * Wraps a platform SQLiteDatabase and passes calls straight to it, with one addition: an optional
 * observer that is told before the outermost transaction begins and after writes that land outside
 * any transaction.
 */
public final class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;
    /** Set by com.vk.sqliteext.observer when a listener is added. */
    public SQLiteChangesObserver observer;

    /**
     * The constructor is package-private, so only code in this package can wrap a database.
     */
    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public android.database.sqlite.SQLiteDatabase getDelegate() {
        return db;
    }

    public Cursor rawQuery(String sql, Object[] selectionArgs) {
        String[] args = null;
        if (selectionArgs != null) {
            args = new String[selectionArgs.length];
            for (int i = 0; i < args.length; i++) {
                // Each argument becomes its toString text and nulls stay null, so {5, null, "a"}
                // gives {"5", null, "a"}.
                args[i] = selectionArgs[i] == null ? null : selectionArgs[i].toString();
            }
        }
        return db.rawQuery(sql, args);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
        // Writes made inside a transaction are not reported here; endTransaction reports them once
        // the outermost transaction ends.
        afterWrite();
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
        afterWrite();
    }

    public SQLiteStatement compileStatement(String sql) {
        // The wrapper receives this database as well as the compiled statement.
        return new SQLiteStatement(this, db.compileStatement(sql));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        long id = db.insert(table, nullColumnHack, values);
        afterWrite();
        return id;
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int count = db.update(table, values, whereClause, whereArgs);
        afterWrite();
        return count;
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        int count = db.delete(table, whereClause, whereArgs);
        afterWrite();
        return count;
    }

    public void beginTransaction() {
        // prepare must run first, because after db.beginTransaction inTransaction would be true
        // and the observer would never be prepared.
        beforeTransaction();
        db.beginTransaction();
    }

    /** Android's database has no deferred mode; a non-exclusive transaction is the nearest. */
    public void beginTransactionDeferred() {
        beforeTransaction();
        db.beginTransactionNonExclusive();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
        // With nested transactions inTransaction stays true after an inner end, so only the
        // outermost end dispatches.
        afterWrite();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public void setMaxSqlCacheSize(int cacheSize) {
        db.setMaxSqlCacheSize(cacheSize);
    }

    public boolean enableWriteAheadLogging() {
        return db.enableWriteAheadLogging();
    }

    public String getPath() {
        return db.getPath();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    private void beforeTransaction() {
        // Only the outermost begin prepares the observer; a nested begin finds a transaction
        // already open and skips it.
        if (observer != null && !db.inTransaction()) observer.prepare();
    }

    void afterWrite() {
        // With a null observer, writes are reported to no one.
        if (observer != null && !db.inTransaction()) observer.dispatch();
    }
}
