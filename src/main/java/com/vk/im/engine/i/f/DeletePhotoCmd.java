/*
 * Engine command that deletes one photo, identified by owner id and photo id, through the API
 * method photos.delete. Running it calls deletePhoto and returns Kotlin's Unit, since the command
 * has no result value. Equality and hashing use both ids, so two commands for the same photo
 * compare equal.
 */
package com.vk.im.engine.i.f;

import com.vk.api.internal.MethodCall;
import com.vk.api.sdk.VKApiManager;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.cmd.BaseImEngineCmd;

import kotlin.Unit;

public final class DeletePhotoCmd extends BaseImEngineCmd {
    private final int ownerId;
    private final int photoId;

    public DeletePhotoCmd(int ownerId, int photoId) {
        this.ownerId = ownerId;
        this.photoId = photoId;
    }

    @Override
    public Object onExecute(ImEnvironment env) {
        deletePhoto(env);
        return Unit.INSTANCE;
    }

    public void deletePhoto(ImEnvironment env) {
        // Builds an authenticated call with both ids as arguments and runs it through the
        // environment's API manager cast to VKApiManager; any response is discarded.
        MethodCall call = new MethodCall.Builder()
                .method("photos.delete")
                .requireAuth(true)
                .args("owner_id", ownerId)
                .args("photo_id", photoId)
                .build();
        ((VKApiManager) env.getApiManager()).execute(call);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeletePhotoCmd)) return false;
        DeletePhotoCmd cmd = (DeletePhotoCmd) o;
        if (ownerId != cmd.ownerId) return false;
        if (photoId != cmd.photoId) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination: for ownerId 2 and photoId 5 the hash is 31*2+5 = 67.
        int result = ownerId;
        result = 31 * result + photoId;
        return result;
    }

    @Override
    public String toString() {
        return "DeletePhotoCmd(ownerId=" + ownerId + ", photoId=" + photoId + ")";
    }
}
