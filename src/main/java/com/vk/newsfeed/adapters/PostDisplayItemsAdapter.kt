/*
 * Turns a list of PostDisplayItem into RecyclerView rows, where each item's viewType number picks
 * the holder class that is built for it. Control runs from getItemViewType to onCreateViewHolder,
 * which builds the holder, and then to onBindViewHolder, which attaches the listeners and calls
 * bind with the item. One set of music models, one ZhukovVhPool and one placeholder drawable are
 * made per adapter and handed to every holder that needs them. Some settings are read only when a
 * holder is created and others on every bind, so they must be set before the rows that use them
 * appear.
 */
package com.vk.newsfeed.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.drawable.ScalingUtils
import com.vk.core.drawable.RecoloredDrawable
import com.vk.core.ui.Provider
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.fave.fragments.holders.FaveSmallHolder
import com.vk.fave.fragments.holders.FaveSmallSize
import com.vk.fave.fragments.holders.NarrativeFaveHolder
import com.vk.im.ui.views.image_zhukov.ZhukovVhPool
import com.vk.lists.ListDataSet
import com.vk.lists.PaginationHelper
import com.vk.lists.SimpleAdapter
import com.vk.music.common.Music
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.ModernPlaylistModel
import com.vk.music.stats.MusicStatsTracker
import com.vk.navigation.ActivityLauncher
import com.vk.newsfeed.holders.ActionableProfilesRecommendationsHeaderHolder
import com.vk.newsfeed.holders.ActionableProfilesRecommendationsHolder
import com.vk.newsfeed.holders.ActivityCommentHolder
import com.vk.newsfeed.holders.ActivityEventHolder
import com.vk.newsfeed.holders.ActivityLikesHolder
import com.vk.newsfeed.holders.AdMarkHolder
import com.vk.newsfeed.holders.AnimatedBlockHolder
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vk.newsfeed.holders.BoardTopicPreviewHolder
import com.vk.newsfeed.holders.ButtonsFeedbackHolder
import com.vk.newsfeed.holders.CommentPreviewHolder
import com.vk.newsfeed.holders.CommentsOrderDropdownHolder
import com.vk.newsfeed.holders.CopyrightHolder
import com.vk.newsfeed.holders.EasyPromoteButtonHolder
import com.vk.newsfeed.holders.EasyPromoteStateHolder
import com.vk.newsfeed.holders.ExpandCutHolder
import com.vk.newsfeed.holders.FeedbackBlockHolder
import com.vk.newsfeed.holders.FooterHolder
import com.vk.newsfeed.holders.HeaderHolder
import com.vk.newsfeed.holders.Html5DisclaimerHolder
import com.vk.newsfeed.holders.Html5HeaderHolder
import com.vk.newsfeed.holders.Html5Holder
import com.vk.newsfeed.holders.IgnoredItemHolder
import com.vk.newsfeed.holders.InlineWriteBarHolder
import com.vk.newsfeed.holders.LatestNewsHeaderHolder
import com.vk.newsfeed.holders.LatestNewsItemHolder
import com.vk.newsfeed.holders.LikesFooterHolder
import com.vk.newsfeed.holders.PaddingHolder
import com.vk.newsfeed.holders.ProductPreviewHolder
import com.vk.newsfeed.holders.ProfileDeletedTextHolder
import com.vk.newsfeed.holders.DismissableProfilesRecommendationsHolder
import com.vk.newsfeed.holders.PromoButtonHolder
import com.vk.newsfeed.holders.RepostCompactHolder
import com.vk.newsfeed.holders.RepostHolder
import com.vk.newsfeed.holders.ShittyCardsHolder
import com.vk.newsfeed.holders.ShittyFooterHolder
import com.vk.newsfeed.holders.ShittyHeaderHolder
import com.vk.newsfeed.holders.ShowMoreCommentsHolder
import com.vk.newsfeed.holders.SignatureHolder
import com.vk.newsfeed.holders.SimpleTextHolder
import com.vk.newsfeed.holders.StarsFeedbackHolder
import com.vk.newsfeed.holders.StoriesHeaderHolder
import com.vk.newsfeed.holders.StoriesHolder
import com.vk.newsfeed.holders.SuggestedPostButtonsHolder
import com.vk.newsfeed.holders.TagConfirmationHolder
import com.vk.newsfeed.holders.TagsHolder
import com.vk.newsfeed.holders.TextHolder
import com.vk.newsfeed.holders.VoteControlsHolder
import com.vk.newsfeed.holders.WidgetHolder
import com.vk.newsfeed.holders.attachments.AnimatedStickerHolder
import com.vk.newsfeed.holders.attachments.AnimationHolder
import com.vk.newsfeed.holders.attachments.AppsCarouselHolder
import com.vk.newsfeed.holders.attachments.AudioArtistHolder
import com.vk.newsfeed.holders.attachments.AudioHolder
import com.vk.newsfeed.holders.attachments.AudioPlaylistHolder
import com.vk.newsfeed.holders.attachments.AudioPlaylistHolderSmall
import com.vk.newsfeed.holders.attachments.BigArticleHolder
import com.vk.newsfeed.holders.attachments.BigSnippetHolder
import com.vk.newsfeed.holders.attachments.CheckInHolder
import com.vk.newsfeed.holders.attachments.CompactSnippetHolder
import com.vk.newsfeed.holders.attachments.DocumentFileHolder
import com.vk.newsfeed.holders.attachments.DocumentPreviewsHolder
import com.vk.newsfeed.holders.attachments.EventHolder
import com.vk.newsfeed.holders.attachments.FaveBigProductSnippetHolder
import com.vk.newsfeed.holders.attachments.FaveBigSnippetHolder
import com.vk.newsfeed.holders.attachments.FaveMiddleSnippetHolder
import com.vk.newsfeed.holders.attachments.GraffitiHolder
import com.vk.newsfeed.holders.attachments.LinkHolder
import com.vk.newsfeed.holders.attachments.MapAddressHolder
import com.vk.newsfeed.holders.attachments.MarketCompactHolder
import com.vk.newsfeed.holders.attachments.MarketHolder
import com.vk.newsfeed.holders.attachments.MiniAppHolder
import com.vk.newsfeed.holders.attachments.NarrativeHolder
import com.vk.newsfeed.holders.attachments.NoteHolder
import com.vk.newsfeed.holders.attachments.PodcastHolder
import com.vk.newsfeed.holders.attachments.PodcastRestrictedHolder
import com.vk.newsfeed.holders.attachments.PollHolder
import com.vk.newsfeed.holders.attachments.PrettyCardsHolder
import com.vk.newsfeed.holders.attachments.ProductSnippetHolder
import com.vk.newsfeed.holders.attachments.SingleAlbumHolder
import com.vk.newsfeed.holders.attachments.SingleDocumentThumbnailHolder
import com.vk.newsfeed.holders.attachments.SingleMarketAlbumHolder
import com.vk.newsfeed.holders.attachments.SinglePhotoHolder
import com.vk.newsfeed.holders.attachments.SmallSnippetHolder
import com.vk.newsfeed.holders.attachments.StickerHolder
import com.vk.newsfeed.holders.attachments.StreetAddressHolder
import com.vk.newsfeed.holders.attachments.VideoSnippetFooterHolder
import com.vk.newsfeed.holders.attachments.WikiHolder
import com.vk.newsfeed.holders.attachments.ZhukovHolder
import com.vk.newsfeed.holders.b1.DigestFooterHolder
import com.vk.newsfeed.holders.b1.DigestGridHolder
import com.vk.newsfeed.holders.b1.DigestHeaderHolder
import com.vk.newsfeed.holders.b1.DigestTextItemHolder
import com.vk.newsfeed.holders.c1.BigAudioInlineCommentHolder
import com.vk.newsfeed.holders.c1.ComplexInlineCommentHolder
import com.vk.newsfeed.holders.c1.SmallThumbInlineCommentHolder
import com.vk.newsfeed.holders.c1.TextInlineCommentHolder
import com.vk.newsfeed.holders.poster.PosterHolder
import com.vk.newsfeed.html5.Html5ViewPool
import com.vk.stickers.AnimationScrollController
import com.vtosters.lite.ui.adapters.MilkshakeCardHelper
import com.vtosters.lite.ui.posts.PostDisplayItem
import com.vtosters.lite.ui.holder.video.VideoAutoPlayHolder
import com.vtosters.lite.ui.holder.video.VideoSimpleHolder
import com.vtosters.lite.ui.holder.video.VideoSnippetAutoPlayHolder

