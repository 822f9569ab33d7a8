/*
 * create() gives an event with no video; setVideo attaches the live's video afterwards.
 */
package com.vk.dto.live;

import com.vk.dto.common.VideoFile;

/** Posted on the live screens' event bus (EventBusController): the gifts panel of the live opens. */
public class ShowGiftsEvent {
    private VideoFile video;

    public static ShowGiftsEvent create() {
        return new ShowGiftsEvent();
    }

    public void setVideo(VideoFile video) {
        this.video = video;
    }
}
