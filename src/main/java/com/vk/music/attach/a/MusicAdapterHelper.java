/*
 * Static factories for the adapters the music attach screens combine: a selectable track list and
 * single-row ViewAdapters for empty, text, retry, placeholder and footer rows. The text and retry
 * factories pass ViewAdapter a function from the parent ViewGroup to a new View, which captures
 * the inflater and the string or retry action.
 */
package com.vk.music.attach.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.vk.common.functions.F1;
import com.vk.common.functions.VoidF;
import com.vk.core.ui.IdClickListener;
import com.vk.dto.music.MusicTrack;
import com.vk.music.player.PlayerModel;
import com.vk.music.ui.track.adapters.MusicSelectableTrackAdapter;
import com.vk.music.view.v.ViewAdapter;

class MusicAdapterHelper {

    @NonNull
    static MusicSelectableTrackAdapter createSelectableAdapter(@NonNull final LayoutInflater inflater, @NonNull final AttachMusicController.Host host, int id, PlayerModel playerModel, IdClickListener<MusicTrack> clickListener) {
        return new MusicSelectableTrackAdapter(host, playerModel, clickListener);
    }

    static @NonNull ViewAdapter createEmptyAdapter(@NonNull final LayoutInflater inflater) {
        // Same single text row as createTextAdapter, with a fixed string resource.
        return createTextAdapter(inflater, 2131888108);
    }

    // Single-item adapter showing the given text
    @NonNull
    static ViewAdapter createTextAdapter(@NonNull final LayoutInflater inflater, @StringRes final int textRes) {
        // The text is set each time the row is inflated, so every view this adapter makes shows
        // textRes; the trailing 0 fills the slot that createFooterAdapter fills with its id.
        return new ViewAdapter(new F1<View, ViewGroup>() {
            @Override
            public View apply(final ViewGroup parent) {
                // attachToRoot is false, so parent only supplies layout parameters and the
                // RecyclerView adds the view itself.
                final View view = inflater.inflate(2131558458, parent, false);
                TextView textView = (TextView) view.findViewById(2131362742);
                textView.setText(textRes);
                return view;
            }
        }, 0);
    }

    // Single-item adapter whose button runs the retry callback
    @NonNull
    static ViewAdapter createRetryAdapter(@NonNull final LayoutInflater inflater, @NonNull final VoidF onRetry) {
        return new ViewAdapter(new F1<View, ViewGroup>() {
            @Override
            public View apply(final ViewGroup parent) {
                final View view = inflater.inflate(2131558459, parent, false);
                // The click listener is attached to each newly inflated view, so every retry
                // button created holds the same onRetry.
                view.findViewById(2131362760).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        onRetry.f();
                    }
                });
                return view;
            }
        }, 0);
    }

    static @NonNull ViewAdapter createPlaceholderAdapter(@NonNull final LayoutInflater inflater) {
        return new ViewAdapter(inflater, 2131559281, 0);
    }

    /**
     * The caller chooses id; MyMusicSearchController gives its footer 4, apart from the 1, 2 and 3
     * used by its other merged parts.
     */
    static @NonNull ViewAdapter createFooterAdapter(@NonNull final LayoutInflater inflater, final int id) {
        return new ViewAdapter(inflater, 2131559267, id);
    }
}
