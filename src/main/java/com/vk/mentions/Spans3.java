package com.vk.mentions;

/**
 * An id mention with extra bp values, written by BpMentionFormatter as ":bp<index>_<group>".
 */
public final class Spans3 extends Spans1 {
    private final int bpGroup;
    private final int bpIndex;

    /**
     * Takes group before index, the reverse of the order in the formatted output.
     */
    public Spans3(int id, int color, int bpGroup, int bpIndex) {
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
