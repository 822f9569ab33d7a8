package com.vtosters.lite.ui.posts;

import com.vk.dto.newsfeed.entries.NewsEntry;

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

    public PostDisplayItem(NewsEntry entry, int viewType) {
        this(entry, entry, viewType);
    }

    public PostDisplayItem(NewsEntry entry, NewsEntry rootEntry, int viewType) {
        this.entry = entry;
        this.rootEntry = rootEntry;
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }
}
