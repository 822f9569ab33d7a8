/*
 * Declares a contract that formats text with a list of string arguments, plus a helper that calls
 * it with no arguments. A private singleton is created when the interface itself is initialized.
 */
package com.vk.im.ui.components.dialogs_list.formatters;

import java.util.List;

import kotlin.collections.CollectionsKt;

public interface Formatter {
    CharSequence format(CharSequence charSequence, List<String> args);

    /**
     * As an interface field it is implicitly public static final; its initializer calls
     * initialize(), which loads FormatterSingleton and is true when INSTANCE is non-null.
     */
    boolean initialized = initialize();

    final class FormatterUtils {
        public static CharSequence format(Formatter formatter, CharSequence text) {
            // Passes an empty argument list, so implementations must accept a call with no
            // arguments.
            return formatter.format(text, CollectionsKt.emptyList());
        }
    }

    final class FormatterSingleton {
        static final FormatterSingleton INSTANCE = new FormatterSingleton();

        /**
         * The private constructor leaves INSTANCE as the only object of this class.
         */
        private FormatterSingleton(){}
    }

    // Forces the singleton to be created together with the interface
    static boolean initialize() {
        return FormatterSingleton.INSTANCE != null;
    }
}
