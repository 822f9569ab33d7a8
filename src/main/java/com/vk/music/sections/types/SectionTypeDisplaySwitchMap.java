/*
 * Lookup from Section.Type ordinal to case number, filled once when the class loads, with 13 types
 * numbered 1 to 13 in the order listed.
 */
package com.vk.music.sections.types;

import com.vk.dto.music.Section;

public final class SectionTypeDisplaySwitchMap {
    /**
     * The array is sized by values().length, so every ordinal is in range; types not set below,
     * such as audios_special or fake_audio, keep Java's default 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[Section.Type.values().length];

    static {
        $EnumSwitchMapping$0[Section.Type.audios.ordinal()] = 1;
        $EnumSwitchMapping$0[Section.Type.top_audios.ordinal()] = 2;
        $EnumSwitchMapping$0[Section.Type.audios_list.ordinal()] = 3;
        $EnumSwitchMapping$0[Section.Type.custom_image_big.ordinal()] = 4;
        $EnumSwitchMapping$0[Section.Type.artist_awards.ordinal()] = 5;
        $EnumSwitchMapping$0[Section.Type.custom_image_small.ordinal()] = 6;
        $EnumSwitchMapping$0[Section.Type.suggestions_smart.ordinal()] = 7;
        $EnumSwitchMapping$0[Section.Type.single_playlist.ordinal()] = 8;
        $EnumSwitchMapping$0[Section.Type.playlists.ordinal()] = 9;
        $EnumSwitchMapping$0[Section.Type.artist.ordinal()] = 10;
        $EnumSwitchMapping$0[Section.Type.videos.ordinal()] = 11;
        $EnumSwitchMapping$0[Section.Type.artist_videos.ordinal()] = 12;
        $EnumSwitchMapping$0[Section.Type.custom_image_large.ordinal()] = 13;
    }
}
