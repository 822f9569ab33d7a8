package com.vk.masks;

import androidx.annotation.WorkerThread;

import base.helpers.general.misc.FileUtils;

import com.vk.common.cache.SerializerCache;
import com.vk.core.concurrent.VkExecutors;
import com.vk.core.preference.Preference;
import com.vk.core.util.ThreadUtils;
import com.vk.dto.common.data.VKList;
import com.vk.dto.masks.CachedMask;
import com.vk.dto.masks.Mask;
import com.vk.media.camera.masks.CameraMasksUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps up to five recently used masks, newest first, with an integer value per mask key, and
 * persists them under "masks_list_v2".
 */
public class MasksStorage {

    private final List<Mask> masks = new ArrayList<>();
    private final HashMap<String, Integer> maskValues = new HashMap<>();

    public MasksStorage() {
        // Loading is asynchronous, so right after construction the lists may still be empty; a
        // failed load is ignored and leaves them empty.
        SerializerCache.INSTANCE
                .<CachedMask>load("masks_list_v2")
                .subscribe(new Consumer<List<CachedMask>>() {
                    @Override
                    public void accept(List<CachedMask> cachedMasks) throws Exception {
                        for (CachedMask mask : cachedMasks) {
                            masks.add(mask.getMask());
                            maskValues.put(mask.getMask().getKey(), mask.getValue());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    private void saveMasks() {
        List<CachedMask> list = new ArrayList<>();
        for (Mask mask : masks) {
            // A mask whose key has no stored value is saved with a null value.
            list.add(new CachedMask(mask, maskValues.get(mask.getKey())));
        }
        SerializerCache.INSTANCE.save("masks_list_v2", list);
    }

    private void removeMask(Mask mask) {
        masks.remove(mask);
        maskValues.remove(mask.getKey());
        // Files are deleted on an executor while the in-memory entries are removed at once, so
        // deletion may finish after this returns.
        VkExecutors.INSTANCE.getExecutor().submit(new DeleteMaskTask(mask));
    }

    public void clearAll() {
        masks.clear();
        maskValues.clear();
        // Clears the persisted list, then the mask and data directories, so the size from
        // getCacheSize drops to the remaining files only.
        SerializerCache.INSTANCE.remove(new String[]{"masks_list_v2"});
        FileUtils.delete(CameraMasksUtils.getMasksDir());
        FileUtils.delete(CameraMasksUtils.getDataDir());
    }

    public void setEngineModelFilesCount(int count) {
        Preference.putLong("masks", "engine_model_files_count", count);
    }

    public void deleteMask(Mask mask) {
        removeMask(mask);
        saveMasks();
    }

    public void putMask(Mask mask, int value) {
        synchronized (this) {
            // Despite its name, indexOfMask returns whether a matching mask is present.
            if (indexOfMask(mask)) {
                maskValues.put(mask.getKey(), value);
            } else {
                // New masks go to the front as a copy, so later changes to the caller's instance
                // do not reach the stored list.
                masks.add(0, mask.copy(true));
                maskValues.put(mask.getKey(), value);

                // Only the five most recent masks are kept
                if (masks.size() > 5) {
                    // Only one entry is evicted per call, which is enough because at most one mask
                    // is added each time.
                    removeMask(masks.get(masks.size() - 1));
                }
            }
            saveMasks();
        }
    }

    public int getEngineModelFilesCount() {
        // Stored as a long but narrowed to int here, so values beyond the int range would wrap.
        return (int) Preference.getLong("masks", "engine_model_files_count");
    }

    public int getMaskValue(Mask mask) {
        Integer val = maskValues.get(mask.getKey());
        // -1 means no value is stored for this key.
        return val != null ?  val: -1;
    }

    public void setEngineModelVersion(int version) {
        Preference.putLong("masks", "engine_model_version", version);
    }

    public int getEngineModelVersion() {
        return (int) Preference.getLong("masks", "engine_model_version");
    }

    public boolean containsMask(Mask mask) {
        return maskValues.containsKey(mask.getKey());
    }

    public boolean hasMasks() {
        return masks.size() > 0;
    }

    /**
     * Matches by isSame rather than by key, so it can disagree with containsMask.
     */
    public boolean indexOfMask(Mask mask) {
        int index = -1;
        for (int i = 0; i < masks.size(); i++) {
            if (masks.get(i).isSame(mask)) {
                index = i;
                break;
            }
        }
        return index >= 0;
    }

    public VKList<Mask> getMasks() {
        VKList<Mask> result = new VKList<>();
        result.addAll(masks);
        result.setTotal(result.size());
        return result;
    }

    public void moveToFront(Mask mask) {
        if (masks.size() < 2) {
            return;
        }
        int index = -1;
        for (int i = 0; i < masks.size(); i++) {
            if (masks.get(i).isSame(mask)) {
                index = i;
                break;
            }
        }
        // Swaps rather than shifts, so the former front mask takes the moved mask's old position
        // instead of second place.
        if (index > 0) {
            Collections.swap(masks, 0, index);
        }
        // Saves even when the mask was absent or already first.
        saveMasks();
    }

    @WorkerThread
    public long getCacheSize() {
        // Walks directory sizes on disk, so calling from the main thread is rejected.
        ThreadUtils.checkNotMainThread();
        return FileUtils.getSize(CameraMasksUtils.getMasksDir()) + FileUtils.getSize(CameraMasksUtils.getDataDir());
    }

    public void replaceMask(Mask mask) {
        synchronized (this) {
            int index = -1;
            for (int i = 0; i < masks.size(); i++) {
                if (masks.get(i).isSame(mask)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                // The stored value is dropped, so getMaskValue returns -1 for this mask until
                // putMask sets it again.
                maskValues.remove(mask.getKey());
                masks.set(index, mask);
                saveMasks();
            }
        }
    }
}
