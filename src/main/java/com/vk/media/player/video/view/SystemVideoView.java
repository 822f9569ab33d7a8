/*
 * Plays a single video URI through the platform MediaPlayer onto this TextureView's surface. A
 * player is built only once both a URI and a surface exist, so it can be triggered by setVideoURI
 * or by the texture becoming available, whichever comes second. Two state fields track playback:
 * currentState is what the player is actually in, and targetState is what the caller last asked
 * for. That split lets start() called during preparation take effect once the prepared callback
 * fires. Player callbacks update these states and then forward to any caller-supplied listeners,
 * while audio focus and the scale helper adjust volume and layout.
 */
package com.vk.media.player.video.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.VideoView;

import com.vk.media.player.k.PlayerUtils;
import com.vk.media.player.video.VideoPlayerAudioFocusListener;
import com.vk.media.player.video.VideoScale;

public class SystemVideoView extends TextureView {

	private final static String TAG = SystemVideoView.class.getSimpleName();
	private Context context;
	private MediaPlayer mediaPlayer;
	private Uri videoUri;
	private int videoWidth;
	private int videoHeight;
	private boolean sound = true;
	private boolean loop = true;	
	/**
	 * Milliseconds; passed to seekTo after every prepare, so the default of 1 makes each open
	 * begin 1 ms in.
	 */
	private int startTime = 1;
	/**
	 * Wraps the current SurfaceTexture; created when the texture becomes available and released
	 * when it is destroyed. openVideo returns early while this is null.
	 */
	private Surface surface;
	
	// Listeners set by the caller
	private MediaPlayer.OnCompletionListener externalCompletionListener;
	private MediaPlayer.OnErrorListener externalErrorListener;
	private MediaPlayer.OnInfoListener externalInfoListener;
	private MediaPlayer.OnPreparedListener externalPreparedListener;
	
	// All possible internal states 
	private int currentState = 0;
	/**
	 * Compared against currentState, this holds the requested state, so an action asked for before
	 * the player is ready can be carried out later.
	 */
	private int targetState = 0;
	private final static int STATE_ERROR = -1;
	private final static int STATE_IDLE = 0;
	private final static int STATE_PREPARING = 1;
	private final static int STATE_PREPARED = 2;
	private final static int STATE_PLAYING = 3;
	private final static int STATE_PAUSED = 4;
	private final static int STATE_PLAYBACK_COMPLETED = 5;
	
