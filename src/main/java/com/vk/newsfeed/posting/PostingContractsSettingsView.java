/*
 * Describes the settings panel's view; through PostingContractsView its presenter is a
 * PostingSettingsPresenterContract. Unlike the schedule contract, it also answers queries: whether
 * the schedule, postponing, a topic or anonymity is set, and whether the panel is enabled. This
 * lets its presenter read the panel's state back. The whole panel and its schedule part are shown
 * and hidden by separate calls.
 */
package com.vk.newsfeed.posting;

import com.vk.dto.newsfeed.PostTopic;

import java.util.Date;
import java.util.List;

/**
 * Settings panel contract, paired with PostingContractsSchedulePresenter through PostingContractsView.
 */
public interface PostingContractsSettingsView extends PostingContractsView<PostingSettingsPresenterContract> {
    void setScheduleChecked(boolean isTrue);

    void setScheduleEnabled(boolean isEnabled);

    boolean isScheduled();

    void showScheduleChip();

    void setScheduleVisible(boolean isVisible);

    void showSettings();

    void setScheduleDate(Date date);

    void setScheduleTopic(PostTopic topic);

    void setVisible(boolean isVisible);

    void hidePanel();

    void resetSettings();

    void clearSchedule();

    void setPostponeEnabled(boolean isEnabled);

    void setPostponeVisible(boolean isVisible);

    void hideSchedule();

    void showScheduleHint();

    void hideScheduleHint();

    boolean isEnabled();

    void setScheduleActive(boolean isEnabled);

    boolean isPostponed();

    void showTopicChip();

    void hideTopicChip();

    void showTopicSelector();

    void hideTopicPicker();

    /**
     * selected picks one entry of topics by position.
     */
    void setTopics(List<PostTopic> topics, int selected);

    boolean isTopicSet();

    boolean isAnonymous();

    /** The context the row's dialogs open in (null once its views are gone). */
    android.content.Context getContext();
}
