/*
 * Checks how CameraHolder reuses a closed camera, with one back and one front camera registered on
 * Robolectric's ShadowCamera. An open camera is not handed out a second time. A close with a long
 * release delay keeps the same Camera for the next open, and a close with zero delay lets it go.
 */
package com.vk.media.camera

import android.hardware.Camera
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowCamera

@RunWith(RobolectricTestRunner::class)
class CameraHolderTest {

    @Test
    fun aClosedCameraIsKeptForAQuickReopenUntilItsReleaseTime() {
        // The holder reads the device's cameras once a process: one made by an earlier test saw none of these.
        CameraHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Two cameras, facing back and front, are registered, so hasMultipleCameras returns true.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val holder = CameraHolder.getInstance()
        assertTrue(holder.hasMultipleCameras())

        val first = holder.openCamera(holder.backCameraId)
        // an open camera is not handed out twice
        assertNull(holder.tryOpenCamera(holder.backCameraId))

        // closed within the release delay: the same device comes back
        holder.scheduleRelease(60_000)
        holder.closeCamera(true)
        // With 60 000 ms still to run on the release, openCamera returns the same object that was
        // kept.
        assertSame(first, holder.openCamera(holder.backCameraId))

        // closed after it: the device is let go and the next open makes a new one
        holder.scheduleRelease(0)
        holder.closeCamera(true)
        val second = holder.openCamera(holder.backCameraId)
        assertNotSame(first, second)
        // The second camera is closed so none is left open for the next test.
        holder.closeCamera(true)
    }
}
