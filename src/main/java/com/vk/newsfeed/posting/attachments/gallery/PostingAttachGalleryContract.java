/*
 * Describes the gallery screen's actions for the posting attachment picker: lifecycle calls,
 * activity results, album clicks, hiding the gallery and access to the current selection context.
 * It also gets the adapter's action, EasyPermissions permission and item-click callbacks through
 * the interfaces it extends. A constant field makes sure the nested single Instance is created
 * whenever the interface itself is initialized.
 */
package com.vk.newsfeed.posting.attachments.gallery;

import android.content.Intent;
import android.os.Bundle;

import com.vk.attachpicker.SelectionContext;
import com.vk.attachpicker.widget.OnItemClickListener;
import com.vk.mediastore.system.AlbumEntry;

import pub.devrel.easypermissions.EasyPermissions;

public interface PostingAttachGalleryContract extends AttachGalleryAdapter.ActionListener, EasyPermissions.PermissionCallbacks, OnItemClickListener {
    // Touching the companion here makes it load together with the interface
    static boolean initCompanion() {
        // The unused local exists only for the read; reading the static field initializes Instance
        // and creates its single object.
        Instance companion = Instance.instance;
        return true;
    }

    /**
     * Interface fields are implicitly static and final, so this call runs while the interface is
     * initialized.
     */
    boolean companionInitialized = PostingAttachGalleryContract.initCompanion();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStop();

    void onResume();

    void onStart(Bundle savedInstanceState);

    SelectionContext getSelectionContext();

    void onAlbumClicked(AlbumEntry album, int counter);

    void hideGallery();

    final class Instance {
        static final Instance instance = new Instance();

        /**
         * The private constructor leaves the static field as the only Instance.
         */
        private Instance() {
        }
    }
}
