/*
 * Describes the poster editor's view, whose presenter is a PostingContractsPosterEditorPresenter.
 * The view exposes its EditText, its text, its cursor position and its Context. It takes the
 * poster's constants, backgrounds, colours, font, hint and length limit. The background in use is
 * read back as an index, and per-index text and style are set by index too. Rotation readings come
 * in through RotationSensorEventProvider.
 */
package com.vk.newsfeed.posting;

import android.content.Context;
import android.widget.EditText;

import androidx.annotation.ColorInt;

import com.vk.dto.newsfeed.entries.Poster;
import com.vk.newsfeed.posting.dto.PosterBackground;
import com.vk.utils.sensors.RotationSensorEventProvider;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Poster editor contract; it also receives rotation events through RotationSensorEventProvider.
 */
public interface PostingContractsPosterEditorView extends PostingContractsView<PostingContractsPosterEditorPresenter>, RotationSensorEventProvider {
    void setHint(String hint);

    void clearFocus();

    int getSelectionStart();

    Context getContext();

    void setPosterConstants(Poster.Constants constants);

    void setBackgrounds(List<PosterBackground> backgrounds);

    void setBackground(PosterBackground background);

    /**
     * isFixedText and isFixedColor are passed to the view with the background; callback runs as a
     * Function0 returning Unit.
     */
    void applyBackground(boolean isFixedText, boolean isFixedColor, Function0<Unit> callback);

    void setMaxLength(int maxLength);

    void setBackgroundText(int index, String text);

    /**
     * index picks a background. alignment and isBold set text style for that entry.
     */
    void setBackgroundState(int index, int alignment, boolean isBold);

    void hideSuggestions();

    void setHintColor(@ColorInt int color);

    void setTextColor(@ColorInt int color);

    void setText(CharSequence text);

    EditText getEditText();

    CharSequence getTextValue();

    int getBackgroundIndex();

    void hideBackgrounds();

    void showBackgrounds();

    void setFontName(String fontName);

    /**
     * Helpers forwarding both rotation and start to their parent defaults, so an implementer
     * inherits both.
     */
    final class Defaults {
        public static void onRotation(PostingContractsPosterEditorView postingContractsPosterEditorView, float x, float y) {
            // x and y go unchanged to RotationSensorEventProvider's
            // DefaultImpls.onRotationChanged, so an implementer keeps that interface's default
            // rotation handling.
            RotationSensorEventProvider.DefaultImpls.onRotationChanged(postingContractsPosterEditorView, x, y);
        }

        public static void onStart(PostingContractsPosterEditorView postingContractsPosterEditorView) {
            // Through PostingContractsView.Defaults this reaches the empty
            // PostingContractsLifecycle.Defaults.onStart.
            PostingContractsView.Defaults.onStart(postingContractsPosterEditorView);
        }
    }
}
