/*
 * Mutable holder for the mention component: the current query text, cursor position and chosen
 * suggestion, each read and replaced through plain getters and setters on the UI thread.
 */
package com.vk.im.ui.components.dialog_mention;

import androidx.annotation.UiThread;

import com.vk.im.engine.models.Suggestion;

/**
 * Стейт имплементации компонента
 */
@UiThread
public final class State {

    /**
     * Starts as a non-null empty string, so getQuery returns non-null until setQuery is given
     * null.
     */
    private String query = "";
    private int cursorPosition;
    /**
     * Begins as a fresh Suggestion instance rather than null.
     */
    private Suggestion suggestion = new Suggestion();

    public int getCursorPosition() {
        return cursorPosition;
    }

    public void setCursorPosition(int cursorPosition) {
        this.cursorPosition = cursorPosition;
    }

    public void setSuggestion(Suggestion suggestion) {
        this.suggestion = suggestion;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public Suggestion getSuggestion() {
        return suggestion;
    }
}
