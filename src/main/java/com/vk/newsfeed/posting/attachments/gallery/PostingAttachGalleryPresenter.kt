/*
 * Presents the posting gallery by tying the view to a selection context, the media store and
 * permission helpers. onStart restores the attachment counts from the saved bundle, creates the
 * permission helper and attaches the selection listeners. When storage permission is granted, the
 * helper's callback calls reloadMediaStore, which filters the albums, adds a camera pseudo-album
 * with bucket id -102 and passes the list to the view. onActivityResult turns camera or picker
 * results into intents for the view. albumPosition and selectionContext carry state between album
 * clicks, reloads and hideGallery.
 */
package com.vk.newsfeed.posting.attachments.gallery

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import com.vk.attachpicker.AlbumNameHelper
import com.vk.attachpicker.Picker
import com.vk.attachpicker.SelectionContext
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.AppContextHolder
import com.vk.mediastore.system.AlbumEntry
import com.vk.mediastore.system.MediaStoreController
import com.vk.mediastore.system.MediaStoreEntry
import com.vk.permission.PermissionHelper
import com.vk.permission.RequiredPermissionHelper
import com.vtosters.lite.R
import com.vtosters.lite.attachments.PhotoAttachment
import core.util.media.files.CameraUtils
import base.helpers.general.misc.FileUtils
import pub.devrel.easypermissions.EasyPermissions

class PostingAttachGalleryPresenter(private val view: PostingAttachGalleryViewContract) : PostingAttachGalleryContract {

