/*
 * Reads and writes one bookmark flag, and where the flag is stored is left to the implementer.
 */
package core.data.fave.model;

/**
 * Something the user can save to his bookmarks (a link, an article ...), and whether it is saved.
 * Java, so that Kotlin callers may read the state as the property isFave.
 */
public interface Favable {
    boolean isFave();

    void setFave(boolean fave);
}
