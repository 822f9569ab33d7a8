/*
 * RxJava BiFunction for zipping a file and source pair with an ad state into one
 * VideoAutoPlay.SourceAdState, reading the file from first and the source from second.
 */
package com.vk.libvideo.autoplay

import com.vk.dto.common.VideoFile
import com.vk.libvideo.ad.AdState
import com.vk.media.player.video.VideoFileSource
import io.reactivex.functions.BiFunction

private object SourceAdStateZipper : BiFunction<Pair<VideoFile, VideoFileSource>, AdState, VideoAutoPlay.SourceAdState> {
    override fun apply(t1: Pair<VideoFile, VideoFileSource>, t2: AdState) =
        VideoAutoPlay.SourceAdState(t1.first, t1.second, t2)
}
