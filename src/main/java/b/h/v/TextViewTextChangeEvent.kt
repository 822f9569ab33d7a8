package b.h.v

import android.widget.TextView

/**
 * RxBinding's text change of a TextView (no registry here serves RxBinding), under the name and
 * package the code imports it by. [d] is the text after the change, as the callers read it.
 */
class TextViewTextChangeEvent(
    val view: TextView,
    private val text: CharSequence,
    val start: Int,
    val before: Int,
    val count: Int
) {
    fun d(): CharSequence = text
}
