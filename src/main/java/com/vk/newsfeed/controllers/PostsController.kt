package com.vk.newsfeed.controllers

import android.content.Context
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.dto.newsfeed.PostTopic

/** The actions on posts that several screens share. */
object PostsController {

    /** Lets the user pick the post's topic from [topics], [selectedId] marked; the pick goes to [onSelected]. */
    @JvmStatic
    fun showTopicsSelectionDialog(context: Context, topics: List<PostTopic>, selectedId: Int, onSelected: (PostTopic) -> Unit) {
        val titles = topics.map { it.title }.toTypedArray()
        val checked = topics.indexOfFirst { it.id == selectedId }
        VkAlertDialog.Builder(context)
            .setSingleChoiceItems(titles, checked) { dialog, which ->
                onSelected(topics[which])
                dialog.dismiss()
            }
            .show()
    }
}
