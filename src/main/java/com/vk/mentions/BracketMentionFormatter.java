/*
 * Formats mentions as "[id7|Name]" or "[club5|Name]". Link spans take the shared bracket form, and
 * other span kinds give an empty string.
 */
package com.vk.mentions;

public final class BracketMentionFormatter implements MentionFormatter {
    /**
     * Public, so a ClickableMentionSpans can be formatted without the type checks in format.
     */
    public String formatLink(ClickableMentionSpans spans, String name) {
        return MentionFormatter.DefaultFormatter.formatBracket(this, spans, name);
    }

    @Override // com.vk.mentions.MentionFormatter
    public String format(Spans spans, String name) {
        // ClickableMentionSpans takes the shared bracket form before the id-based branch.
        if (spans instanceof ClickableMentionSpans) {
            return formatLink((ClickableMentionSpans) spans, name);
        }
        // BpMentionSpans also takes this branch with its bp values dropped: id 7 with index 2 and
        // group 3 still gives "[id7|Name]".
        if (spans instanceof IdMentionSpans) {
            StringBuilder res = new StringBuilder();
            res.append('[');
            // Negative ids become "club" plus the absolute value: id -5 with text "A" gives
            // "[club5|A]".
            res.append(((IdMentionSpans) spans).getId() < 0 ? "club" : "id");
            res.append(Math.abs(((IdMentionSpans) spans).getId()));
            res.append('|');
            res.append(name);
            res.append(']');
            return res.toString();
        }
        // Other span types format to an empty string.
        return "";
    }
}
