/*
 * Adds a bp group and a bp index to the id and color of IdMentionSpans. Both are fixed at
 * construction, while color and selection stay changeable through the parent.
 */
package com.vk.mentions;

/**
 * An id mention with extra bp values, written by BpMentionFormatter as ":bp<index>_<group>".
 */
public final class BpMentionSpans extends IdMentionSpans {
    private final int bpGroup;
    private final int bpIndex;

    /**
     * Takes group before index, the reverse of the order in the formatted output.
     */
    public BpMentionSpans(int id, int color, int bpGroup, int bpIndex) {
        // id and color go to IdMentionSpans, whose formatters write the id and whose
        // updateDrawState uses the color.
        super(id, color);
        this.bpGroup = bpGroup;
        this.bpIndex = bpIndex;
    }

    public final int getBpGroup() {
        return this.bpGroup;
    }

    public final int getBpIndex() {
        return this.bpIndex;
    }
}
