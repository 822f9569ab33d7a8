/*
 * Shows a video attachment inside a message: a preview image, a duration or label caption, an
 * upload progress control and a restriction overlay. bind stores the message, nested message,
 * attach and callback in fields, then starts the preview load, sets the caption and binds the
 * upload control. The click listeners and preview callbacks read those fields, so they act on
 * whatever was bound last. Corner shape, progress and upload-state changes arrive later through
 * the base-class methods and are passed to the image, overlay, placeholder or upload control.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.photovideo;


import com.vk.im.ui.R;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.bridges.VideoBridge;
import com.vk.core.extensions.ViewGroupExtKt;
import com.vk.core.util.ContextExtensionsKt;
import com.vk.core.util.DurationFormatter;
import com.vk.core.view.UploadProgressView;
import com.vk.dto.common.VideoFile;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachVideo;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.NestedMsg;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.UploadVc;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.base.BaseViewHolder;
import com.vk.im.ui.drawables.MsgImagePlaceholderDrawable;
import com.vk.im.ui.drawables.RoundCornerColorDrawable;
import com.vk.im.ui.views.Corners;
import com.vk.im.ui.views.FrescoImageView;
import com.vk.libvideo.ui.VideoRestrictionView;

import io.reactivex.disposables.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * ViewHolder вложения {@link AttachVideo}
 *
 */

class VideoViewHolder extends BaseViewHolder {
    private final VideoRestrictionView restrictionView;
    private final FrescoImageView image;
    private final TextView label;
    private final MsgImagePlaceholderDrawable placeholder;
    private final UploadVc upload;
    private final DurationFormatter durationFormatter;
    private final StringBuilder textBuilder;

    /**
     * Null until the first bind, so every click handler checks it before forwarding.
     */
    private MsgListAdapterCallback callback;
    /**
     * Handle for the preview load in flight; replaced whenever the preview loader hands over a new
     * one.
     */
    private Disposable disposable;
    private Msg msg;
    private NestedMsg nestedMsg;
    private AttachVideo attach;

    public VideoViewHolder(View itemView) {
        super(itemView, 2);

        Context context = itemView.getContext();
        restrictionView = itemView.findViewById(R.id.vkim_msg_part_box_photovideo_restriction);
        image = itemView.findViewById(R.id.image);
        label = itemView.findViewById(R.id.label);
        placeholder = new MsgImagePlaceholderDrawable(context);
        // Tapping the upload control forwards the bound message, nested message and attach to the
        // callback's onNestedAttachLongClick.
        upload = new UploadVc((UploadProgressView) itemView.findViewById(R.id.upload), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNestedAttachLongClick(msg, nestedMsg, attach);
                }
            }
        });
        durationFormatter = new DurationFormatter(context);
        textBuilder = new StringBuilder();

        // The same small radius from the theme goes to the overlay, image and placeholder so all
        // three start with the same outline until applyCorners reshapes them.
        int cornerRadius = ContextExtensionsKt.resolveDimenPx(context, R.attr.im_msg_part_corner_radius_small);
        image.setPlaceholder(placeholder);
        restrictionView.setCornerRadius(cornerRadius);
        image.setCornerRadius(cornerRadius);
        ((RoundCornerColorDrawable) placeholder).setCornerRadius(cornerRadius);

        ViewGroupExtKt.setClickListener(itemView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNestedAttachClick(msg, nestedMsg, attach);
                }
            }
        });
        // Returns true only when a callback is bound, so the long press counts as handled only
        // when something got it.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    callback.onNestedAttachMenu(msg, nestedMsg, attach);
                    return true;
                }

                return false;
            }
        });
    }

    public static VideoViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        // The parent only supplies layout params; passing false leaves the view unattached.
        return new VideoViewHolder(inflater.inflate(R.layout.vkim_msg_part_box_photovideo_video, parent, false));
    }

    /**
     * Each of the three callbacks shows the label unless the attach is still uploading; they check
     * upload state only, not restriction. The first restores the normal placeholder and sets the
     * local then the remote image. The second clears the image and uses a restriction placeholder
     * tinted with the part placeholder color.
     */
    private void loadPreview(VideoFile video) {
        VideoRestrictionView.Companion.bind(video, image, restrictionView,
                new Function1<VideoFile, Unit>() {
                    @Override
                    public Unit invoke(VideoFile data) {
                        if (!attach.getSyncState().isUploading()) {
                            label.setVisibility(View.VISIBLE);
                        }

                        image.setPlaceholder(placeholder);
                        image.setLocalImage(attach.getLocalImage());
                        image.setRemoteImage(attach.getImage());
                        return Unit.INSTANCE;
                    }
                },
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        if (!attach.getSyncState().isUploading()) {
                            label.setVisibility(View.VISIBLE);
                        }

                        image.clear();
                        image.setPlaceholder(VideoRestrictionView.createPlaceholder(itemView.getContext(), androidx.core.content.ContextCompat.getColor(itemView.getContext(), R.color.vkim_msg_part_placeholder)));
                        return Unit.INSTANCE;
                    }
                },
                new Function1<Disposable, Unit>() {
                    @Override
                    public Unit invoke(Disposable disposable) {
                        if (!attach.getSyncState().isUploading()) {
                            label.setVisibility(View.VISIBLE);
                        }

                        // Disposes the previous load before keeping the new one, so a reused
                        // holder does not keep a stale load running.
                        if (VideoViewHolder.this.disposable != null) {
                            VideoViewHolder.this.disposable.dispose();
                        }
                        VideoViewHolder.this.disposable = disposable;
                        return Unit.INSTANCE;
                    }
                }, null, false);
    }

    @Override
    public void setProgress(int progress) {
        upload.showUploading(progress);
    }

    @Override
    public void updateProgress(int progress, int total, int state) {
        upload.updateProgress(progress, total, state);
    }

    @Override
    public void bind(Msg msg, NestedMsg nestedMsg, Attach attach, SparseIntArray progress, SparseIntArray uploadState, MsgListAdapterCallback callback) {
        this.callback = callback;
        this.msg = msg;
        this.nestedMsg = nestedMsg;
        // Throws ClassCastException if the attach is not an AttachVideo.
        this.attach = (AttachVideo) attach;

        // attach must be assigned before this call, because the preview callbacks read it.
        loadPreview(this.attach.getVideoFile());

        // The caption shows only when the attach is not uploading and the video is not restricted;
        // INVISIBLE keeps its space in the layout.
        if (!this.attach.getSyncState().isUploading() && !VideoBridge.get().isRestricted(this.attach.getVideoFile())) {
            label.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(this.attach.getLabel())) {
                label.setText(this.attach.getLabel());
            } else {
                // The builder is reused across binds, so it is emptied before the duration is
                // formatted into it.
                textBuilder.setLength(0);
                durationFormatter.format(this.attach.getDuration(), textBuilder);
                label.setText(textBuilder);
            }
        } else {
            label.setVisibility(View.INVISIBLE);
        }

        // The upload control gets the same progress and state maps the adapter passed in.
        upload.bind(this.attach, progress, uploadState);

        label.setContentDescription("");
    }

    @Override
    public void applyCorners(Corners corners) {
        // The overlay takes four separate radii in clockwise order from top-left, while the image
        // and placeholder take the Corners object itself.
        restrictionView.setCornerRadii(corners.getTopLeft(), corners.getTopRight(), corners.getBottomRight(), corners.getBottomLeft());
        image.setCornerRadius(corners);
        ((RoundCornerColorDrawable) placeholder).setCorners(corners);
    }

    @Override
    public void setUploadState(int state) {
        upload.animateDismiss(state);
    }
}
