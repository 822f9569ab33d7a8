/*
 * Video renderer that, while the shared codec setting is enabled, replaces the decoder list with
 * entries rebuilt from each decoder's name and MIME types, keeping the library's ordering.
 */
package com.vk.media.player.exo;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.vk.media.player.k.PlayerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExoVideoRenderer extends MediaCodecVideoRenderer
{
    public ExoVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs, Handler eventHandler, VideoRendererEventListener eventListener, int maxDroppedFrameCountToNotify)
    {
        super(context, mediaCodecSelector, allowedJoiningTimeMs, eventHandler, eventListener, maxDroppedFrameCountToNotify);
    }

    @Override
    protected List<MediaCodecInfo> getDecoderInfos(MediaCodecSelector mediaCodecSelector, Format format, boolean requiresSecureDecoder) throws MediaCodecUtil.DecoderQueryException
    {
        // The library's list is queried first, so filtering and ordering by the selector still
        // apply.
        List<MediaCodecInfo> infos = super.getDecoderInfos(mediaCodecSelector, format, requiresSecureDecoder);
        if (PlayerUtils.INSTANCE.codecSettings.isEnabled())
        {
            // rebuild the decoder infos from their names only
            List<MediaCodecInfo> newInfos = new ArrayList<>();
            for (MediaCodecInfo info : infos)
            {
                // Keeps the decoder order, names and types; other fields of the original infos are not
                // copied.
                newInfos.add(MediaCodecInfo.newInstance(info.name, info.mimeType, info.codecMimeType, null, false, false, false, false, false));
            }

            // Read-only, matching the list the library itself returns.
            return Collections.unmodifiableList(newInfos);
        }

        return infos;
    }
}
