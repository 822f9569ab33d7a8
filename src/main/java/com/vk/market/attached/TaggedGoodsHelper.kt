/*
 * Opens a bottom sheet that lists tagged goods for an owner and reports the chosen tag through
 * onPick. The inflated list gets a view controller, and its picks go through a result handler.
 * Cancelling the sheet sends null to onPick instead.
 */
package com.vk.market.attached

import android.content.Context
import com.vk.core.dialogs.bottomsheet.ContentSnapStrategy
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.util.layoutInflater
import com.vk.dto.tags.Tag
import com.vkontakte.android.R

object TaggedGoodsHelper {

    fun showTaggedGoodsDialog(
        context: Context,
        ownerId: Int,
        count: Int,
        query: String?,
        contentType: Tag.ContentType,
        onPick: (Tag?) -> Unit
    ) {
        val helper = TaggedGoodsResultHandler(onPick)
        val view = context.layoutInflater().inflate(R.layout.market_attached_list, null).apply {
            // The controller is stored in the view's tag field and is not kept anywhere else here.
            tag = TaggedGoodsViewController.create(this, ownerId, count, query, contentType, helper::selectTag)
        }
        val cancelListener = CancelListener(onPick)
        ModalBottomSheet.Builder(context).apply {
            setTitle(R.string.market_attached)
            setCustomView(view)
            setSnapStrategy(ContentSnapStrategy())
            setCanSwipe(true)
            setHandleVisible(false)
            // Any cancel of the sheet, including a swipe away, ends in onPick(null).
            setCancelListener(cancelListener)
        }.let {
            // The sheet is shown, then handed over so a pick closes it.
            helper.setSheet(it.show())
        }
    }
}
