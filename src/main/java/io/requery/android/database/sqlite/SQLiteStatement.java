// Stand-in for io.requery's sqlite-android statement: hands every call on to
// android.database.sqlite.SQLiteStatement.
package io.requery.android.database.sqlite;

/**
 * Wraps a platform statement for the SQLiteDatabase that made it. Binds and queries pass straight
 * through, while every write also reports to that database.
 */
public final class SQLiteStatement implements java.io.Closeable {

    /**
     * Told through afterWrite after each execute call; the simpleQuery reads never tell it.
     */
    private final SQLiteDatabase database;
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(SQLiteDatabase database, android.database.sqlite.SQLiteStatement statement) {
        this.database = database;
        this.statement = statement;
    }

    /**
     * Parameter indexes start at 1, as in the platform statement.
     */
    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        statement.bindBlob(index, value);
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public void execute() {
        statement.execute();
        // afterWrite runs only when execute returns normally; if the statement throws, the
        // database is not told.
        database.afterWrite();
    }

    public long executeInsert() {
        // The platform returns -1 when no row was inserted, and afterWrite is still called in that
        // case.
        long id = statement.executeInsert();
        database.afterWrite();
        return id;
    }

    public int executeUpdateDelete() {
        int count = statement.executeUpdateDelete();
        database.afterWrite();
        return count;
    }

    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    public String simpleQueryForString() {
        return statement.simpleQueryForString();
    }

    @Override
    public void close() {
        // Closes only the platform statement; the owning database is not told.
        statement.close();
    }
}