/**
 * Keeps its rows in the list held by SimpleAdapter. Every holder built by onCreateViewHolder is a
 * BaseNewsEntryHolder, and an unknown view type gets an empty PlaceholderHolder instead of an
 * exception.
 */
open class PostDisplayItemsAdapter : SimpleAdapter<PostDisplayItem, RecyclerView.ViewHolder>, Provider,
    PaginationHelper.PaginationListener {

    constructor() : super()

    /**
     * Uses the given ListDataSet as the backing list instead of creating a new one.
     */
    constructor(set: ListDataSet<PostDisplayItem>) : super(set)

    /**
     * Optional hook that is told when each holder is created, just before each bind, and when a
     * holder is recycled. While it is null, none of these calls are made.
     */
    var observer: RecyclerViewObserver? = null
    /**
     * Read only when a type 65 InlineWriteBarHolder is created. If it has not been assigned by
     * then, Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var activityLauncher: ActivityLauncher

    /**
     * Removes whatever item sits at position 0 when run, not necessarily a particular item.
     */
    private val topRunnable = TopRunnable(this)
    /**
     * Created once per adapter and passed to the holders for types 45, 63, 70 and 80, so all audio
     * rows in this list work with the same model instance.
     */
    private val playerModel: PlayerModel = Music.Dependencies.playerModelFactory.createPlayerModel()
    /**
     * The same on-demand playlist model is shared by the two playlist holders, types 45 and 80.
     */
    private val playlistModel: ModernPlaylistModel = Music.ModelFactory.createOnDemandPlaylistModel()
    /**
     * Passed only to the playlist holders of types 45 and 80.
     */
    private val statsTracker: MusicStatsTracker = Music.Dependencies.statsTracker

    /**
     * When false, getCardType returns the item's own cardType unchanged and milkshakeFlag is
     * ignored.
     */
    var milkshakeEnabled: Boolean = false
    /**
     * Passed as the first argument to MilkshakeCardHelper.resolveCardType, and only while
     * milkshakeEnabled is true.
     */
    var milkshakeFlag: Boolean = false
    /**
     * Built once, with its colour taken from the theme attribute, and used only by the
     * FaveSmallHolder for type 380.
     */
    private val placeholderDrawable: RecoloredDrawable = VKThemeHelper.createRecoloredDrawable(2131232133, com.vtosters.lite.R.attr.placeholder_icon_foreground)

    /**
     * The id is the position itself. For example, after removeAt(0), the item that was at index 3
     * reports id 2.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Holds a strong reference to the adapter. Every run removes index 0 as it is at that moment.
     */
    private class TopRunnable(private val adapter: PostDisplayItemsAdapter): Runnable {
        override fun run() {
            adapter.removeAt(0)
        }
    }

    /**
     * A position outside the list gives -1, which matches no branch in onCreateViewHolder and so
     * ends up as a PlaceholderHolder. For example, position 7 in a list of 5 items gives -1.
     */
    override fun getItemViewType(position: Int) = items.getOrNull(position)?.viewType ?: -1

    /**
     * Starts from the item's cardType, or 0 when the position is out of range. The value is
     * remapped only when milkshakeEnabled is set.
     */
    fun getCardType(position: Int): Int {
        var cardType = items.getOrNull(position)?.cardType ?: 0
        if (milkshakeEnabled) {
            // The resolver gets the flag, a fixed false, the raw card type and the position, so
            // the result can differ from row to row even for equal card types.
            cardType = MilkshakeCardHelper.resolveCardType(milkshakeFlag, false, cardType, position)
        }
        return cardType
    }

    /**
     * Always reports that nothing is loading.
     */
    override fun isLoading(): Boolean = false

    /**
     * True only when the adapter holds zero items.
     */
    override fun isEmpty(): Boolean = itemCount == 0

    /**
     * One pool per adapter, handed to every type 5 ZhukovHolder it creates.
     */
    private val zhukovPool = ZhukovVhPool()

    /**
     * Other holder types are left untouched. Every holder created by this class is a
     * BaseNewsEntryHolder, so this branch covers them all.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            if (holder is BaseNewsEntryHolder<*>) {
                // Set again on every bind because a recycled holder may have been created before
                // these listeners were assigned or changed. A null listener is passed through as
                // it is.
                holder.actionListener = entryCallback
                holder.setClickListener(entryListener)

                // Indexes directly, so a position outside the list throws here, while
                // getItemViewType returns -1 for the same position.
                val item = items[position]
                if (holder is AnimatedStickerHolder) {
                    // Release the key of the previously bound entry before registering the new one
                    val itemId = holder.entry?.getItemKey()
                    // A holder that was never bound has no entry and no key, so there is nothing
                    // to unregister.
                    if (itemId != null) {
                        animationScrollController?.unregister(itemId)
                    }
                    // If the new entry has no key, or no controller is set, nothing is registered
                    // for this holder.
                    item.entry.getItemKey()?.let { animationScrollController?.register(it, holder.animatedView) }
                } else if (holder is TagConfirmationHolder) {
                    // Looks the item up again when the callback runs instead of keeping the bound
                    // position, because earlier removals may have shifted it. If the item is
                    // already gone, indexOf returns -1 and nothing is removed.
                    holder.setRemoveCallback(Runnable {
                        val pos = indexOf(item)
                        if (pos >= 0) removeAt(pos)
                    })
                }
                // Runs before bind, so the observer sees the holder before it shows the new item.
                observer?.onItemBound(holder, item)
                holder.bind(item)
            } else {
                // nop
            }

    /**
     * Any type not listed here, such as -1, 47, 61, 62, 79 or 108 through 373, falls to the else
     * branch and becomes a PlaceholderHolder.
     */
    override open fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseNewsEntryHolder<*> {
        val viewHolder = when (viewType) {
            // Types 0 and 20 both use HeaderHolder but through different factory methods.
            0 -> HeaderHolder.createHeader(parent)
            1 -> FooterHolder(parent)
            2 -> TextHolder(parent)
            3 -> RepostHolder(parent)
            4 -> CommentPreviewHolder(parent)
            5 -> ZhukovHolder(parent, zhukovPool)
            6 -> AudioHolder(parent)
            7 -> AnimationHolder(parent)
            8 -> SignatureHolder(parent)
            9 -> DocumentPreviewsHolder(parent)
            10 -> SuggestedPostButtonsHolder(parent)
            11 -> SingleDocumentThumbnailHolder.create(parent)
            12 -> ShittyHeaderHolder(parent)
            13 -> DismissableProfilesRecommendationsHolder(parent)
            14 -> ShittyFooterHolder(parent)
            15 -> ShittyCardsHolder(parent)
            16 -> TagConfirmationHolder(parent)
            // Each of these types gets its own WidgetHolder.create call with the type value, so
            // one factory serves nine different view types.
            17 -> PaddingHolder(parent)
            18 -> ActivityLikesHolder(parent)
            19 -> ActivityCommentHolder(parent)
            20 -> HeaderHolder.createTitleHeader(parent)
            21 -> AdMarkHolder(parent)
            22, 23, 24, 25, 26, 27, 28, 29,
            55 -> {
                WidgetHolder.create(viewType, parent)
            }
            30 -> LatestNewsItemHolder(parent)
            31 -> LatestNewsHeaderHolder(parent)
            32 -> PromoButtonHolder(parent)
            33 -> StreetAddressHolder(parent)
            34 -> CheckInHolder(parent)
            // Types 35 and 36 both produce a MapAddressHolder.
            35,
            36 -> MapAddressHolder(parent)
            37 -> SimpleTextHolder(parent)
            38 -> ProfileDeletedTextHolder(parent)
            39 -> DocumentFileHolder(parent)
            40 -> PollHolder(parent)
            41 -> SmallSnippetHolder(parent)
            42 -> BigSnippetHolder(parent)
            43 -> LinkHolder(parent)
            44 -> WikiHolder(parent)
            45 -> AudioPlaylistHolder(parent, playerModel, statsTracker, playlistModel)
            46 -> MarketHolder(parent)
            48 -> BigArticleHolder(parent)
            49 -> PrettyCardsHolder(parent)
            50 -> SinglePhotoHolder(parent)
            51 -> VideoSimpleHolder(parent)
            52 -> SingleAlbumHolder(parent)
            53 -> SingleMarketAlbumHolder(parent)
            54 -> NoteHolder(parent)
            56 -> EasyPromoteButtonHolder(parent)
            57 -> EasyPromoteStateHolder(parent)
            58 -> VideoAutoPlayHolder(parent)
            59 -> TextInlineCommentHolder(parent)
            60 -> SmallThumbInlineCommentHolder(parent)
            63 -> BigAudioInlineCommentHolder(parent, playerModel)
            64 -> ComplexInlineCommentHolder(parent)
            // activityLauncher and the current writeBarListener are passed at creation time.
            // Setting writeBarListener later does not affect holders that already exist.
            65 -> InlineWriteBarHolder(parent, activityLauncher, writeBarListener)
            66 -> StickerHolder(parent)
            67 -> AnimatedStickerHolder(parent)
            68 -> GraffitiHolder(parent)
            69 -> BoardTopicPreviewHolder(parent)
            70 -> PodcastHolder(parent, playerModel)
            71 -> VideoSnippetAutoPlayHolder(parent)
            72 -> VideoSnippetFooterHolder(parent)
            73 -> LikesFooterHolder(parent)
            74 -> ShowMoreCommentsHolder(parent)
            75 -> PosterHolder(parent)
            76 -> AudioArtistHolder(parent)
            77 -> NarrativeHolder(parent)
            78 -> ExpandCutHolder(parent)
            80 -> AudioPlaylistHolderSmall(parent, playerModel, statsTracker, playlistModel)
            81 -> EventHolder(parent)
            82 -> ProductSnippetHolder(parent)
            83 -> CompactSnippetHolder(parent)
            84 -> CopyrightHolder(parent)
            85 -> DigestHeaderHolder(parent)
            86 -> DigestGridHolder(parent)
            87 -> DigestTextItemHolder(parent)
            88 -> DigestFooterHolder(parent)
            89 -> ActivityEventHolder(parent)
            90 -> StoriesHeaderHolder(parent)
            91 -> StoriesHolder.create(parent)
            92 -> VoteControlsHolder(parent)
            93 -> CommentsOrderDropdownHolder(parent)
            94 -> IgnoredItemHolder(parent)
            95 -> MarketCompactHolder(parent)
            96 -> PodcastRestrictedHolder(parent)
            97 -> RepostCompactHolder(parent)
            98 -> StarsFeedbackHolder(parent)
            99 -> ButtonsFeedbackHolder(parent)
            100 -> FeedbackBlockHolder(parent)
            101 -> MiniAppHolder(parent)
            // Receives html5ViewPool as it is when the holder is built, which may still be null.
            102 -> Html5Holder(parent, html5ViewPool)
            103 -> Html5HeaderHolder(parent)
            104 -> AnimatedBlockHolder(parent)
            105 -> Html5DisclaimerHolder(parent)
            106 -> ActionableProfilesRecommendationsHolder(parent)
            107 -> ActionableProfilesRecommendationsHeaderHolder(parent)
            374 -> ProductPreviewHolder(parent)
            375 -> TagsHolder(parent)
            376 -> FaveBigSnippetHolder(parent)
            // Types 377 to 380 all use FaveSmallHolder and differ only in the arguments passed.
            // Type 380 also gets the shared placeholder drawable and CENTER_INSIDE scaling.
            377 -> FaveSmallHolder(parent, FaveSmallSize.SMALL)
            378 -> FaveSmallHolder(parent, FaveSmallSize.SMALL)
            379 -> FaveSmallHolder(parent, FaveSmallSize.BIG)
            380 -> FaveSmallHolder(parent, FaveSmallSize.SQUARE, placeholderDrawable, ScalingUtils.ScaleType.CENTER_INSIDE)
            381 -> NarrativeFaveHolder(parent)
            382 -> FaveMiddleSnippetHolder(parent)
            383 -> AppsCarouselHolder(parent)
            384 -> FaveBigProductSnippetHolder(parent)
            else -> PlaceholderHolder(parent)
        }

         // Called for every holder, placeholders included.
         observer?.onViewAttached(viewHolder)
        return viewHolder
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // The base class handles the holder before the observer is told about the recycle.
        super.onViewRecycled(holder)
        observer?.onViewRecycled(holder)
    }

    /**
     * Read only in onCreateViewHolder for type 102, so it must be set before the first such row is
     * created.
     */
    var html5ViewPool: Html5ViewPool? = null
    /**
     * Unlike html5ViewPool and writeBarListener, these three are read on every bind, so a change
     * shows on the next bind of each row.
     */
    var entryListener: BaseNewsEntryHolder.ClickListener? = null
    var entryCallback: BaseNewsEntryHolder.EntryActionListener? = null
    var animationScrollController: AnimationScrollController? = null
    var writeBarListener: InlineWriteBarHolder.WriteBarCallbacks? = null

    /**
     * Returns the same count as itemCount, which counts display items.
     */
    fun getPostCount(): Int = itemCount

    /**
     * Wraps a bare View made from the parent's context and has an empty bind, so an unknown view
     * type shows an empty row instead of crashing.
     */
    class PlaceholderHolder(context: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(View(context.context), context) {
        override fun bind(entry: NewsEntry) {}
    }
}
