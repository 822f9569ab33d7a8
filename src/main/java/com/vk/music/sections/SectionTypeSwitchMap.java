/*
 * Maps each Section.Type ordinal to a case number: audios_special is 1, fake_audio is 2,
 * fake_audio_header is 3, and every other type reads 0.
 */
package com.vk.music.sections;

import com.vk.dto.music.Section;

public final class SectionTypeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[Section.Type.values().length];

    static {
        $EnumSwitchMapping$0[Section.Type.audios_special.ordinal()] = 1;
        $EnumSwitchMapping$0[Section.Type.fake_audio.ordinal()] = 2;
        $EnumSwitchMapping$0[Section.Type.fake_audio_header.ordinal()] = 3;
    }
}
