/*
 * Runs one live's chat. start creates the adapter once, shows the chat, and then either listens at
 * once when rows are already there, or loads the history and listens after it. stop and pause
 * dispose both subscriptions but keep the adapter's rows, so a later start resumes the long poll
 * without reloading. addEvent drops comments already shown. The counters and paging setters only
 * store their values.
 */
package com.vk.libvideo.live.views.chat;

import com.vk.dto.common.VideoFile;
import com.vk.dto.group.Group;
import com.vk.dto.live.LiveEventModel;
import com.vk.dto.user.UserProfile;
import com.vk.libvideo.a0.h.EventsProcessor;
import com.vk.libvideo.a0.h.LiveLongPollController;
import com.vk.libvideo.a0.h.LiveVideoController;
import com.vk.libvideo.live.base.ErrorDisplayHelper;
import com.vk.libvideo.live.base.LiveStatNew;

import android.text.TextUtils;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * The chat of one live: loads its latest comments when it starts (video.getComments through the
 * LiveVideoController), then follows the live's long poll for new ones (LiveLongPollController),
 * and shows each event the live's presenters add (the user's own comments at once, before the
 * server has them).
 */
public class ChatPresenter implements ChatPresenterContract {

    /** One page of the chat's comments, oldest first. */
    public static class LoadResult {
        /**
         * The comments as the controller returned them.
         */
        public final List<LiveEventModel> events;

        public LoadResult(List<LiveEventModel> events) {
            this.events = events;
        }
    }

    private final VideoFile video;
    private final ChatViewContract view;
    private final LiveVideoController controller = LiveVideoController.getInstance();
    private ChatRecyclerAdapter adapter;
    private LiveStatNew stat;
    /**
     * Non-null only while the history load runs. Clearing it on completion lets start tell a load
     * in progress from none.
     */
    private Disposable loading;
    /**
     * Non-null while subscribed to the long poll; listen uses it to avoid a second subscription.
     */
    private Disposable polling;
    private EventsProcessor eventsProcessor;
    private boolean enabled;
    private int count;
    /**
     * The history page size until setLimit changes it.
     */
    private int limit = LiveVideoController.CHAT_HISTORY_COUNT;
    private int offset;
    private int size;
    private int unreadCount;

    public ChatPresenter(VideoFile video, ChatViewContract view) {
        this.video = video;
        this.view = view;
    }

    @Override
    public void start() {
        // The adapter is made once and kept across stop and start, so shown events survive a
        // pause.
        if (adapter == null) {
            adapter = new ChatRecyclerAdapter(this, true);
            view.setAdapter(adapter);
        }
        enabled = true;
        view.showChat();
        // Rows are already there, so no history reload is needed; only the long poll restarts.
        if (adapter.getItemCount() > 0) {
            listen();
        } else if (loading == null) {
            loading = observeMessages(offset, limit).subscribe(result -> {
                loading = null;
                for (LiveEventModel event : result.events) addEvent(event);
                // The long poll starts only after the history is shown. If the load fails, the
                // error is shown and no polling starts; because the adapter stays empty, the next
                // start loads again.
                listen();
            }, error -> {
                loading = null;
                ErrorDisplayHelper.showError(error);
            });
        }
    }

    /** The live's other events (gifts, paid messages) go to the live's panels through it. */
    public void setEventsProcessor(EventsProcessor eventsProcessor) {
        this.eventsProcessor = eventsProcessor;
    }

    /** New comments of the live as they come (its long poll), until the chat stops; its other events to the processor. */
    private void listen() {
        // Repeated calls keep one subscription.
        if (polling != null) return;
        polling = LiveLongPollController.getInstance().listen(video.ownerId, video.videoId).subscribe(event -> {
            // Comments go to the chat; other event types go to the processor when one is set and
            // are dropped otherwise.
            if (event.type == LiveEventModel.TYPE_COMMENT) addEvent(event);
            else if (eventsProcessor != null) eventsProcessor.processEvent(event);
        }, ErrorDisplayHelper::showError);
    }

