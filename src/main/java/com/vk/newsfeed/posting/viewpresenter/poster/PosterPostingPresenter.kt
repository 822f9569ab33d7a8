/*
 * Presents a poster-style post: text typed over a chosen background picture, with its text colour,
 * font name, author line and mentions. Settings arrive through onSettingsLoaded, which flattens
 * every category's backgrounds into one list, keeps any loaded or picked background at its front,
 * and maps that list to preview items. Picking a preview item, a background or a category updates
 * the shared selection fields and pushes colours and lists to the two views. Text events pass
 * through the mentions helper and the length checks. onStart must run before any cursor, text or
 * mention call, because it creates the helper.
 */
package com.vk.newsfeed.posting.viewpresenter.poster

import android.text.Editable
import androidx.annotation.ColorInt
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.Poster
import com.vk.emoji.Emoji
import com.vk.mentions.MentionUtilsProvider
import com.vk.mentions.MentionsEditTextHelper
import com.vk.newsfeed.posting.PostingContractsPosterPresenter
import com.vk.newsfeed.posting.PostingContractsPostingView
import com.vk.newsfeed.posting.PostingContractsPosterView
import com.vk.newsfeed.posting.dto.PosterBackground
import com.vk.newsfeed.posting.dto.PosterConfigCategory
import com.vk.newsfeed.posting.dto.PosterPreviewItem
import com.vk.newsfeed.posting.dto.PosterSettings

