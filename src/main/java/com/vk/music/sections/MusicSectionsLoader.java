/*
 * Loads one page of sections for a section id, starting at an offset, as an RxJava Observable of a
 * VKList.
 */
package com.vk.music.sections;

import androidx.annotation.NonNull;

import com.vk.dto.common.data.VKList;
import com.vk.dto.music.Section;
import com.vk.music.stats.MusicStatsRefer;

import io.reactivex.Observable;

public interface MusicSectionsLoader {
    Observable<VKList<Section>>  loadSections(@NonNull MusicStatsRefer refer, @NonNull String sectionId, int offset);
}
