/*
 * Drives the composer's text field: focus, keyboard and emoji panel, the hint, spell check, length
 * limit and counter, and mention insertion and suggestions. The text itself can be set or read as
 * a CharSequence, an Editable or a String. Text changes reach it through onTextChanged, and
 * notifyTextChanged takes the same arguments. Selection moves come from SelectionChangeEditText's
 * listener, and onStart and onStop from the lifecycle contract.
 */
package com.vk.newsfeed.posting;

import android.text.Editable;

import com.vk.common.view.SelectionChangeEditText;
import com.vk.mentions.MentionFormatter;
import com.vk.mentions.MentionSpanProvider;

/**
 * Text-input contract; it also gets selection-change callbacks from SelectionChangeEditText.
 */
public interface PostingContractsTextPostingPresenter extends PostingContractsLifecycle, SelectionChangeEditText.SelectionChangeListener {
    boolean isMentionsEnabled();

    boolean isTextChanged();

    void requestFocus();

    void focusText();

    void clearFocus();

    void showKeyboard();

    void setText(CharSequence text);

    void setEditable(Editable text);

    void setHint(String hint);

    void setSpellCheck(boolean isEnabled);

    void setMaxLength(int maxSize);

    void setTextWatchEnabled(boolean isEnabled);

    void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter);

    /**
     * notifyTextChanged takes the same four arguments as onTextChanged: start offset, old length,
     * new length.
     */
    void notifyTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter);

    void clearAll();

    void clearText();

    String getTextString();

    CharSequence getText();

    boolean isEmpty();

    /**
     * currentStartMentionIndex is where the mention begins in the text; isClub tells a club owner
     * from a user.
     */
    void insertMention(int currentStartMentionIndex, String owner, boolean isClub);

    MentionSpanProvider<?> getMentionUtils();

    void setMentionFormatter(MentionFormatter formatter);

    void showEmojiPanel();

    int getSelectionStart();

    void showSuggestions();

    void hideSuggestions();

    void hideCounter();
}