	public SystemVideoView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public SystemVideoView (Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public SystemVideoView(Context context, AttributeSet attrs, int i){
		super(context, attrs, i);
		this.context = context;
		initView();
	}

	/**
	 * Releases only audio focus; the player itself is released by releasePlayer.
	 */
	private void releaseForRestart() {
		PlayerUtils.audioManager(getContext()).abandonAudioFocus(audioFocusListener);
	}

	/**
	 * With stopPlaying false, targetState survives the release, so a reopened player still honours
	 * a pending start(). If no player exists, the method returns before touching either state.
	 */
	private void resetPlayer(boolean stopPlaying) {
		if (mediaPlayer == null) { return; }
		releasePlayer();
		currentState = STATE_IDLE;
		if (stopPlaying) {
			targetState = STATE_IDLE;
		}
	}


	/**
	 * Focus loss mutes; regaining it restores volume from the sound flag rather than forcing full
	 * volume, so a muted view stays muted.
	 */
	private final VideoPlayerAudioFocusListener audioFocusListener = new VideoPlayerAudioFocusListener(new VideoPlayerAudioFocusListener.Callback() {
		@Override
		public void onFocusLost() {
			if (mediaPlayer != null) {
				mediaPlayer.setVolume(0f, 0f);
			}
		}

		@Override
		public void onFocusGained() {
			if (mediaPlayer != null) {
				updateVolume();
			}
		}
	});
	
    private final VideoScale videoScale = new VideoScale();

	private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// Dimensions are read from the player rather than the callback arguments, and a zero
			// in either one skips the relayout.
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			if (videoWidth != 0 && videoHeight != 0) {
				SystemVideoView.this.requestLayout();
                applyVideoScale();
			}
		}
	};

	private void applyVideoScale() {
        videoScale.apply(SystemVideoView.this, videoWidth, videoHeight);
	}

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
	    public void onPrepared(MediaPlayer mp) {
	    	// The state must become PREPARED before seekTo and start run, because both are ignored
	    	// while isInPlaybackState sees PREPARING. For example, start() during preparation only
	    	// sets targetState to PLAYING; this callback then performs the actual start.
	    	currentState = STATE_PREPARED;
	    	if(externalPreparedListener != null) {
	    		externalPreparedListener.onPrepared(mp);
	    	}
	        videoWidth = mp.getVideoWidth();
	        videoHeight = mp.getVideoHeight();
	        seekTo(startTime);
	        if(videoWidth != 0 && videoHeight != 0) {
	        	applyVideoScale();
	        	if(targetState == STATE_PLAYING) {
	        		start();
	        	}
	        } else {
	        	if(targetState == STATE_PLAYING) {
	        		start();
	        	}
	        }
	    }
	};
 
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// COMPLETED still counts as a playback state, so a later start() replays on the same
			// player.
			currentState = STATE_PLAYBACK_COMPLETED;
			targetState = STATE_PLAYBACK_COMPLETED;
			if(externalCompletionListener != null) {
				externalCompletionListener.onCompletion(mediaPlayer);
			}
		}
	};
	
	private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
			if(externalInfoListener != null) {
				return externalInfoListener.onInfo(mp, arg1, arg2);
			}
			// With no external listener, the info event is reported as handled.
			return true;
		}
	};
	
	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			StringBuilder builder = new StringBuilder();
			builder.append("Error: ").append(framework_err).append(",").append(impl_err);
			// Once in ERROR, isInPlaybackState is false, so pause, seek and start stop touching
			// the player until openVideo builds a new one.
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			if(externalErrorListener != null) {
				boolean isErrorHandled = externalErrorListener.onError(mediaPlayer, framework_err, impl_err);
				return isErrorHandled;
			}
			return true;
		}
	};
	
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}
	};

	private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			// If a URI was set before the texture existed, this is where the deferred open
			// actually happens.
			SystemVideoView.this.surface = new Surface(surface);
			openVideo();
			String message = "onSurfaceTextureAvailable "+this+" surface:" + SystemVideoView.this.surface;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			// Restarts only when playback is wanted and the new texture size equals the video's
			// dimensions.
			final boolean playing = targetState == STATE_PLAYING;
			final boolean sizeChanged = videoWidth == width && videoHeight == height;
			if(mediaPlayer != null && playing && sizeChanged) {
				start();
			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			String message = "onSurfaceTextureDestroyed "+this+" surface:" + SystemVideoView.this.surface;
			// The player is released before the surface it renders into. Returning true lets
			// TextureView release the SurfaceTexture itself.
			releasePlayer();
			if (SystemVideoView.this.surface != null){
				SystemVideoView.this.surface.release();
				SystemVideoView.this.surface = null;
			}
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}
	};

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		externalCompletionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		externalErrorListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		externalInfoListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		externalPreparedListener = listener;
	}
	
	/**
	 * Applies at once if a player exists; otherwise openVideo applies it when it creates the next
	 * player.
	 */
	public void setSound(boolean sound) {
		this.sound = sound;
		updateVolume();
	}

	public void setLoop(boolean loop) {
		// Read only inside start(), so a change takes effect on the next start.
		this.loop = loop;
	}

	public void setStartTime(int startTime) {
		// Used only at the next prepare.
		this.startTime = startTime;
	}


	private void initView() {
		videoHeight = 0;
		videoWidth = 0;
		setFocusable(false);
		setSurfaceTextureListener(surfaceTextureListener);
		currentState = STATE_IDLE;
		targetState = STATE_IDLE;
        setScaleType(VideoScale.ScaleType.FIT_CENTER);
	}

	public void setVideoPath(String path) {
		// A null path is ignored, leaving any current URI in place.
		if (path != null) setVideoURI(Uri.parse(path));
	}

	/**
	 * True only in PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED with a live player.
	 */
	private boolean isInPlaybackState() {
		return (mediaPlayer != null &&
				currentState != STATE_ERROR &&
				currentState != STATE_IDLE &&
				currentState != STATE_PREPARING);
	}

	public void setVideoURI(Uri uri) {
		videoUri = uri;
		openVideo();
		requestLayout();
		invalidate();
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			// Each step is guarded separately, so a failing stop or reset still reaches release
			// and the reference is cleared.
			if(mediaPlayer.isPlaying()) {
				try {
					mediaPlayer.stop();
				} catch (Exception e) {
					String message = "error: player stop:" + e;
				}
			}
			try {
				mediaPlayer.reset();
			} catch (Exception e) {
				String message = "error: player reset:" + e;
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void requestAudioFocus() {
		// A denied request is routed through the same listener path as a focus loss.
		int result = PlayerUtils.audioManager(getContext()).requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		} else {
			audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		}
	}

	private void updateVolume() {
		if(mediaPlayer != null) {
			final float volume = sound ? 1f : 0f;
			mediaPlayer.setVolume(volume, volume);
		}
	}

	public void openVideo() {
		if (videoUri == null || surface == null ) {
			return;
		}
		// Initialize the player
		
		Intent i = new Intent("com.android.music.musicservicecommand");
	    i.putExtra("command", "pause"); 
	    this.context.sendBroadcast(i);
		requestAudioFocus();
		// Any previous player is torn down, but targetState is kept so a prior start() still
		// applies after the new prepare.
		resetPlayer(false);
		try {
			mediaPlayer = new MediaPlayer();
			updateVolume();
			mediaPlayer.setOnPreparedListener(preparedListener);
	        mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
	        mediaPlayer.setOnCompletionListener(completionListener);
	        mediaPlayer.setOnErrorListener(errorListener);
	        mediaPlayer.setOnInfoListener(infoListener);
	        mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
	        mediaPlayer.setDataSource(context, videoUri);
	        mediaPlayer.setSurface(surface);
	        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        mediaPlayer.setScreenOnWhilePlaying(true);
	        mediaPlayer.prepareAsync();
	        // Preparation finishes asynchronously in preparedListener, which moves the state to
	        // PREPARED.
	        currentState = STATE_PREPARING;
		} catch (Exception e) {
			// Any setup failure sets both states to ERROR, notifies through the same error path
			// the player uses, and discards the partially built player.
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			releasePlayer();
			return;
		}
	}
	
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Hiding the view while it plays releases the player entirely rather than pausing it, so
		// showing it again requires a new open.
		if ((visibility == View.INVISIBLE || visibility == View.GONE) && isPlaying()) {
			stopPlayback();
		}
	}

	public void pause() {
		if (isInPlaybackState()) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				currentState = STATE_PAUSED;
			}
		}
		// Set even when nothing is playing, so a prepare that is still in progress will not
		// auto-start.
		targetState = STATE_PAUSED;
	}
	
	public void start() {
		if (isInPlaybackState()) {
			// Looping is applied on each start, picking up the latest setLoop value.
			mediaPlayer.setLooping(loop);
			mediaPlayer.start();
			currentState = STATE_PLAYING;
		}
		targetState = STATE_PLAYING;
	}

	public void stopPlayback() {
		if (mediaPlayer != null) {
			releasePlayer();
			currentState = STATE_IDLE;
			// Both states reset only when a player existed; audio focus is abandoned either way.
			targetState = STATE_IDLE;
		}
		releaseForRestart();
	}

	public void suspend() {
		// Unlike stopPlayback, this keeps targetState and audio focus.
		resetPlayer(false);
	}
	
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
		}
	}
	
	public boolean isPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

	public int getStartTime() {
		return startTime;
	}

	public int getDuration() {
		if (isInPlaybackState()) {
			return mediaPlayer.getDuration();
		}
		// Returns -1 (duration) and 0 (position) until the player reaches a playback state.
		return -1;
	}

	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rescales because the view bounds changed even though the video size did not.
		applyVideoScale();
	}
	  
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopPlayback();
	}
	
	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		// Accessibility services see this view as a standard VideoView.
		event.setClassName(VideoView.class.getName());
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(VideoView.class.getName());
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public void setScaleType(VideoScale.ScaleType st) {
		// Does nothing if the type is unchanged; the drawing cache is disabled only for CENTER.
		if (videoScale.getScaleType() != st) {
            videoScale.setScaleType(st);
            setWillNotCacheDrawing(st == VideoScale.ScaleType.CENTER);
            requestLayout();
            invalidate();
            applyVideoScale();
		}
	}
}
