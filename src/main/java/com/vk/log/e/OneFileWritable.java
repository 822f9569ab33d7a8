/*
 * Appends log messages to a single file at getPath(), keeping one FileOutputStream open across
 * writes. onInit opens the stream. Each write first checks whether the file has vanished from disk
 * or the stream is missing. If so, it closes any stale stream and reopens before passing the
 * stream and message to writeAsync.
 */
package com.vk.log.e;

import com.vk.log.b.FileManager;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.Unit;

/**
 * Запись в фиксированный файл.
 */
public final class OneFileWritable extends FileWritable {
    private FileOutputStream stream;
    private File file;

    private final void openFile() {
        synchronized (this) {
            // Checked inside the lock so concurrent callers open the file only once. The file is
            // created through the file manager before its stream is opened.
            if (stream == null) {
                File file = new File(getPath());
                this.file = file;
                getFileManager().createFile(file);
                this.stream = FileManager.Defaults.openStream(getFileManager(), file, false, 2, null);
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    // Переоткрывает поток, если файл был удалён или поток ещё не открыт
    private final void reopenIfNeeded() {
        File file = this.file;
        // Groups as (file known and deleted from disk) or (no stream), so a missing stream always
        // triggers opening even when no file was recorded yet.
        if (file != null && !file.exists() || this.stream == null) {
            FileOutputStream fileOutputStream = this.stream;
            if (fileOutputStream != null) {
                getFileManager().close(fileOutputStream);
                this.stream = null;
            }
            openFile();
        }
    }

    @Override
    public void write(String msg) {
        reopenIfNeeded();
        writeAsync(this.stream, msg);
    }

    @Override
    public boolean isActive() {
        return this.stream != null;
    }

    @Override
    protected void onInit() {
        openFile();
    }

    @Override
    public void stop() {
    }
}
