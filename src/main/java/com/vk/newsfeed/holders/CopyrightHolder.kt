package com.vk.newsfeed.holders

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.vk.api.newsfeed.GetCopyrightInfoRequest
import com.vk.common.links.LinkProcessor
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.extensions.setPaddingTop
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.RxUtil
import com.vk.core.util.Screen
import com.vk.core.util.dimenPixelSize
import com.vk.core.util.toActivity
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.Copyright
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.runWhenLaidOut
import com.vk.extensions.setTextColorAttr
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.vk.medianative.R
import kotlin.math.roundToInt

/**
 * The item view is built in code rather than inflated, and it gets R.id.text so that the textView
 * field below can find it through itemView.
 */
class CopyrightHolder(parent: ViewGroup) : BaseNewsEntryHolder<Post>(AppCompatTextView(parent.context).apply {
    id = R.id.text
}, parent), View.OnClickListener {

    private val textView: AppCompatTextView = itemView.findViewById(R.id.text)
    // Holds the last sheet shown so a tap on its confirm button can dismiss it; each new sheet
    // replaces it, and dismissal does not clear it.
    private var bottomSheet: ModalBottomSheet? = null

    // Reused across binds; onBind clears it before building each label.
    private val textBuilder = StringBuilder()

    init {
        // Make the text view fill the parent's width
        textView.runWhenLaidOut {
            // The width is only fixed once the view is laid out, and requestLayout is called only
            // when the width really changes.
            textView.layoutParams?.let {
                if (it.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                    it.width = ViewGroup.LayoutParams.MATCH_PARENT
                    textView.requestLayout()
                }
            }
        }
        textView.setOnClickListener(this)
        // Left and right padding come from a dimension resource rounded to whole pixels; onBind
        // overwrites the 8dp top, while the 12dp bottom stays.
        val padding = textView.resources.getDimension(2131165769).roundToInt()
        textView.setPadding(padding, Screen.dp(8), padding, Screen.dp(12))
        // Long author names or links are cut to one line that ends in an ellipsis.
        textView.setSingleLine()
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setTextColorAttr(com.vtosters.lite.R.attr.text_subhead)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
    }

    @SuppressLint("SetTextI18n")
    override fun onBind(post: Post) {
        if (post == null) return
        val entry = post.copyright ?: return
        val authorName = when (entry.type) {
            Copyright.Type.EXTERNAL_LINK -> entry.link
            else -> entry.name
        }

        // The row is hidden, not skipped, when there is nothing to show or the type is not
        // displayable, so a recycled holder never keeps the previous post's credit visible.
        if (authorName.isNullOrEmpty() || !entry.type.isDisplayable) {
            textView.setVisible(false)
            return
        }

        textView.setVisible(true)
        // Example: a post with no precedingBlock gets 8dp of top padding, and a post after another
        // block gets 4dp.
        textView.setPaddingTop(if (post.precedingBlock == null) spacingLarge else spacingSmall)
        textBuilder.setLength(0)
        // The label is a resource prefix, a space and the author name.
        textBuilder.append(getString(2131886339))
        textBuilder.append(' ')
        textBuilder.append(authorName)
        textView.text = textBuilder.toString()
    }

    override fun onClick(v: View?) {
        // A null view has no id and falls to the else branch, which opens the sheet.
        when (v?.id) {
            R.id.button_yes -> {
                val url = item?.copyright?.link
                // The link is read from the item bound at tap time, and the sheet is dismissed
                // even when there is no link.
                if (url != null) LinkProcessor.openLink(v!!.context, url)
                bottomSheet?.dismiss()
            }
            else -> showCopyrightSheet()
        }
    }

    private fun showCopyrightSheet() {
        val root = parent
        val context = root.context ?: return
        val activity = context.toActivity() ?: return
        val post = item ?: return
        val copyright = post.copyright ?: return
        val owner = copyright.owner
        // The holder is passed as the button's listener, so taps on the sheet button come back
        // through onClick.
        val view = createSheetView(activity, owner, this)
        val authorTitleView = view.findViewById<TextView>(2131362630)
        val avatarView =
            view.findViewById<VKImageView>(R.id.avatar)
        val nameView = view.findViewById<TextView>(R.id.name)

        val request =
            GetCopyrightInfoRequest(
                post.ownerId, copyright.ownerId,
                copyright.type)
        // On error, RxUtil.errorConsumer() takes the failure and the sheet keeps only what
        // createSheetView filled in.
        val disposable = request.toUiObservable()
            .subscribe({ info ->
                if (owner == null) {
                    val url = info.app?.getIconUrl(thumbnailSize)
                    avatarView.load(url)
                    nameView.text = info.sourceName ?: ""
                }
                // For an external link the avatar shows a tinted placeholder icon centred on a
                // tinted background. The link title replaces the name both on screen and in
                // info.sourceName, so the subtitle built next uses the link title as its source.
                if (copyright.type == Copyright.Type.EXTERNAL_LINK) {
                    avatarView.backgroundTintList = ColorStateList.valueOf(
                        VKThemeHelper.resolveColor(com.vtosters.lite.R.attr.placeholder_icon_background))
                    avatarView.backgroundTintMode = PorterDuff.Mode.SRC_IN
                    avatarView.setBackgroundResource(2131231246)
                    avatarView.imageTintList = ColorStateList.valueOf(
                        VKThemeHelper.resolveColor(com.vtosters.lite.R.attr.placeholder_icon_foreground))
                    avatarView.imageTintMode = PorterDuff.Mode.SRC_IN
                    avatarView.scaleType = ImageView.ScaleType.CENTER
                    avatarView.setImageResource(2131232036)
                    nameView.text = copyright.linkTitle
                    info.sourceName = copyright.linkTitle
                }
                authorTitleView.text = buildSubtitle(
                    context, post.ownerId, copyright.ownerId,
                    copyright.type, info)

            }, RxUtil.errorConsumer())

        val builder = ModalBottomSheet.Builder(activity)
        builder.setCustomView(view)
        // Disposing on dismissal stops a late response from writing into the views of a closed
        // sheet.
        builder.setOnDismissListener(DialogInterface.OnDismissListener { disposable.dispose() })
        bottomSheet = builder.show()
    }

    private companion object {
        /**
         * The two top paddings onBind chooses between, by whether the post has a preceding block.
         */
        private val spacingSmall = Screen.dp(4)

        private val spacingLarge = Screen.dp(8)

        /**
         * Read once from the application context when the companion is first used; it sizes the
         * icon URL requested in showCopyrightSheet.
         */
        private val thumbnailSize: Int = AppContextHolder.context.dimenPixelSize(2131165627)

        private fun createSheetView(context: Context, owner: Owner?, listener: View.OnClickListener): ViewGroup {
            // Inflated without a parent, since the view is handed to the bottom sheet as its
            // custom view.
            val viewGroup = LayoutInflater.from(context).inflate(2131558785, null) as ViewGroup
            viewGroup.findViewById<View>(R.id.button_yes).setOnClickListener(listener)
            // Without an owner, avatar and name stay empty until the request responds.
            if (owner == null) {
                return viewGroup
            }
            viewGroup.findViewById<VKImageView>(R.id.avatar).load(owner.photo)
            viewGroup.findViewById<TextView>(R.id.name).text = owner.name
            return viewGroup
        }

        private fun buildSubtitle(
            ctx: Context,
            postOwnerId: Int,
            copyrightOwnerId: Int,
            type: Copyright.Type,
            response: GetCopyrightInfoRequest.Response
        ): CharSequence {
            // ownerSex values 1 and 2 each select their own string; any other value gets a third.
            val usedString = when (response.ownerSex) {
                1 -> ctx.getString(2131888385)
                2 -> ctx.getString(2131888386)
                else -> ctx.getString(2131888387)
            }
            // The template depends on the post owner's id sign, the copyright type and the copyright owner's id sign
            val templateString = if (postOwnerId > 0) {
                when {
                    type == Copyright.Type.OWNER && copyrightOwnerId > 0 -> 2131888392
                    type == Copyright.Type.OWNER && copyrightOwnerId < 0 -> 2131888389
                    type == Copyright.Type.APP -> 2131888388
                    type == Copyright.Type.VK_APP -> 2131888391
                    type == Copyright.Type.EXTERNAL_LINK -> 2131888390
                    else -> 0
                }
            } else {
                when {
                    type == Copyright.Type.OWNER && copyrightOwnerId > 0 -> 2131888383
                    type == Copyright.Type.OWNER && copyrightOwnerId < 0 -> 2131888380
                    type == Copyright.Type.APP -> 2131888379
                    type == Copyright.Type.VK_APP -> 2131888382
                    type == Copyright.Type.EXTERNAL_LINK -> 2131888381
                    else -> 0
                }
            }
            // The template is filled with the owner name, the chosen string and the source name in
            // that order, so every template must take its arguments in that order.
            return ctx.getString(templateString, response.ownerName, usedString, response.sourceName)
        }
    }
}
