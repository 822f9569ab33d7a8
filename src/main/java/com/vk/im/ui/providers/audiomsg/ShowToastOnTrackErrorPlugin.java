/*
 * Player plugin that shows a short toast with a fixed error string each time the player reports a
 * track error. Like SendPlayerStatsPlugin, it adds itself as a listener after init, and it ignores
 * the source, track and error details.
 */
package com.vk.im.ui.providers.audiomsg;


import com.vk.im.ui.R;
import android.content.Context;

import com.vk.audiomsg.player.AudioMsgPlayer;
import com.vk.audiomsg.player.AudioMsgPlayerPlugin;
import com.vk.audiomsg.player.AudioMsgTrack;
import com.vk.audiomsg.player.Source;
import com.vk.audiomsg.player.utils.BaseAudioMsgPlayerListener;
import android.widget.Toast;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShowToastOnTrackErrorPlugin
        extends BaseAudioMsgPlayerListener
        implements AudioMsgPlayerPlugin {

    /**
     * Kept for the plugin's lifetime and used to build each toast.
     */
    private final Context context;

    public ShowToastOnTrackErrorPlugin(Context context) {
        this.context = context;
    }

    @Override
    public void onAfterInit(@NotNull AudioMsgPlayer player) {
        player.addListener(this);
    }

    @Override
    public void onError(@NotNull AudioMsgPlayer player,
            @Nullable Source source,
            @NotNull AudioMsgTrack track,
            @NotNull Throwable err) {
        Toast.makeText(context, R.string.vkim_audio_msg_player_error, Toast.LENGTH_SHORT).show();
    }

}