class PosterPostingPresenter(private val postingView: PostingContractsPostingView, private val view: PostingContractsPosterView) :
    PostingContractsPosterPresenter {
    /**
     * Created in onStart; any text, cursor or mention call made earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mentionsHelper: MentionsEditTextHelper
    private var settings: PosterSettings? = null
    private var previewItems: MutableList<PosterPreviewItem>? = null
    private var backgrounds: MutableList<PosterBackground>? = null
    /**
     * selectedItemId and selectedVariant hold the photo id and owner id of the chosen preview
     * item; selectedIndex stays -1 until restoreSelection finds a match.
     */
    private var selectedItemId: Int? = null
    private var selectedVariant: Int? = null
    private var selectedPreviewItem: PosterPreviewItem? = null
    private var selectedIndex: Int = -1

    /**
     * Set by onPosterLoaded or selectBackground; onSettingsLoaded puts it at the front of the list
     * when the categories lack it.
     */
    private var currentBackground: PosterBackground? = null
    /**
     * Set only in selectPreviewItem; getSelectedId and getSelectedVariant read from it.
     */
    private var currentPreviewItem: PosterPreviewItem? = null

    private var currentCategory: PosterConfigCategory? = null

    /**
     * Set by selectBackground; when its id is -2, an owner change rewrites the author line.
     */
    private var pendingBackground: PosterBackground? = null
    private var selectedColor: Int? = null
    private var focused: Boolean = false

    /**
     * Mention spans take the picked text colour, or the edit text's default colour if none has
     * been picked.
     */
    private val mentionSpanProvider = object : MentionUtilsProvider<PosterMentionSpan>() {
        override fun createSpans(color: Int) = PosterMentionSpan(color, view.getEditText().textColors.defaultColor)
        override fun getColor() = selectedColor ?: view.getEditText().textColors.defaultColor
    }

    override fun undo() {
        view.hideSuggestions()
    }

    /**
     * The color argument is a mode: 2 leaves the view's background id alone, 1 sets it with true,
     * 0 sets it with false. The typed text gets 0x88000000 added, which changes only the alpha
     * byte, modulo 256: an opaque 0xFFFFFFFF becomes 0x87FFFFFF. The hint keeps the full colour,
     * and existing mention spans are recoloured to match.
     */
    private fun applyTextColor(id: Int, ownerId: Int, @ColorInt textColor: Int, color: Int) {
        if (color != 2) view.setPosterBackgroundId(id, ownerId, color == 1)
        view.setHintColor(textColor)
        view.setTextColor((textColor + 0x88000000).toInt())
        selectedColor = textColor
        val editable = view.getEditText().editableText
        val spans = editable.getSpans(0, editable.length, mentionSpanProvider.spanClass)
        spans.forEach { it.setColor(textColor) }
    }

    private fun setAuthor(owner: Owner) {
        val authorName = OwnerNameFormatter.formatName(owner)
        val text = view.getContext().getString(R.string.posting_poster_from, authorName)
        view.setBackgroundText(owner.getUid(), text)
    }

    override fun getSelectedId(): Int? {
        return currentPreviewItem?.photoId
    }

    override fun getSelectionStart(): Int {
        return view.getSelectionStart()
    }

    override fun hasSettings(): Boolean {
        return settings != null
    }

    companion object OwnerNameFormatter {
        /**
         * For uid above 0, keeps the first two space-separated words: "Ann Lee Smith" gives "Ann
         * Lee", and "Ann" gives "Ann " with a trailing space. Other owners, or a null name, get
         * the name unchanged.
         */
        fun formatName(owner: Owner): String? {
            if (owner.getUid() > 0) {
                val parts = owner.getName()?.split(" ")
                if (parts != null) {
                    val name = parts[0]
                    val surname = if (parts.size > 1) parts[1] else ""
                    return "$name $surname"
                }
            }
            return owner.getName()
        }
    }

    override fun onPause() {
        view.clearFocus()
    }

    override fun getSelectedVariant(): Int? {
        return currentPreviewItem?.ownerId
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) = onCursorMoved(selStart, selEnd)

    fun onCursorMoved(selStart: Int, selEnd: Int) {
        // Only a collapsed cursor is forwarded; range selections are ignored.
        if (selStart != selEnd) return
        mentionsHelper.onCursorMoved(selStart)
    }

    override fun insertMention(itemId: Int, domain: String, groupMention: Boolean) {
        // Group ids are passed negated: item 5 as a group becomes -5.
        mentionsHelper.insertMention(if (groupMention) -itemId else itemId, domain)
    }

    override fun afterTextChanged(s: Editable?) {
        Emoji.getInstance().replaceEmoji(s)
        // The flag is read before the helper handles the edit, so the limit checks are skipped for
        // the same edit the helper was ignoring.
        val isMentionRemoving = mentionsHelper.isIgnoringChange()
        mentionsHelper.afterTextChanged(s)
        if (!isMentionRemoving) {
            val length = getText().length
            // The limit is the settings' maxTextLength, or 160 before settings load. More than 3
            // line breaks also reports the limit, so a fifth line triggers it.
            if (length > (settings?.constants?.maxTextLength ?: 160)) {
                postingView.showTextLimitReached()
            } else if (getText().count { it == '\n' } > 3) {
                postingView.showTextLimitReached()
            }
        }
    }

    override fun onOwnerSelected(owner: Owner) {
        setAuthor(owner)
    }

    /**
     * Rebuilds a background from the poster's fields. It is shown alone only while no background
     * list has loaded, then coloured with mode 1.
     */
    override fun onPosterLoaded(poster: Poster) {
        selectedItemId = poster.backgroundId
        selectedVariant = poster.ownerId
        currentBackground = PosterBackground(
            poster.backgroundId,
            poster.ownerId,
            poster.textColor,
            poster.textPosition,
            null,
            poster.baseImage,
            null,
            poster.fontName
        )
        if (backgrounds.isNullOrEmpty()) view.setBackgrounds(listOf(currentBackground!!))
        applyTextColor(poster.backgroundId, poster.ownerId, poster.textColor, 1)
    }

    override fun selectBackground(posterPreviewItem: PosterPreviewItem, poster: PosterBackground) {
        pendingBackground = poster
        selectedItemId = posterPreviewItem.photoId
        selectedVariant = posterPreviewItem.ownerId
        selectedPreviewItem = posterPreviewItem
        currentBackground = poster

        // If previewItems is null, the item goes into a fresh list that only the view receives.
        val items = (previewItems ?: mutableListOf())

        // A default background in the first slot is replaced; otherwise the new one is inserted
        // ahead of it, shifting the others down.
        if (backgrounds?.firstOrNull()?.isDefault == true) {
            items[0] = posterPreviewItem
            backgrounds?.set(0, poster)
        } else {
            items.add(0, posterPreviewItem)
            backgrounds?.add(0, poster)
        }
        view.setBackground(poster)
        applyTextColor(poster.id, poster.ownerId, poster.textColor, 0)
        postingView.setPreviewItems(items, false)
    }

    override fun selectPreviewItem(posterPreviewItem: PosterPreviewItem, init: Boolean, color: Int) {
        // The match must share the item's photo id but not the current preview's id, so picking
        // the already current photo again does nothing.
        val backgrounds = this@PosterPostingPresenter.backgrounds ?: return
        val currentPreviewItem = this.currentPreviewItem
        val poster = backgrounds.firstOrNull { it.id == posterPreviewItem.photoId && (currentPreviewItem == null || it.id != currentPreviewItem.photoId) }
        if (poster != null) {
            this.currentPreviewItem = posterPreviewItem
            applyTextColor(poster.id, poster.ownerId, poster.textColor, color)

            // The category is the one that holds the same id and owner. Failing that, it is the
            // first category when the item is the current or pending background; otherwise the
            // current category is kept.
            val category = settings?.categories?.find {
                it.backgrounds.any { background ->
                    background.id == posterPreviewItem.photoId && background.ownerId == posterPreviewItem.ownerId
                }
            } ?: if (posterPreviewItem.photoId == currentBackground?.id || posterPreviewItem.photoId == pendingBackground?.id) {
                settings?.categories?.firstOrNull()
            } else {
                null
            }
            if (category != null) setCategory(category)
        }
    }

    override fun onSettingsLoaded(settings: PosterSettings) {
        // registered is true from the second load onward, and same compares the new settings with
        // the previous ones by equals.
        val oldSettings = this.settings
        val registered = oldSettings != null
        val same = settings == this.settings
        this.settings = settings

        val backgrounds = settings.categories.flatMap { it.backgrounds }.toMutableList()

        // Keeps a loaded or picked background that the categories do not list, for example one
        // restored from a poster, as the first entry.
        if (currentBackground != null && !backgrounds.any { it.id == currentBackground!!.id && it.ownerId == currentBackground!!.ownerId }) {
            backgrounds.add(0, currentBackground!!)
        }
        this.backgrounds = backgrounds

        previewItems = this.backgrounds?.map { PosterPreviewMapper(it) }?.toMutableList()
        previewItems = previewItems?.apply {
            val item = selectedPreviewItem
            // A picked preview item missing from the new list is put back at index 0.
            if (item != null && !any { it.photoId == item.photoId && it.ownerId == item.ownerId }) {
                add(0, item)
            }
        }
        settings.constants?.let { view.setPosterConstants(it) }
        // Equal settings skip resending the backgrounds to the view.
        if (!same) {
            view.setBackgrounds(this.backgrounds ?: emptyList())
        }
        val selectedItemId = this.selectedItemId
        // With no selection, the first category is set only on the first load. With a selection,
        // restoreSelection runs before the list is pushed, so selectedIndex points into the new
        // list.
        if (selectedItemId == null) {
            postingView.setPreviewItems(previewItems!!, registered)
            if (!registered) setCategory(settings.categories.firstOrNull())
        } else {
            restoreSelection(selectedItemId, selectedVariant ?: 0)
            postingView.setPreviewItems(previewItems!!, registered)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        mentionsHelper.beforeTextChanged(s, start, count, after)
    }

    override fun confirmAction(publish: Boolean, action: () -> Unit) {
        // The two confirm calls differ only in the first flag: false here, true in
        // confirmAlternate.
        view.applyBackground(false, publish, action)
    }

    override fun getSelectionEnd(): Int {
        return view.getEditText().selectionEnd
    }

    override fun onPreviewItemSelected(id: Int, variant: Int) {
        restoreSelection(id, variant)
        postingView.onBackgroundChanged()
    }

    override fun onOwnerChanged(owner: Owner) {
        if (pendingBackground?.id == -2) setAuthor(owner)
    }

    override fun confirmAlternate(publish: Boolean, action: () -> Unit) {
        view.applyBackground(true, publish, action)
    }

    override fun insertText(s: String) {
        val editText = view.getEditText()
        // selectionStart is -1 when the field has no selection, so the text is then inserted at 0.
        editText.editableText.insert(editText.selectionStart.coerceAtLeast(0), s)
    }

    override fun getText(): CharSequence {
        return view.getTextValue()
    }

    override fun getView(): PostingContractsPosterView {
        return view
    }

    /**
     * A negative limit puts the cursor at the end; otherwise it is clamped: 200 characters with
     * limit 160 gives 160.
     */
    override fun setCursorPosition(lengthLimit: Int) {
        view.showBackgrounds()
        val length = view.getTextValue().length
        view.getEditText().setSelection(
            when {
                lengthLimit < 0 -> length
                length > lengthLimit -> lengthLimit
                else -> length
            }
        )
    }

    override fun clearText() {
        view.hideBackgrounds()
    }

    private fun showCategory(category: PosterConfigCategory) {
        // position is the index of the category's first item in the flattened list. With sizes 3
        // and 5 before it, it is 8, plus 1 if one of those is "image" and a background is held.
        var position = 0
        for (cat in settings?.categories.orEmpty()) {
            if (cat == category) break
            // The image category counts one extra slot for the item put at the front of the list
            // when a pending or current background exists.
            position += cat.backgrounds.size + if (cat.id == "image" && (pendingBackground != null || currentBackground != null)) 1 else 0
        }
        postingView.onCategorySelected(category.id, currentPreviewItem?.key ?: "", position)
    }

    private fun restoreSelection(id: Int?, ownerId: Int) {
        selectedItemId = id
        selectedVariant = ownerId
        // indexOfFirst gives -1 when nothing matches, so selectedPreviewItem becomes null. The 0
        // fallback applies only when previewItems is null, and getOrNull then also gives null.
        selectedIndex = previewItems?.indexOfFirst {
            id != null && it.photoId == id && it.ownerId == ownerId
        } ?: 0
        selectedPreviewItem = previewItems?.getOrNull(selectedIndex)
    }

    private fun setCategory(category: PosterConfigCategory?) {
        currentCategory = category
        view.setFontName(currentCategory?.name ?: "")
    }

    override fun onStart() {
        super.onStart()
        // Each onStart builds a new helper on the current edit text.
        mentionsHelper = MentionsEditTextHelper(view.getEditText(), postingView, mentionSpanProvider)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        s?.let {
            postingView.onPosterTextChanged(it)
            mentionsHelper.onTextChanged(it, start, before, count)
        }
    }

    override fun getMentionSpanProvider(): MentionUtilsProvider<PosterMentionSpan> {
        return mentionSpanProvider
    }

    override fun selectItemById(id: Int) {
        val items = previewItems ?: return
        val index = items.indexOfFirst { it.photoId == id }
        // An id not in the list gives index -1, getOrNull returns null, and nothing happens. Mode
        // 2 keeps the view's background id.
        val item = previewItems?.getOrNull(index) ?: return
        selectPreviewItem(item, color = 2)
        postingView.scrollToPreviewItem(item, index)
    }

    override fun requestFocus() {
        view.showBackgrounds()
    }

    override fun setFocused(focused: Boolean) {
        // Repeated calls with the same value are ignored, so the helper is toggled only on real
        // changes.
        if (this.focused == focused) return
        this.focused = focused
        mentionsHelper.setEnabled(focused)
    }

    override fun setText(text: CharSequence?) {
        view.setText(text ?: "")
    }

    override fun getSelectedItemPair(): Pair<PosterPreviewItem, Int>? {
        // Pairs the picked item with the index restoreSelection last stored.
        return if (selectedPreviewItem != null) selectedPreviewItem!! to selectedIndex else null
    }

    override fun selectNextCategory() {
        // The index wraps: with 3 categories, the last (index 2) moves to index 0. With no current
        // category, indexOfFirst gives -1, so the first category is chosen. Without settings,
        // nothing happens.
        val size = settings?.categories?.size ?: 1
        val positionIndex = settings?.categories?.indexOfFirst { it.id == currentCategory?.id } ?: -1
        val nextCategory = settings?.categories?.getOrNull((positionIndex + 1) % size)
        if (nextCategory != null) {
            setCategory(nextCategory)
            showCategory(nextCategory)
        }
    }

    override fun getMentionsText(): String? {
        return mentionsHelper.getFormattedText()
    }

    /** The pager was swiped to the background [id]: its preview item is selected. */
    override fun onBackgroundSelected(id: Int) {
        selectItemById(id)
    }

    /** The link under the poster names the category; a tap moves on to the next one. */
    override fun onLinkClicked() {
        selectNextCategory()
    }

    override fun getConstants(): Poster.Constants? {
        return settings?.constants
    }
}
