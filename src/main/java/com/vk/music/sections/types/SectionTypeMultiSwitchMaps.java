/*
 * Holds four separate lookup tables from Section.Type ordinal to case number, all filled once in
 * the static initializer. Each table numbers its types from 1 in the order listed and leaves
 * unlisted types at 0. The same type can therefore map to different numbers: artist is 9, 2, 11
 * and 0 in tables 0 to 3.
 */
package com.vk.music.sections.types;

import com.vk.dto.music.Section;

public final class SectionTypeMultiSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[Section.Type.values().length];
    /**
     * Tables 1 to 3 are blank finals, so Java requires exactly one assignment to each in the
     * static block below.
     */
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        // Table 0 lists 12 types; audios_list is missing and reads 0.
        $EnumSwitchMapping$0[Section.Type.suggestions_smart.ordinal()] = 1;
        $EnumSwitchMapping$0[Section.Type.artist_awards.ordinal()] = 2;
        $EnumSwitchMapping$0[Section.Type.audios.ordinal()] = 3;
        $EnumSwitchMapping$0[Section.Type.top_audios.ordinal()] = 4;
        $EnumSwitchMapping$0[Section.Type.single_playlist.ordinal()] = 5;
        $EnumSwitchMapping$0[Section.Type.custom_image_small.ordinal()] = 6;
        $EnumSwitchMapping$0[Section.Type.custom_image_big.ordinal()] = 7;
        $EnumSwitchMapping$0[Section.Type.playlists.ordinal()] = 8;
        $EnumSwitchMapping$0[Section.Type.artist.ordinal()] = 9;
        $EnumSwitchMapping$0[Section.Type.videos.ordinal()] = 10;
        $EnumSwitchMapping$0[Section.Type.artist_videos.ordinal()] = 11;
        $EnumSwitchMapping$0[Section.Type.custom_image_large.ordinal()] = 12;
        // Table 1 covers only four types, so every other type, audios included, reads 0.
        $EnumSwitchMapping$1 = new int[Section.Type.values().length];
        $EnumSwitchMapping$1[Section.Type.suggestions_smart.ordinal()] = 1;
        $EnumSwitchMapping$1[Section.Type.artist.ordinal()] = 2;
        $EnumSwitchMapping$1[Section.Type.artist_awards.ordinal()] = 3;
        $EnumSwitchMapping$1[Section.Type.audios_list.ordinal()] = 4;
        // Table 2 covers the same 13 types as SectionTypeDisplaySwitchMap but in a different
        // order, so numbers from the two maps can't be swapped: custom_image_big is 5 here but 4
        // there.
        $EnumSwitchMapping$2 = new int[Section.Type.values().length];
        $EnumSwitchMapping$2[Section.Type.audios.ordinal()] = 1;
        $EnumSwitchMapping$2[Section.Type.top_audios.ordinal()] = 2;
        $EnumSwitchMapping$2[Section.Type.audios_list.ordinal()] = 3;
        $EnumSwitchMapping$2[Section.Type.custom_image_small.ordinal()] = 4;
        $EnumSwitchMapping$2[Section.Type.custom_image_big.ordinal()] = 5;
        $EnumSwitchMapping$2[Section.Type.custom_image_large.ordinal()] = 6;
        $EnumSwitchMapping$2[Section.Type.playlists.ordinal()] = 7;
        $EnumSwitchMapping$2[Section.Type.single_playlist.ordinal()] = 8;
        $EnumSwitchMapping$2[Section.Type.suggestions_smart.ordinal()] = 9;
        $EnumSwitchMapping$2[Section.Type.artist_awards.ordinal()] = 10;
        $EnumSwitchMapping$2[Section.Type.artist.ordinal()] = 11;
        $EnumSwitchMapping$2[Section.Type.videos.ordinal()] = 12;
        $EnumSwitchMapping$2[Section.Type.artist_videos.ordinal()] = 13;
        // Table 3 lists nine types and leaves out audios_list, suggestions_smart, artist_awards
        // and artist, which read 0.
        $EnumSwitchMapping$3 = new int[Section.Type.values().length];
        $EnumSwitchMapping$3[Section.Type.audios.ordinal()] = 1;
        $EnumSwitchMapping$3[Section.Type.top_audios.ordinal()] = 2;
        $EnumSwitchMapping$3[Section.Type.custom_image_small.ordinal()] = 3;
        $EnumSwitchMapping$3[Section.Type.custom_image_big.ordinal()] = 4;
        $EnumSwitchMapping$3[Section.Type.custom_image_large.ordinal()] = 5;
        $EnumSwitchMapping$3[Section.Type.playlists.ordinal()] = 6;
        $EnumSwitchMapping$3[Section.Type.single_playlist.ordinal()] = 7;
        $EnumSwitchMapping$3[Section.Type.videos.ordinal()] = 8;
        $EnumSwitchMapping$3[Section.Type.artist_videos.ordinal()] = 9;
    }
}