    @Override
    public Observable<LoadResult> observeMessages(int offset, int limit) {
        // Maps each comment list the controller emits into a LoadResult.
        return controller.getComments(video.ownerId, video.videoId).map(LoadResult::new);
    }

    @Override
    public void stop() {
        // Cancels both the history load and the long poll; enabled stays as it was.
        if (loading != null) {
            loading.dispose();
            loading = null;
        }
        if (polling != null) {
            polling.dispose();
            polling = null;
        }
    }

    @Override
    public void destroy() {
        stop();
        // Only destroy clears enabled; pause and stop leave it true.
        enabled = false;
    }

    @Override
    public void pause() {
        stop();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void addEvent(LiveEventModel event) {
        // Events that come before the first start have no list to go to and are dropped.
        if (adapter == null) return;
        // A comment already shown (the user's own, shown while it was being sent) is not added twice.
        // The long poll may bring it before the send's answer gave the shown one its id: then it is
        // known by its author and text.
        if (event.commentId != 0) {
            // Worked case: a shown row has id 0, user 5 and text "hi". An incoming comment with id
            // 42, user 5 and text "hi" gives that row the id 42 and is not added. A later copy
            // with id 42 then matches the first test. Events with id 0 are always added.
            for (LiveEventModel shown : adapter.getEvents()) {
                if (shown.commentId == event.commentId && shown.type == event.type) return;
                if (shown.commentId == 0 && shown.type == event.type && shown.user != null && event.user != null
                        && shown.user.uid == event.user.uid && TextUtils.equals(shown.text, event.text)) {
                    shown.commentId = event.commentId;
                    return;
                }
            }
        }
        view.addChatEvent(event);
        // size follows the list's count after each add.
        size = adapter.getItemCount();
    }

    @Override
    public void addEventWithUser(LiveEventModel event, Group community, UserProfile user) {
        // The group and user are set on the event object itself, then it goes through the same
        // duplicate check.
        event.group = community;
        event.user = user;
        addEvent(event);
    }

    @Override
    public void addEventWithAttachment(LiveEventModel event, Group community, UserProfile user, VideoFile videoFile) {
        addEventWithUser(event, community, user);
    }

    @Override
    public void addEventWithFlag(LiveEventModel event, boolean isExpertBaned) {
        addEvent(event);
    }

    @Override
    public void removeEvent(LiveEventModel event) {
        if (adapter == null) return;
        // indexOf finds the row by the event's equals; an event not in the list changes nothing.
        int index = adapter.getEvents().indexOf(event);
        if (index >= 0) {
            adapter.getEvents().remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    @Override
    public void updateEvent(LiveEventModel event, boolean isExpertBaned) {
        if (adapter == null) return;
        int index = adapter.getEvents().indexOf(event);
        // Only redraws the row at the event's index; the list's element itself is not replaced.
        if (index >= 0) adapter.notifyItemChanged(index);
    }

    /** A pinned event is the user's own comment while it is sent: it shows at once. */
    @Override
    public void setEventPinned(LiveEventModel event, boolean pinned) {
        // An event still being sent shows right away, at most once; unpinning removes nothing.
        if (pinned && adapter != null && !adapter.getEvents().contains(event)) {
            view.addChatEvent(event);
        }
    }

    @Override
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void setStat(LiveStatNew stat) {
        this.stat = stat;
    }

    @Override
    public boolean isScrolledToEnd() {
        // Any view other than ChatView counts as scrolled to the end.
        return !(view instanceof ChatView) || ((ChatView) view).isAtEnd();
    }

    // The text-range calls below style parts of a row's text; no file of the tree calls them.
    @Override
    public void setTextRange(int start, int end, int color) {
    }

    @Override
    public void setTextAt(int first, int second, String text) {
    }

    @Override
    public void setRange(int first, int second) {
    }

    @Override
    public void setRangeWithFlag(int first, int second, int resId, boolean rightFirst) {
    }

    @Override
    public void setRangeWithStep(int f, int t, int step) {
    }

    @Override
    public void setUnreadCount(int count) {
        this.unreadCount = count;
    }
}
