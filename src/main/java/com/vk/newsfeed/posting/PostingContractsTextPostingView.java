/*
 * Describes the composer's text field as a view, with both PostingContractsView and
 * PostingChildView as parents for the same presenter type. It exposes the text, selection,
 * typeface, size, focus, keyboard, clipboard data and the EditText itself.
 */
package com.vk.newsfeed.posting;

import android.content.ClipData;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;

/**
 * The composer's text field as its presenter (PostingContractsTextPostingPresenter) drives it.
 */
public interface PostingContractsTextPostingView extends PostingContractsView<PostingContractsTextPostingPresenter>, PostingChildView<PostingContractsTextPostingPresenter> {

    /**
     * The PostingChildView hook is routed to attachView, so implementers do their binding there.
     */
    @Override
    default void onViewCreated(View view) {
        attachView(view);
    }


    /** Finds the field and its controls in the composer's view and starts the presenter. */
    void attachView(View view);

    void onDestroyView();

    CharSequence getText();

    void setText(CharSequence text);

    /** Inserts text at selectionStart (-1: at the cursor). */
    void insertText(String text, int selectionStart);

    void setSelection(int position);

    int getSelectionEnd();

    void moveCursorToEnd();

    void setTextSize(float size);

    void setTypeface(Typeface typeface);

    void setEditEnabled(boolean enabled);

    void requestEditFocus();

    void clearFocus();

    void showKeyboard();

    void hideKeyboard();

    ClipData getClipData();

    EditText requireEditText();
}
