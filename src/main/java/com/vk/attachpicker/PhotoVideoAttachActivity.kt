/*
 * Starts the system content picker once, on first creation. When the picker returns, the activity
 * converts its answer into a result intent and finishes. No state is kept between the two steps.
 */
package com.vk.attachpicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable

/**
 * Picks photos (or videos) from the device: hands the choice to the system picker and returns the
 * picked files as the bundle "result_attachments" with the Uri list "result_files". The extra
 * "single_mode" picks one file.
 */
class PhotoVideoAttachActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped after recreation, so a rotation while the system picker is open does not launch
        // a second picker.
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !intent.getBooleanExtra("single_mode", false))
            startActivityForResult(pick, REQUEST_PICK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val files = ArrayList<Parcelable>()
        // A multi-file pick arrives in the clip data, and each item's Uri is collected in order.
        data?.clipData?.let { clip -> for (i in 0 until clip.itemCount) files += clip.getItemAt(i).uri }
        // The single data Uri is used only when the clip data gave nothing, so a file is never
        // counted twice.
        data?.data?.let { uri: Uri -> if (files.isEmpty()) files += uri }
        // A cancelled pick and an OK with no files both end as RESULT_CANCELED.
        if (resultCode == RESULT_OK && files.isNotEmpty()) {
            val result = Bundle().apply { putParcelableArrayList("result_files", files) }
            setResult(RESULT_OK, Intent().putExtra("result_attachments", result))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    private companion object {
        const val REQUEST_PICK = 1
    }
}
