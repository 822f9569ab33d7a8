/*
 * Guards a screen behind permissions. start checks the required ones and either runs onGranted or
 * asks through the fragment. The screen must then forward its permission and activity results
 * here; these compare the request code and recheck what is held. They then either clear the
 * container and run onGranted, or fill the container with an explanation and a retry button. Only
 * requiredPermissions decides whether access counts as granted, so the rest of permissions may be
 * refused without blocking the screen.
 */
package com.vk.permission

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.vtosters.lite.R
import pub.devrel.easypermissions.EasyPermissions

/**
 * A screen that can't work without some permissions: asks for them, runs [onGranted] once they
 * are granted, and while they are denied shows in [container] why they are needed with a button
 * that asks again. The screen hands it its permission callbacks.
 */
class RequiredPermissionHelper private constructor(
    private val activity: Activity?,
    private val fragment: Fragment,
    private val container: FrameLayout,
    @StringRes private val titleRes: Int,
    @StringRes private val textRes: Int,
    private val requestCode: Int,
    private val permissions: Array<String>,
    private val requiredPermissions: Array<String>,
    private val onGranted: () -> Unit,
    private val explainOnDeny: Boolean
) {

    /**
     * Uses the activity when one is given, else the fragment's context; requireContext throws if
     * the fragment is not attached at that moment.
     */
    private val context get() = activity ?: fragment.requireContext()

    private fun isGranted() = EasyPermissions.hasPermissions(context, *requiredPermissions)

    /** Runs [onGranted] at once when the permissions are there, else asks for them. */
    fun start() {
        // onGranted runs directly here, without clearing the container.
        if (isGranted()) onGranted() else requestPermissions()
    }

    @Suppress("DEPRECATION")
    fun requestPermissions() {
        // The answer arrives at the fragment's onRequestPermissionsResult, which has to pass it on
        // to this helper's.
        fragment.requestPermissions(permissions, requestCode)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results of other requests are ignored, so the screen may forward all of them.
        if (requestCode != this.requestCode) return
        // The choice rests on what is held now, not on grantResults.
        if (isGranted()) onPermissionsGranted(requestCode, permissions.toList())
        else onPermissionsDenied(requestCode, permissions.toList())
    }

    fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode != this.requestCode || !isGranted()) return
        // Drops an explanation left from an earlier denial.
        container.removeAllViews()
        onGranted()
    }

    fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Without explainOnDeny, a denial leaves the container as it was.
        if (requestCode != this.requestCode || !explainOnDeny) return
        // Cleared first so that repeated denials show one explanation, not a stack of them.
        container.removeAllViews()
        val explanation = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(TextView(context).apply {
                setText(titleRes)
                gravity = Gravity.CENTER
            })
            // The text shows only when it is a different resource from the title.
            if (textRes != titleRes) addView(TextView(context).apply { setText(textRes) })
            addView(Button(context).apply {
                setText(R.string.permission_allow)
                // Asking again goes through the same result path as the first request.
                setOnClickListener { requestPermissions() }
            })
        }
        container.addView(explanation)
    }

    /** Back from the system's settings: the permissions may have been granted there. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result under this code counts once the required permissions are held; a denied state
        // stays as shown.
        if (requestCode == this.requestCode && isGranted()) onPermissionsGranted(requestCode, permissions.toList())
    }

    companion object {
        @JvmStatic
        fun create(
            activity: Activity?, fragment: Fragment, container: FrameLayout, @StringRes titleRes: Int, @StringRes textRes: Int,
            requestCode: Int, permissions: Array<String>, requiredPermissions: Array<String>, onGranted: () -> Unit, explainOnDeny: Boolean
        ) = RequiredPermissionHelper(activity, fragment, container, titleRes, textRes, requestCode, permissions, requiredPermissions, onGranted, explainOnDeny)
    }
}
