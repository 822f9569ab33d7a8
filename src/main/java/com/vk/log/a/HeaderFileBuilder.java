package com.vk.log.a;

/** Helps to build a header section for the file.
 */
public final class HeaderFileBuilder {

    private final StringBuilder buffer = new StringBuilder();

    /** Adds a line to the header.
     * @param label the label of the value.
     * @param value the value of the line.
     * @return self-reference for chained calls.
     */
    public final HeaderFileBuilder addLine(final Object label, final Object value) {
        // No separator is inserted between label and value. The label must carry its own
        // delimiter, for example "Version: ".
        buffer.append(label);
        buffer.append(value);
        buffer.append("\n");
        return this;
    }

    /** Finishes the header section.
     * @return the resulting buffer.
     */
    public final StringBuilder endSection() {
        // Two extra newlines follow the last line's newline, leaving two blank lines after the
        // header. This returns the internal buffer, so later addLine calls keep appending to the
        // same text.
        return buffer.append("\n\n");
    }
}
