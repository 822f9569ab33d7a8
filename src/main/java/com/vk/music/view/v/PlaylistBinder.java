/*
 * Fills a playlist row: cover image, title, explicit marker and two text lines. createViewRefs
 * looks the views up once and stores them in the exact order bindItem reads them back, so the two
 * methods must change together. Text lines with empty content are hidden.
 */
package com.vk.music.view.v;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vk.dto.music.Playlist;
import com.vk.dto.music.Thumb;
import com.vk.extensions.ImageViewExt;
import com.vk.music.ui.common.formatting.PlaylistFormatter;
import com.vk.music.view.ThumbsImageView;

/**
 * Binder для {@link RecyclerView} и {@link ItemViewHolder<Playlist>}
 */
@Deprecated
public final class PlaylistBinder implements ItemViewHolder.ItemBinder<Playlist> {

    @NonNull
    @Override
    public ViewRefs createViewRefs(@NonNull View itemView) {

        ImageView imageView = itemView.findViewById(2131364314);
        // This image view is tinted once per holder and then also kept as the third reference.
        ImageViewExt.setTintedImage(imageView, 2131231867, com.vk.music.R.attr.icon_tertiary);

        // bindItem reads the views back in this order
        ViewRefs viewRefs = new ViewRefs();
        viewRefs.addView(itemView.findViewById(2131364321));
        viewRefs.addView(itemView.findViewById(2131364329));
        viewRefs.addView(imageView);
        viewRefs.addView(itemView.findViewById(2131364327));
        viewRefs.addView(itemView.findViewById(2131364328));

        return viewRefs;
    }

    @Override
    public void bindItem(@NonNull ViewRefs viewRefs, @NonNull Playlist playlist, int position) {
        // The first reference must be a ThumbsImageView, or the unchecked cast in nextView throws
        // ClassCastException.
        ThumbsImageView imageView = viewRefs.nextView();

        final Context context = imageView.getContext();
        Thumb playlistCover = playlist.thumb;
        // A single cover takes precedence; only without one is the thumbs list used.
        if (playlistCover != null) {
            imageView.setThumb(playlistCover);
        }
        else {
            imageView.setThumbs(playlist.thumbs);
        }

        TextView titleText = viewRefs.nextView();
        titleText.setText(playlist.title);

        // The third reference is only shown or hidden, never filled.
        viewRefs.<View>nextView().setVisibility(playlist.explicit ? View.VISIBLE : View.GONE);
        setTextOrHide(viewRefs.nextView(), formatPlaylistMeta(context, playlist));
        setTextOrHide(viewRefs.nextView(), formatPlaylistExtra(context, playlist));
    }

    private static CharSequence formatPlaylistExtra(final Context context, Playlist item) {
        CharSequence extra;
        // Without a second snippet the empty string makes setTextOrHide hide that line.
        if (item.hasSecondSnippet()) {
            extra = PlaylistFormatter.formatSecondSnippet(
                    context,
                    item.secondSnippetMain,
                    item.secondSnippetExtra);
        } else {
            extra = "";
        }

        return extra;
    }

    private static CharSequence formatPlaylistMeta(final Context context, Playlist item) {
        return PlaylistFormatter.formatFirstSnippet(context, item);
    }

    private static void setTextOrHide(TextView textView, CharSequence text) {
        // Null or empty text hides the view; otherwise it is made visible again, since a recycled
        // row may have been hidden before.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

}
