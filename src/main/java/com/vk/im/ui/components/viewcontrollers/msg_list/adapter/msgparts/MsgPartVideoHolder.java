/*
 * Renders a video attachment inside a message bubble and routes taps either to an auto-player or
 * to the adapter callback. inflateView runs once per holder: it inflates the layout, caches the
 * child views, builds the placeholders and formatter, and wires every click handler. onBind then
 * runs for each attachment: images first, then playback or the restriction overlay, then the
 * selection mask, upload progress and time text, and the label last. The holder and its listeners
 * share state: attach, msg, nestedMsg, bindArgs and adapterCallback from the base class, plus
 * autoPlayer, which lives until clearState drops it. It also keeps the one restriction
 * subscription in disposable.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vk.core.extensions.ViewGroupExtKt;
import com.vk.core.util.DurationFormatter;
import com.vk.core.view.UploadProgressView;
import com.vk.dto.common.VideoFile;
import com.vk.extensions.ViewExtKt;
import com.vk.im.engine.models.attaches.AttachVideo;
import com.vk.im.ui.R;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.drawables.MsgImagePlaceholderDrawable;
import com.vk.im.ui.lazy.VideoAutoPlayer;
import com.vk.im.ui.views.FrescoImageView;
import com.vk.libvideo.live.views.spectators.SpectatorsInlineView;
import com.vk.libvideo.ui.ActionLinkView;
import com.vk.libvideo.ui.DurationView;
import com.vk.libvideo.ui.VideoErrorView;
import com.vk.libvideo.ui.VideoRestrictionView;
import com.vk.media.player.video.VideoResizer;
import com.vk.media.player.video.view.VideoTextureView;

import io.reactivex.disposables.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class MsgPartVideoHolder extends MsgPartHolderBase<AttachVideo> {

    private ViewGroup liveHolder;
    private VideoTextureView videoView;
    private ActionLinkView actionLinkView;
    private FrescoImageView imageView;
    private TextView labelView; // длительность видео для VOD, Upcoming для Premiere, LIVE для In Progress.
    private TextView timeView;
    private View selectionMask;
    private ViewGroup container;
    private View playButton;
    private View durationHolder;
    private View replayButton;
    private View soundControl;
    private VideoErrorView errorView;
    private DurationView durationView;
    private SpectatorsInlineView spectatorsView;
    private VideoRestrictionView restrictionView;

    /**
     * A single buffer that every bind reuses: updateDuration empties it with setLength(0) before
     * formatting, so text from an earlier attachment never carries over.
     */
    private StringBuilder durationText = new StringBuilder();
    private DurationFormatter durationFormatter;

    private View cornersHack;
    private MsgImagePlaceholderDrawable placeholderDrawable;

    private Drawable defaultPlaceholder;
    private Drawable selectedPlaceholder;
    /** The colours of a restricted video's placeholder: on the list, and over the bubble's colour. */
    private int placeholderDefaultColor;
    private int placeholderBubbleColor;
    /**
     * The latest Disposable handed back through bindRestriction. The previous one is disposed
     * before it is replaced, so the holder keeps at most one.
     */
    private Disposable disposable;
    private UploadVc uploadController;

    /**
     * Only updatePlayback sets this, and only while it is null; only clearState resets it. While
     * it is non-null, the label is hidden and taps go to the player.
     */
    @Nullable
    private VideoAutoPlayer.PlayerControls autoPlayer;

    @Override
    @NonNull
    public View inflateView(LayoutInflater inflater, ViewGroup parent) {
        final Context context = parent.getContext();

        container = (ViewGroup) inflater.inflate(R.layout.vkim_msg_part_video, parent, false);
        videoView = container.findViewById(R.id.video_display);
        videoView.setContentScaleType(VideoResizer.VideoFitType.CROP);
        restrictionView = container.findViewById(R.id.restriction_view);
        selectionMask = container.findViewById(R.id.selection_mask);
        cornersHack = container.findViewById(R.id.vkim_corners_hack);

        imageView = container.findViewById(R.id.image);
        liveHolder = container.findViewById(R.id.video_inline_live_holder);
        labelView = container.findViewById(R.id.label);
        soundControl = container.findViewById(R.id.sound_control);
        durationHolder = container.findViewById(R.id.duration_holder);
        durationView = container.findViewById(R.id.duration);
        spectatorsView = container.findViewById(R.id.spectators);
        timeView = container.findViewById(R.id.time);
        errorView = container.findViewById(R.id.error_view);
        replayButton = container.findViewById(R.id.replay);
        playButton = container.findViewById(R.id.play);
        actionLinkView = container.findViewById(R.id.video_action_link_view);
        final UploadProgressView progressView = container.findViewById(R.id.upload);
        // A tap on the upload progress view reports a long click on the attachment to the adapter
        // callback. It does nothing when there is no callback.
        uploadController = new UploadVc(progressView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachLongClick(msg, nestedMsg, attach);
                }
            }
        });

        durationFormatter = new DurationFormatter(context);

        placeholderDrawable = new MsgImagePlaceholderDrawable(context);
        placeholderDefaultColor = ContextCompat.getColor(context, R.color.vkim_msg_part_placeholder);
        placeholderBubbleColor = ContextCompat.getColor(context, R.color.vkim_msg_part_selection_mask);
        // Both restriction placeholders are built once per inflate. bindRestriction picks
        // selectedPlaceholder when useBubbleColor is set and defaultPlaceholder otherwise.
        selectedPlaceholder = VideoRestrictionView.createPlaceholder(parent.getContext(), placeholderBubbleColor);
        defaultPlaceholder = VideoRestrictionView.createPlaceholder(parent.getContext(), placeholderDefaultColor);

        ViewGroupExtKt.setOnClickListener(container, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player gets the tap only when there is a player, the content is not
                // restricted and the list is not in selection mode. In every other case the
                // adapter callback gets a normal attachment click, if one is set.
                if (autoPlayer != null && !attach.isContentRestricted() && !bindArgs.isInSelectionMode) {
                    autoPlayer.onVideoClick();
                } else if (adapterCallback != null) {
                    adapterCallback.onNestedAttachClick(msg, nestedMsg, attach);
                }
            }
        });
        ViewGroupExtKt.setOnClickListener(replayButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This follows the same fallback as the container tap but skips the restriction
                // check, so replay on restricted content still reaches the player.
                if (autoPlayer != null && !bindArgs.isInSelectionMode) {
                    autoPlayer.replay();
                } else if (adapterCallback != null) {
                    adapterCallback.onNestedAttachClick(msg, nestedMsg, attach);
                }
            }
        });
        ViewGroupExtKt.setOnClickListener(playButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play, sound, action link and the error button have no fallback, so the tap is
                // dropped when there is no player or the list is in selection mode.
                if (autoPlayer != null && !bindArgs.isInSelectionMode) {
                    autoPlayer.play();
                }
            }
        });
        ViewGroupExtKt.setOnClickListener(soundControl, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoPlayer != null && !bindArgs.isInSelectionMode) {
                    autoPlayer.toggleSound();
                }
            }
        });
        ViewGroupExtKt.setOnClickListener(actionLinkView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoPlayer != null && !bindArgs.isInSelectionMode) {
                    autoPlayer.openActionLink();
                }
            }
        });
        errorView.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoPlayer != null && !bindArgs.isInSelectionMode) {
                    autoPlayer.play();
                }
            }
        });

        container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long click only when a callback received it.
                // Otherwise false lets the event go on.
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachMenu(msg, nestedMsg, attach);
                    return true;
                }
                return false;
            }
        });

        return container;
    }

    @Override
    protected void clearState() {
        // Only the player reference is cleared, so the next updatePlayback builds a new player;
        // every other field keeps its value.
        autoPlayer = null;
    }

    @Override
    public void onCornersChanged(int topCornersRadius, int rightCornersRadius, int bottomCornersRadius) {
        // The three corner radii go to the upload controller unchanged.
        uploadController.updateProgress(topCornersRadius, rightCornersRadius, bottomCornersRadius);
    }

    public void setSelectionMaskVisible(boolean selected) {
        ViewExtKt.setVisible(selectionMask, selected);
    }

    @Override
    public void onIndexChanged(int index) {
        uploadController.showUploading(index);
    }

    @Override
    public void onSizeChanged(int size) {
        uploadController.animateDismiss(size);
    }

    @Override
    public void onBind(MsgPartHolderBindArgs args) {
        // The order matters: updatePlayback has to run before updateDuration, because
        // updateDuration writes the formatted duration only when no player was created.
        bindImages(args);
        updatePlayback(args);

        setSelectionMaskVisible(args.selected);

        bindUpload(args);
        bindTimeText(args, timeView);
        updateDuration();
    }

    private void updatePlayback(MsgPartHolderBindArgs args) {
        // A player is created only when none exists yet, the bind args provide a factory and the
        // video is auto-playable. On a rebind where a player already exists the condition is false
        // too, so bindRestriction runs in that case as well.
        if (autoPlayer == null && args.videoAutoPlayer != null && attach.getVideoFile().isAutoPlayable()) {
            autoPlayer = args.videoAutoPlayer.createRestrictedPlayer(videoView, imageView, liveHolder,
                    playButton, replayButton, errorView, durationView,
                    spectatorsView, soundControl, actionLinkView, container,
                    restrictionView, args.cornerRadius);
        } else {
            bindRestriction(args);
        }
        // The restriction view gets the radius in both branches, so a reused player still picks up
        // a changed radius.
        restrictionView.setCornerRadius(args.cornerRadius);

        container.setClipToOutline(true);
        container.setOutlineProvider(outlineProvider);

        if (autoPlayer != null) {
            soundControl.setVisibility(View.VISIBLE);
            labelView.setVisibility(View.GONE);
            durationHolder.setVisibility(View.VISIBLE);
            // The player receives the adapter position with the attachment on every bind,
            // including when it was created in an earlier bind.
            autoPlayer.playAttach(args.position, attach);
        } else {
            labelView.setVisibility(View.VISIBLE);
            soundControl.setVisibility(View.GONE);
            durationHolder.setVisibility(View.GONE);
        }
    }

    /**
     * This reads bindArgs at the moment the outline is computed, so a rebind with a new corner
     * radius reshapes the clip without a new provider. bindArgs has to be set before the first
     * outline request.
     */
    private ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), bindArgs.cornerRadius);
        }
    };

    private void updateDuration() {
        final Context context = container.getContext();
        // The live-stream flag alone chooses the label background, whichever text is written
        // below.
        if (attach.getVideoFile().isLiveStream()) {
            labelView.setBackground(context.getDrawable(R.drawable.vkim_bg_video_live_label));
        } else {
            labelView.setBackground(context.getDrawable(R.drawable.vkim_bg_video_mosaic_duration));
        }
        // Label text priority is the explicit label, then premiere, then live, then duration. For
        // example, an empty label on a live video that is not a premiere gets the upper-cased
        // video_live string. With a player and none of the first three cases, the text is left as
        // it was, but the label is then hidden.
        if (!TextUtils.isEmpty(attach.getLabel())) {
            labelView.setText(attach.getLabel());
        } else if (attach.isPremiere()) {
            labelView.setText(context.getString(R.string.video_live_upcoming).toUpperCase());
        } else if (attach.isLive()) {
            labelView.setText(context.getString(R.string.video_live).toUpperCase());
        } else if (autoPlayer == null) {
            final StringBuilder s = this.durationText;
            s.setLength(0);
            // The same formatted duration goes to both the label and the player's duration view.
            this.durationFormatter.format(attach.getDuration(), s);
            labelView.setText(s);
            durationView.setText(s);
        }
        labelView.setContentDescription("");
    }

    private void bindImages(MsgPartHolderBindArgs args) {
        // The local image is always set. For the remote image, previews are preferred, and the
        // full image list is used only when the preview list has no images.
        imageView.setLocalImage(attach.getLocalImageList());
        if (attach.getPreviewList().hasImages()) {
            imageView.setRemoteImage(attach.getPreviewList());
        } else {
            imageView.setRemoteImage(attach.getImageList());
        }
        // The corner patch takes the bubble colour only when the bind asks for it and is
        // transparent otherwise.
        cornersHack.setBackgroundColor(args.useBubbleColor ? args.bubbleColor : Color.TRANSPARENT);
        imageView.setCornerRadius(args.cornerRadius);
        placeholderDrawable.setCornerRadius(args.cornerRadius);
    }

    private void bindRestriction(MsgPartHolderBindArgs args) {
        VideoRestrictionView.Companion.bind(attach.getVideoFile(), imageView, restrictionView,
                new Function1<VideoFile, Unit>() {
                    @Override
                    public Unit invoke(VideoFile file) {
                        // This callback receives a VideoFile and switches the image to the rounded
                        // message placeholder. Its radius was set in bindImages, which runs
                        // earlier in the same bind.
                        imageView.setPlaceholder(placeholderDrawable);
                        return Unit.INSTANCE;
                    }
                }, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // The no-argument callback picks the placeholder by useBubbleColor,
                        // captured from this bind's args.
                        imageView.setPlaceholder(args.useBubbleColor ? selectedPlaceholder : defaultPlaceholder);
                        return Unit.INSTANCE;
                    }
                }, new Function1<Disposable, Unit>() {
                    @Override
                    public Unit invoke(Disposable disposable) {
                        // Disposing the earlier subscription before storing the new one stops a
                        // previous bind's work from outliving the attachment it belonged to.
                        if (MsgPartVideoHolder.this.disposable != null) {
                            MsgPartVideoHolder.this.disposable.dispose();
                        }
                        MsgPartVideoHolder.this.disposable = disposable;
                        return Unit.INSTANCE;
                    }
                }, durationView, true);
    }

    private void bindUpload(MsgPartHolderBindArgs args) {
        // Upload progress and maximum are passed through to the upload controller with the current
        // attachment.
        uploadController.bind(attach, args.uploadProgress, args.uploadMax);
    }

    @Nullable
    public VideoAutoPlayer.PlayerControls getAutoPlayer() {
        return autoPlayer;
    }
}
