/*
 * Deletes, as a Runnable meant for a background executor, the directory that CameraMasksUtils maps
 * to the given mask's key.
 */
package com.vk.masks;

import base.helpers.general.misc.FileUtils;

import com.vk.dto.masks.Mask;
import com.vk.media.camera.masks.CameraMasksUtils;

public final class DeleteMaskTask implements Runnable {

    private final Mask mask;

    public DeleteMaskTask(Mask mask) {
        this.mask = mask;
    }

    @Override
    public final void run() {
        FileUtils.delete(CameraMasksUtils.getMaskDir(mask.getKey()));
    }
}
