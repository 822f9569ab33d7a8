/*
 * Declares a converter that first reports whether it can handle a source Uri and then turns it
 * into a result Uri, writing into a given directory and optionally reporting progress. It may be
 * interrupted or fail with FileNotFoundException or ConverterException. Defaults holds a no-op
 * fallback converter, reached through DEFAULTS.getDefaultConverter().
 */
package com.vk.im.engine.j;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.exceptions.ConverterException;

import java.io.File;
import java.io.FileNotFoundException;

public interface FileConverter {

    /**
     * Shared Defaults singleton, so callers can reach the fallback converter without creating one.
     */
    Defaults DEFAULTS = Defaults.INSTANCE;

    /**
     * @return true if converter can convert file
     */
    boolean canConvert(@NonNull Context context, @NonNull Uri from);

    /**
     * Преобразует файл из одного формата в другой
     */
    @NonNull
    Uri convert(@NonNull Context context, @NonNull Uri from, @NonNull File dir, @Nullable ProgressListener progressListener)
            throws InterruptedException, FileNotFoundException, ConverterException;

    final class Defaults {

        static final Defaults INSTANCE = new Defaults();
        /**
         * Fallback converter: canConvert answers false for every Uri, and convert hands back the
         * input Uri unchanged without using dir or calling the listener.
         */
        private static final FileConverter defaultConverter = new FileConverter() {

            @Override
            public boolean canConvert(@NonNull Context context, @NonNull Uri from) {
                return false;
            }

            @NonNull
            @Override
            public Uri convert(@NonNull Context context, @NonNull Uri from, @NonNull File dir, @Nullable ProgressListener progressListener) {
                return from;
            }
        };

        /**
         * Private constructor leaves INSTANCE as the only Defaults object.
         */
        private Defaults() {
        }

        public final FileConverter getDefaultConverter() {
            return defaultConverter;
        }
    }
}
