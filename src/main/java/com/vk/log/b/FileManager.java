package com.vk.log.b;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public interface FileManager {

    boolean exists(File file);

    boolean zipFiles(String rootPath, List<File> files, File outputFile);

    boolean delete(File file);

    boolean ensureDirectory(File dir);

    /** Creates the file and its parent directories; false if it already exists or cannot be made. */
    boolean createFile(File file);

    /** Deletes and creates the file again, leaving it empty. */
    boolean resetFile(File file);

    /** See {@link FileOutputStream#FileOutputStream(File, boolean)}.
     * The default value of 'append' is applied by {@link Defaults#openStream}.
     */
    FileOutputStream openStream(File file, boolean append);

    /** Opens the file for appending. */
    default FileOutputStream openStream(File file) {
        return openStream(file, true);
    }

    void close(Closeable stream);

    void writeToStream(final OutputStream stream, final String text);

    /** Writes the specified text into the given file. */
    void writeToFile(final StringBuilder text, final File target);

    /** Default arguments support. */
    final class Defaults {
        /** Calls {@link FileManager#openStream(File, boolean)}, using 'append' = true when bit 2 of the mask is set. */
        public static FileOutputStream openStream(
                final FileManager self,
                final File file,
                boolean append,
                final int mask,
                final Object handler
        ) {
            // A non-null handler always causes the exception below; openStream is never called in
            // that case.
            if (handler == null) {
                if ((mask & 2) != 0) {
                    append = true;
                }
                return self.openStream(file, append);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: openStream");
        }
    }
}
