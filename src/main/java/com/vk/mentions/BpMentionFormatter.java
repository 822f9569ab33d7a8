/*
 * Formats mentions as bracket markup such as "[id7|Name]". A BpMentionSpans also gets its bp index
 * and group. Link spans go through the shared bracket formatter, and other span kinds give an
 * empty string.
 */
package com.vk.mentions;

public final class BpMentionFormatter implements MentionFormatter {
    public String formatLink(ClickableMentionSpans spans, String name) {
        return MentionFormatter.DefaultFormatter.formatBracket(this, spans, name);
    }

    @Override // com.vk.mentions.MentionFormatter
    public String format(Spans spans, String name) {
        // ClickableMentionSpans always gets bracket syntax via the shared default.
        if (spans instanceof ClickableMentionSpans) {
            return formatLink((ClickableMentionSpans) spans, name);
        }
        // BpMentionSpans extends IdMentionSpans, so it enters this branch and is told apart by the
        // suffix check below.
        if (spans instanceof IdMentionSpans) {
            StringBuilder res = new StringBuilder();
            res.append('[');
            // A negative id marks a club and is written without its sign: id -5 gives
            // "[club5|...".
            res.append(((IdMentionSpans) spans).getId() < 0 ? "club" : "id");
            res.append(Math.abs(((IdMentionSpans) spans).getId()));
            // BpMentionSpans adds a ":bp" suffix, index before group: id 7, index 2, group 3 gives
            // "[id7:bp2_3|text]".
            res.append(spans instanceof BpMentionSpans ? ":bp" + ((BpMentionSpans) spans).getBpIndex() + '_' + ((BpMentionSpans) spans).getBpGroup() : "");
            res.append('|');
            // The result is the markup that TextMentionsHelper.findMentions reads back, as long as
            // name holds no '[', ']' or '|'.
            res.append(name);
            res.append(']');
            return res.toString();
        }
        // Unknown span types format to an empty string.
        return "";
    }
}
