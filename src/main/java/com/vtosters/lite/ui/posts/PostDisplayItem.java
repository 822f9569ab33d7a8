/*
 * Describes one list row built from a news entry: the entry drawn, the entry heading its block and
 * a fixed view type. After construction, code fills in mutable layout facts such as the position
 * in the block, the card edge, the refs and the click and standalone flags. attachTo stores the
 * item on its view under a dedicated tag id, so code that holds only a view can get the item back.
 * The divider style accessors read and write the same cardType field.
 */
package com.vtosters.lite.ui.posts;

import android.view.View;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.libvideo.autoplay.AutoPlay;
import com.vtosters.lite.R;
import com.vtosters.lite.data.PostInteract;

/**
 * One row of a feed list: the entry it shows (entry), the entry whose block it belongs to
 * (rootEntry: a post for its header, text, attachments and footer rows) and the kind of row
 * (viewType), which picks the holder that draws it.
 */
public class PostDisplayItem {
    public final NewsEntry entry;
    public final NewsEntry rootEntry;
    public final int viewType;
    /** Index of the row's element inside its entry (an attachment, a comment ...). */
    public int position;
    /** Index and size of the block of rows this row belongs to. */
    public int blockPosition;
    public int blockSize;
    public Object tag;
    public Object extra;
    /** Where the row is shown (the feed's ref) and the ref of the place it was opened from. */
    public String ref;
    public String sourceRef;
    /** The feed source the row's list shows (a feed list's id; 0 the main feed). */
    public int sourceId;
    /** A row that takes no clicks (headers of blocks, polls ...). */
    public boolean isClickable = true;
    public PostInteract postInteract;
    public PostDisplayContext displayContext;
    /**
     * The row's place in its entry's card, which gives its background and dividers: 2 the top
     * row, 4 the bottom one, 6 a card of one row, 0 a row inside.
     */
    public int cardType;
    /** A row shown on its own, apart from its entry's other rows (a suggested post's buttons). */
    public boolean isStandalone;
    /** The counter of how often the entry is shown, on its last row. */
    public Object statistic;

    public PostDisplayItem(NewsEntry entry, int viewType) {
        // With one entry the row is its own block root, so entry and rootEntry are the same
        // object.
        this(entry, entry, viewType);
    }

    public PostDisplayItem(NewsEntry entry, NewsEntry rootEntry, int viewType) {
        this.entry = entry;
        this.rootEntry = rootEntry;
        this.viewType = viewType;
    }

    /** Marks the row's view as showing this item, for whoever walks the list's views. */
    public void attachTo(View view) {
        // A keyed tag leaves the view's plain tag and its other keyed tags untouched, and a later
        // attachTo on a recycled view replaces the previous item.
        view.setTag(R.id.post_display_item, this);
    }

    public int getDividerStyle() {
        // This is another name for cardType, so a value set through either accessor is seen by
        // both.
        return cardType;
    }

    public void setDividerStyle(int style) {
        cardType = style;
    }

    public void attachStatistic(Object statistic) {
        this.statistic = statistic;
    }

    /** The player of the video the row shows, for rows that play theirs in the list; null for others. */
    public AutoPlay autoPlay() {
        // This class always answers null, and only an overriding row type can supply a player.
        return null;
    }

    public int getViewType() {
        return viewType;
    }
}
