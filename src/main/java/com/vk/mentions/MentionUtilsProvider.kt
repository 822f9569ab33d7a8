/*
 * Narrows getColor to a non-null Int, and on first use reads T from the type argument of the
 * direct superclass.
 */
package com.vk.mentions

import java.lang.reflect.ParameterizedType

/**
 * Makes the mention spans of one kind [T] for an edit text; [spanClass] finds them in the text
 * again (read from the subclass's type argument).
 */
abstract class MentionUtilsProvider<T : Spans> : MentionSpanProvider<T>() {
    abstract override fun getColor(): Int

    /**
     * The cast holds only for a class that extends MentionUtilsProvider directly with a concrete
     * T. For example, class P : MentionUtilsProvider<IdMentionSpans>() yields IdMentionSpans.
     */
    @Suppress("UNCHECKED_CAST")
    val spanClass: Class<T> by lazy {
        (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>
    }
}
