/*
 * Holds an author name, a copy of the given story list and an optional narrative, all read back
 * through getters.
 */
package com.vk.dto.stories.model;

import com.vk.dto.narratives.Narrative;

import java.util.ArrayList;
import java.util.List;

/**
 * The stories shown together in the stories viewer: one author's stories, or the stories of a
 * narrative (then it holds the narrative too).
 */
public class StoriesContainer {
    private final String authorName;
    private final ArrayList<StoryEntry> storyEntries;
    private final Narrative narrative;

    public StoriesContainer(String authorName, List<StoryEntry> storyEntries, Narrative narrative) {
        this.authorName = authorName;
        // The list is copied so later changes to the caller's list don't reach the container; a
        // null list throws here.
        this.storyEntries = new ArrayList<>(storyEntries);
        this.narrative = narrative;
    }

    public String getAuthorName() {
        return authorName;
    }

    /**
     * Returns the internal list itself, so changes made through it alter this container.
     */
    public ArrayList<StoryEntry> getStoryEntries() {
        return storyEntries;
    }

    /** The narrative whose stories these are; null for an author's own stories. */
    public Narrative getNarrative() {
        return narrative;
    }
}
