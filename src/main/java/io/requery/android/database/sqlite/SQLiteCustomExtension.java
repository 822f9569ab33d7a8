// Stand-in for io.requery's sqlite-android: a native extension to load. Android's SQLite loads no
// extensions, so the stand-in only keeps the path and entry point.
package io.requery.android.database.sqlite;

/**
 * Keeps a library path and an entry point exactly as given, nulls included, and nothing in this
 * class checks or loads them.
 */
public final class SQLiteCustomExtension {

    public final String path;
    public final String entryPoint;

    public SQLiteCustomExtension(String path, String entryPoint) {
        this.path = path;
        this.entryPoint = entryPoint;
    }
}
