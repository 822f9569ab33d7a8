package com.vk.media.player.exo;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.i;
import com.google.android.exoplayer2.drm.m;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.mediacodec.b_2;
import com.google.android.exoplayer2.video.k;
import com.google.android.exoplayer2.video.p;
import com.vk.media.player.k.PlayerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Video renderer that, when codec settings are on, replaces each decoder info with one rebuilt
 * from its name alone.
 */
public class ExoVideoRenderer extends k
{
    public ExoVideoRenderer(Context context, b_2 mediaCodecSelector, long allowedJoiningTimeMs, i<m> drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler, p eventListener, int maxDroppedFrameCountToNotify)
    {
        super(context, mediaCodecSelector, allowedJoiningTimeMs, drmSessionManager, playClearSamplesWithoutKeys, eventHandler, eventListener, maxDroppedFrameCountToNotify);
    }

    @Override
    protected List<com.google.android.exoplayer2.mediacodec.a> a(b_2 mediaCodecSelector, Format format, boolean requiresSecureDecoder) throws MediaCodecUtil.DecoderQueryException
    {
        List<com.google.android.exoplayer2.mediacodec.a> infos = super.a(mediaCodecSelector, format, requiresSecureDecoder);
        if (PlayerUtils.INSTANCE.codecSettings.isEnabled())
        {
            // rebuild the decoder infos from their names only
            List<com.google.android.exoplayer2.mediacodec.a> newInfos = new ArrayList<>();
            for (com.google.android.exoplayer2.mediacodec.a info : infos)
            {
                // Keeps the decoder order and names; other fields of the original infos are not
                // copied.
                newInfos.add(com.google.android.exoplayer2.mediacodec.a.d(info.a));
            }

            // Unmodifiable, so callers cannot alter the rebuilt list.
            return Collections.unmodifiableList(newInfos);
        }

        return infos;
    }
}
