/*
 * Declares a contract for turning spans and a name into mention text, plus a static helper that
 * renders the bracket form.
 */
package com.vk.mentions;

public interface MentionFormatter {
    String format(Spans spans, String name);

    public static final class DefaultFormatter {
        /**
         * Joins the span's mention text and the name between brackets, split by a bar: text t and
         * name Ann give [t|Ann].
         */
        public static String formatBracket(MentionFormatter mentionFormatter, ClickableMentionSpans spans, String name) {
            StringBuilder res = new StringBuilder();
            res.append('[');
            res.append(spans.getMentionText());
            res.append('|');
            res.append(name);
            res.append(']');
            return res.toString();
        }
    }
}
