/*
 * Holds the user's sticker packs and a word-to-item dictionary in volatile fields, each replaced
 * as a whole. refresh runs both store requests together and swaps in their results once both have
 * answered. The lookups read whatever is current, which is empty before the first refresh and
 * after clear.
 */
package com.vk.stickers

import com.vk.api.store.StoreGetStickers
import com.vk.api.store.StoreGetStickersKeywords
import com.vk.dto.stickers.StickerStockItem
import com.vk.dto.stickers.StickersDictionaryItem
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.Locale

/**
 * The stickers store: the user's sticker packs (store.getProducts) and the dictionary of words that
 * suggests stickers for them (store.getStickersKeywords), loaded by [refresh] and kept for the run.
 */
object Stickers {

    @JvmStatic
    val instance: Stickers get() = this

    /**
     * Every write swaps in a new list, so readers on other threads see either the old list or the
     * new one, never one half built.
     */
    @Volatile
    private var packs: List<StickerStockItem> = emptyList()

    @Volatile
    private var dictionary: Map<String, StickersDictionaryItem> = emptyMap()

    /** Whether the user has stickers to send. */
    fun isEnabled(): Boolean = packs.any { it.stickers.isNotEmpty() }

    /**
     * True only when a pack held at the moment contains the id.
     */
    fun isStickerAvailable(stickerId: Int): Boolean = findPackForSticker(stickerId) != null

    fun clear() {
        packs = emptyList()
        dictionary = emptyMap()
    }

    /** Loads the user's packs and the dictionary anew. */
    fun refresh(): Completable = Observable.zip(
        StoreGetStickers().toObservable(),
        StoreGetStickersKeywords().toObservable(),
        io.reactivex.functions.BiFunction<List<StickerStockItem>, List<StickersDictionaryItem>, Unit> { packs, words ->
            this.packs = packs
            // The map is filled locally and assigned at the end, so readers never see it partly
            // filled.
            val dictionary = HashMap<String, StickersDictionaryItem>()
            // Every word of an item points to that item, lowercased in the root locale. A word
            // found in two items ends up pointing to the later one.
            words.forEach { item -> item.words.forEach { dictionary[it.lowercase(Locale.ROOT)] = item } }
            this.dictionary = dictionary
        }
    ).ignoreElements()

    /** The dictionary's entry for [word] (any case), null when it suggests nothing for it. */
    fun findDictionaryItem(word: String): StickersDictionaryItem? = dictionary[word.trim().lowercase(Locale.ROOT)]

    /** The user's pack that holds the sticker. */
    fun findPackForSticker(stickerId: Int): StickerStockItem? = packs.firstOrNull { it.findSticker(stickerId) != null }

    /** A pack the server gave anew (an animation found for one of its stickers) takes its old copy's place. */
    fun updateStockItem(item: StickerStockItem) {
        // Replaces the pack with the same id and keeps the order; an id not in the list changes
        // nothing.
        packs = packs.map { if (it.id == item.id) item else it }
    }

    /** Whether stickers show still instead of playing their animation (a user setting; none here: they play). */
    @JvmStatic
    fun isAnimationDisabled(): Boolean = false

    /**
     * True as long as isAnimationDisabled returns false.
     */
    fun isAnimationEnabled(): Boolean = !isAnimationDisabled()
}
