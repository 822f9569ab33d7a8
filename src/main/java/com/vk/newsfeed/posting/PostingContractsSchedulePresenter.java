/*
 * Pushes the state of the schedule, postpone and topic controls to their view, on top of the
 * lifecycle hooks. Every method returns void, so nothing is read back through this contract, not
 * even by isScheduled. Checked, enabled, visible and active are separate flags, each set by its
 * own call, so a caller sets each one it needs.
 */
package com.vk.newsfeed.posting;

import com.vk.dto.newsfeed.PostTopic;
import com.vk.newsfeed.posting.viewpresenter.settings.PostingPostponeDelegate;

import java.util.Date;

/**
 * Schedule, postpone and topic UI contract. It has separate show and hide pairs for chip, panel,
 * dialog and time, so each piece is toggled on its own.
 */
public interface PostingContractsSchedulePresenter extends PostingContractsLifecycle {
    void setScheduleChecked(boolean isChecked);

    void setScheduleEnabled(boolean isEnabled);

    void hideTopicChip();

    void setScheduleVisible(boolean isVisible);

    void isScheduled();

    void setScheduleDate(Date date);

    void setScheduleTopic(PostTopic topic);

    void showScheduleDialog();

    void clearSchedule();

    void hideSchedulePanel();

    void showScheduleHint();

    void hideScheduleHint();

    void setPostponeEnabled(boolean isEnabled);

    void setPostponeVisible(boolean isVisible);

    /**
     * The delegate passed here handles postpone actions for this view.
     */
    void setPostponeDelegate(PostingPostponeDelegate delegate);

    void showPostponeChip();

    void hidePostponeChip();

    void showPostponePanel();

    void hidePostponePanel();

    void showPostponeDialog();

    void hideDateTime();

    void showDateTime();

    void showTopicChip();

    /**
     * Unlike the show and hide pairs, this takes a flag, so one call can switch either way.
     */
    void setScheduleActive(boolean isActive);

    void showTopicSelector();

    void hideTopicPicker();

    void hideScheduleDialog();

    void hideScheduleChip();

    void hidePostponeTime();

    void showPostponeTime();
}
