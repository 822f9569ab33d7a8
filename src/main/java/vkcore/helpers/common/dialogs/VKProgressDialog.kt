package vkcore.helpers.common.dialogs

import android.app.ProgressDialog
import android.content.Context

/** The app's "please wait" dialog: a spinner and a message. */
@Suppress("DEPRECATION")
class VKProgressDialog(context: Context) : ProgressDialog(context)
