// Stand-in for io.requery's sqlite-android: the configuration a database is opened with.
package io.requery.android.database.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the path and open flags a database is opened with; both are fixed once the object is
 * built.
 */
public final class SQLiteDatabaseConfiguration {

    public final String path;
    public final int openFlags;
    /**
     * Starts empty for every configuration. The field is final but the list is not, so callers add
     * to it after construction.
     */
    public final List<SQLiteCustomExtension> customExtensions = new ArrayList<>();

    public SQLiteDatabaseConfiguration(String path, int openFlags) {
        this.path = path;
        this.openFlags = openFlags;
    }
}
