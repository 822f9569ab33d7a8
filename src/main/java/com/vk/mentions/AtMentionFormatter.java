/*
 * Formats mentions in the "@id7 (Name)" style. Link spans are handed to the shared bracket form.
 * Id spans get "@", then "club" or "id", then the id without its sign, then the name in
 * parentheses.
 */
package com.vk.mentions;

public final class AtMentionFormatter implements MentionFormatter {
    /**
     * Public, so a ClickableMentionSpans can be formatted directly through
     * DefaultFormatter.formatBracket, without the type checks in format.
     */
    public String formatLink(ClickableMentionSpans spans, String name) {
        return MentionFormatter.DefaultFormatter.formatBracket(this, spans, name);
    }

    @Override // com.vk.mentions.MentionFormatter
    public String format(Spans spans, String name) {
        // ClickableMentionSpans is checked first and always gets bracket syntax, whatever this formatter's style.
        if (spans instanceof ClickableMentionSpans) {
            return formatLink((ClickableMentionSpans) spans, name);
        }
        // BpMentionSpans extends IdMentionSpans, so it also takes this branch and its bp values
        // are left out.
        if (spans instanceof IdMentionSpans) {
            StringBuilder res = new StringBuilder();
            res.append('@');
            // A negative id marks a community: id -5 with text "A" yields "@club5 (A)", id 7
            // yields "@id7 (A)".
            res.append(((IdMentionSpans) spans).getId() < 0 ? "club" : "id");
            res.append(Math.abs(((IdMentionSpans) spans).getId()));
            res.append(" (");
            // name is appended as given, and a null name becomes the text "null".
            res.append(name);
            res.append(')');
            return res.toString();
        }
        // Spans of any other type produce an empty string rather than null.
        return "";
    }
}
