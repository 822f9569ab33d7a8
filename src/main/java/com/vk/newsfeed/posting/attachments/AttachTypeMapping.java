/*
 * Holds two lookup tables that turn a PostingAttachActivity.AttachType ordinal into a fixed case
 * number, so attachment handling can branch on a small integer. Both tables are filled once, in
 * the static block, when the class first loads. Any attach type not listed keeps the default 0 in
 * both.
 */
package com.vk.newsfeed.posting.attachments;

// Ordinal lookup tables for switches over PostingAttachActivity.AttachType
public final class AttachTypeMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[PostingAttachActivity.AttachType.values().length];
    /**
     * Left unassigned at its declaration and created in the static block, after the first table is
     * filled.
     */
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[PostingAttachActivity.AttachType.Photo.ordinal()] = 1;
        $EnumSwitchMapping$0[PostingAttachActivity.AttachType.Music.ordinal()] = 2;
        $EnumSwitchMapping$0[PostingAttachActivity.AttachType.Video.ordinal()] = 3;
        $EnumSwitchMapping$0[PostingAttachActivity.AttachType.Document.ordinal()] = 4;
        $EnumSwitchMapping$0[PostingAttachActivity.AttachType.Place.ordinal()] = 5;
        $EnumSwitchMapping$0[PostingAttachActivity.AttachType.Good.ordinal()] = 6;
        $EnumSwitchMapping$0[PostingAttachActivity.AttachType.Poll.ordinal()] = 7;
        $EnumSwitchMapping$1 = new int[PostingAttachActivity.AttachType.values().length];
        $EnumSwitchMapping$1[PostingAttachActivity.AttachType.Photo.ordinal()] = 1;
        $EnumSwitchMapping$1[PostingAttachActivity.AttachType.Music.ordinal()] = 2;
        $EnumSwitchMapping$1[PostingAttachActivity.AttachType.Video.ordinal()] = 3;
        $EnumSwitchMapping$1[PostingAttachActivity.AttachType.Document.ordinal()] = 4;
        $EnumSwitchMapping$1[PostingAttachActivity.AttachType.Place.ordinal()] = 5;
        // Unlike the first table, Poll gets 6 and Good gets 7 here, so the two tables give
        // different numbers for these two types.
        $EnumSwitchMapping$1[PostingAttachActivity.AttachType.Poll.ordinal()] = 6;
        $EnumSwitchMapping$1[PostingAttachActivity.AttachType.Good.ordinal()] = 7;
    }
}