    companion object {

        /**
         * Used by both dispatchTakePhoto and dispatchTakeVideo; only the rationale strings and the
         * grant callback differ.
         */
        private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)

    }

    /**
     * Serves as both required permission lists for RequiredPermissionHelper and as the list that
     * onResume passes to onPermissionsGranted.
     */
    private val permissions = PermissionHelper.getStoragePermissions()

    private val selectionContext = SelectionContext()

    /**
     * Null until onStart creates it, so every forwarding call made before then does nothing.
     */
    private var permissionHelper: RequiredPermissionHelper? = null

    /**
     * Added to the live selected count in onSelected to enforce the overall attachment limit.
     */
    private var currentAttachments: Int = 0

    /**
     * Stays 10 unless the saved bundle has "maxAtt". It is passed to setMaxCount and shown in the
     * limit message.
     */
    private var maxAttachmentsCount: Int = 10

    /**
     * Kept across reloads so reloadMediaStore reopens the last album shown. It is not changed when
     * the camera pseudo-album is clicked.
     */
    private var albumPosition = 0

    /**
     * Denial also disables the done button and hides the empty view. reloadMediaStore enables the
     * done button again once albums load.
     */
    private fun updateViewState(isPermitted: Boolean) {
        if (isPermitted) {
            view.setSearchVisible(false)
        } else {
            view.setSearchVisible(true)
            view.setEmptyVisible(false)
            view.setDoneEnabled(false)
        }
    }

    private fun dispatchTakePhoto() {
        PermissionHelper.requestPermissions(view.getActivity(), cameraPermissions,
                R.string.permission_newsfeed_photo, R.string.permission_newsfeed_photo_request, { view.setListVisible(true) })
    }

    private fun dispatchTakeVideo() {
        PermissionHelper.requestPermissions(view.getActivity(), cameraPermissions,
                R.string.permission_newsfeed_video, R.string.permission_newsfeed_video_request, { view.setListVisible(false) })
    }

    private fun hasCameraPermission(): Boolean {
        // Returns false when there is no activity. It checks only the first entry of the storage
        // permission array.
        return EasyPermissions.hasPermissions(view.getActivity() ?: return false, permissions[0])
    }

    override fun hideGallery() {
        // With nothing selected, no intent is sent and the selection stays as it is.
        if (selectionContext.getSelectedCount() == 0) {
            return
        }
        // The intent is built before resetSelection because clearing the selection first would
        // leave it empty.
        val intent = selectionContext.buildSelectionIntent()
        resetSelection()
        view.startIntent(intent)
    }

    override fun onPhotoClick() = dispatchTakePhoto()

    override fun onVideoClick() = dispatchTakeVideo()

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Forwarded first so the helper can run its own grant handling before the view state
        // changes.
        permissionHelper?.onPermissionsGranted(requestCode, perms)
        updateViewState(true)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        permissionHelper?.onPermissionsDenied(requestCode, perms)
        updateViewState(false)
    }

    fun updateSelectionCount(selectCount: Int) {
        view.setMessageRes(selectCount)
    }

    fun resetSelection() {
        selectionContext.clear()
        view.showEmptyView()
    }

    fun reloadMediaStore() {
        // Runs asynchronously. Everything below executes in the callback, which can be after the
        // fragment has lost its activity, hence the null-safe getString calls.
        MediaStoreController.getInstance().loadAlbums(111, AlbumNameHelper.getName(111), 0L, object : MediaStoreController.AlbumsCallback {
            override fun onAlbumsLoaded(result: ArrayList<AlbumEntry>) {
                val iterator = result.iterator()
                while (iterator.hasNext()) {
                    iterator.next().let { entry ->
                        // Drop entries without a size or whose file can no longer be found
                        val iterator = entry.bucketEntries.iterator()
                        while (iterator.hasNext()) {
                            iterator.next().let { entry: MediaStoreEntry ->
                                if (entry.fileSize == 0L) {
                                    iterator.remove()
                                } else try {
                                    if (!FileUtils.getFile(AppContextHolder.context, entry.uri).exists()) {
                                        iterator.remove()
                                    }
                                } catch (ex: Exception) {
                                    iterator.remove()
                                }
                            }
                        }
                    }
                }

                // Albums whose entries were all filtered out are dropped, so an album list with
                // only empty buckets ends up empty.
                result.removeAll { it.bucketEntries.isEmpty() }

                view.setEmptyVisible(false)

                // With no usable albums, a placeholder album (-101) and the camera entry are
                // shown. Multi-select is turned off and the picker is shown instead of the list.
                if (result.isEmpty()) {
                    result.add(AlbumEntry(-101, view.getActivity()?.getString(R.string.empty_list_albums) ?: ""))
                    result.add(AlbumEntry(-102, view.getActivity()?.getString(R.string.attachment_camera_photo) ?: ""))
                    albumPosition = 0
                    view.setMultiSelect(false)
                    view.setPickerVisible(true)
                } else {
                    result.add(AlbumEntry(-102, view.getActivity()?.getString(R.string.attachment_camera_photo) ?: ""))
                    // Example: albumPosition 3 with three real albums plus camera gives size 4, so
                    // index 3 is the camera entry and nothing is opened. If only one album
                    // remains, the size is 2 and index 0 is used.
                    val index = if (albumPosition < result.size) albumPosition else 0
                    if (result[index].getBucketId() != -102) {
                        onAlbumClicked(result[index], index)
                    }
                    view.setMultiSelect(true)
                    view.setPickerVisible(false)
                }
                view.setDoneEnabled(true)
                view.setAlbums(result)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        permissionHelper?.onActivityResult(requestCode, resultCode, data)
        // The permission helper receives every result, including cancelled ones, before non-OK
        // results are dropped here.
        if (resultCode != Activity.RESULT_OK) return
        if (CameraUtils.isCameraRequest(requestCode)) {
            val isPhoto = CameraUtils.isPhotoRequest(requestCode)
            val destFile = CameraUtils.getOutputFile(requestCode)
            CameraUtils.scanFile(Picker.getContext(), destFile, EmptyCallback)

            // A photo returns early with its file URI. A video falls through and is handled by the
            // request-code switch below using data.
            if (isPhoto) {
                val resultUri = SelectionContext.createIntent(Uri.fromFile(destFile))
                view.startIntent(resultUri)
                return
            }
        }

        if (data == null) return

        var sendingIntent: Intent? = data

        // Code 10 rewraps the "file" path as "photoDevice" and sends nothing if it is missing.
        // Code 11 rewraps "attachment" as "photoVk". Any other code forwards data unchanged.
        when (requestCode) {
            10 -> sendingIntent = if (data.hasExtra("file")) Intent().putExtra("photoDevice", data.getStringExtra("file")) else null
            11 -> sendingIntent = Intent().putExtra("photoVk", data.getParcelableExtra<android.os.Parcelable>("attachment"))
        }
        if (sendingIntent != null) view.startIntent(sendingIntent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        permissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        // Runs on every resume. When permission is held it reuses request code 16, the same code
        // given to RequiredPermissionHelper in onStart.
        if (hasCameraPermission())
            onPermissionsGranted(16, permissions.toList())
        else {
            permissionHelper?.requestPermissions()
            updateViewState(false)
        }
    }

    override fun onStop() {}

    override fun onStart(savedState: Bundle?) {
        // Defaults to false when there is no saved bundle or no key.
        val takePhoto = savedState?.getBoolean("takePhoto", false) ?: false

        savedState?.let {
            currentAttachments = it.getInt("currAtt", currentAttachments)
            maxAttachmentsCount = it.getInt("maxAtt", maxAttachmentsCount)
        }

        // The grant callback is the only caller of reloadMediaStore in this class, so albums load
        // only after storage permission is granted.
        permissionHelper = RequiredPermissionHelper.create(
                view.getActivity(),
                view as FragmentImpl,
                view.getContainer(),
                R.string.permission_request_camera,
                R.string.permission_request_camera,
                16,
                permissions,
                permissions,
                { reloadMediaStore() },
                true)

        selectionContext.setMaxCount(maxAttachmentsCount)

        // Called on each count change. A positive count turns refreshing on, and the counter shows
        // the raw count.
        selectionContext.setCountListener(object : SelectionContext.CountListener {
            override fun onCountChanged(count: Int) {
                view.showEmptyView()
                view.setRefreshing(count > 0)
                view.setCounter(count)
            }
        })

        selectionContext.setSelectionListener(object : SelectionContext.SelectionListener {

            override fun onSelected(pos: Int, entry: MediaStoreEntry) {
                // The selected count here already includes the new entry. Example:
                // currentAttachments 8, max 10, third pick: 8+3=11>10, so the entry is deselected
                // and the limit message is shown.
                if (currentAttachments + selectionContext.getSelectedCount() > maxAttachmentsCount) {
                    selectionContext.deselect(entry)
                    view.showTitle(AppContextHolder.context.getString(R.string.select_attachment_max, maxAttachmentsCount))
                    return
                }
            }

            override fun onDeselected(entry: MediaStoreEntry) {}
        })

        // Runs only after the listeners and the permission helper are set up.
        if (takePhoto) {
            dispatchTakePhoto()
        }
    }

    override fun getSelectionContext(): SelectionContext {
        return selectionContext
    }

    override fun onAlbumClicked(entry: AlbumEntry, position: Int) {
        // The camera pseudo-album (-102) leaves the shown entries and albumPosition untouched. It
        // restores the previous title and hides the progress after 200 ms.
        if (entry.getBucketId() != -102) {
            view.showEntries(entry.bucketEntries, position == 0)
            view.setTitleRes(position)
            albumPosition = position
        } else {
            view.setTitleRes(albumPosition)
            view.runDelayed({ view.hideProgress() }, 200L)
        }
    }

    /**
     * Passed to the media scanner only because a listener is required. Scan completion is ignored.
     */
    private object EmptyCallback: MediaScannerConnection.OnScanCompletedListener {
        override fun onScanCompleted(path: String?, uri: Uri?) {}
    }
}
