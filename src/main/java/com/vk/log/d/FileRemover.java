/*
 * Resolves each given name to a file inside the directory and keeps only those that exist at
 * construction time. Later it deletes that snapshot through the FileManager. Files created after
 * construction are not removed, and the delete result is ignored.
 */
package com.vk.log.d;

import com.vk.log.b.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/** Adapter of the file manager to remove specified files inside the directory.
 */
public final class FileRemover {

    private final String directory;
    private final List<String> names;
    private final FileManager fileManager;
    private final List<File> existingFiles;

    public FileRemover(
            final String directory,
            final List<String> names,
            final FileManager fileManager
    ) {
        this.directory = directory;
        this.names = names;
        this.fileManager = fileManager;
        // The list is presized to the number of names. A duplicate name yields the same path
        // twice, so delete is called twice for it.
        final List<File> files = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.names, 10));
        for (final String name : this.names) {
            files.add(new File(this.directory + File.separator + name));
        }
        this.existingFiles = filterExisting(files);
    }

    // Implementation

    private List<File> filterExisting(final List<? extends File> files) {
        final List<File> existing = new ArrayList<>();
        for (final File f : files) {
            // Checks existence with File.exists directly rather than through fileManager.
            if (f.exists()) {
                existing.add(f);
            }
        }
        return existing;
    }

    // Public API

    /** Removes previously identified files. */
    public final void remove() {
        // If names is empty or none of the files existed, this loop does nothing.
        for (final File file : existingFiles) {
            fileManager.delete(file);
        }
    }
}
