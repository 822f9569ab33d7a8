/*
 * Shows the player queue as a reorderable RecyclerView in the player footer, with a title naming
 * where playback came from. The constructor builds one PlayerTrackDraggingCallback from function
 * objects bound to this holder, gives it to the adapter through DragCheckFunction and attaches it
 * with an ItemTouchHelper; ItemMoveFunction and DragCheckFunction route back to onItemMoved and
 * canDropTrack. draggedTrack and pendingTrack carry drag state between these callbacks. onBind
 * loads the queue, picks the title and scrolls to the current track, while row taps go through
 * TrackClickListener to the PlayerModel or a track bottom sheet.
 */
package com.vk.music.view.controls;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.core.extensions.TextViewExt;
import com.vk.core.ui.IdClickListener;
import com.vk.core.util.ContextExtensionsKt;
import com.vk.dto.music.MusicTrack;
import com.vk.music.bottomsheets.actions.MusicAction;
import com.vk.music.bottomsheets.track.MusicTrackBottomSheet;
import com.vk.music.common.BoomModel;
import com.vk.music.common.Music;
import com.vk.music.common.MusicPlaybackLaunchContext;
import com.vk.music.dto.PlayerInfo;
import com.vk.music.fragment.AudioPlayerFragment;
import com.vk.music.player.PlayerModel;
import com.vk.music.player.PlayerTrack;
import com.vk.music.player.TrackInfo;
import com.vk.music.ui.common.MusicViewHolder;
import com.vk.music.ui.track.adapters.MusicPlayerTrackListAdapter;
import com.vk.music.view.w.PlayerTrackDraggingCallback;
import com.vtosters.lite.R;
import com.vtosters.lite.ui.holder.RecyclerHolder;
import java.util.Objects;

import java.util.List;

import kotlin.Unit;

public class PlaylistHolder extends RecyclerHolder<PlayerInfo> implements AudioPlayerFragment.ViewHolderBinder {

	private final RecyclerView recyclerView;
	private final TextView titleView;

	private MusicPlayerTrackListAdapter adapter;
	private PlayerModel playerModel;
	private BoomModel boomModel;
	private final LinearLayoutManager layoutManager;

	private MusicAction.ActionListener<PlayerTrack> sheetCallback;
	private AudioPlayerFragment.NextPageChecker scrollCondition;

	/**
	 * Set by onTrackSelected from the row whose drag starts; read by canDropTrack.
	 */
	private PlayerTrack draggedTrack = null;
	/**
	 * Created on the first canDropTrack call and then reused, overwritten with each new position
	 * and track.
	 */
	private PlayerTrack pendingTrack = null;

	public PlaylistHolder(ViewGroup parent,
						  PlayerModel playerModel,
						  BoomModel boomModel,
						  MusicAction.ActionListener<PlayerTrack> sheetCallback,
						  AudioPlayerFragment.NextPageChecker scrollCondition) {

		super(R.layout.audio_player_footer, parent);

		this.playerModel = playerModel;
		this.boomModel = boomModel;
		this.sheetCallback = sheetCallback;
		this.scrollCondition = scrollCondition;

		final PlayerTrackDraggingCallback ittc = new PlayerTrackDraggingCallback(
				new ItemMoveFunction(this),
				new TrackListFunction(this),
				playerModel,
				this,
				new DragSelectFunction(this));

		adapter = new MusicPlayerTrackListAdapter(playerModel, new TrackClickListener(), new DragCheckFunction(this, ittc));
		recyclerView = (RecyclerView) findView(R.id.audio_player_tracks);
		recyclerView.setAdapter(adapter);
		layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		new ItemTouchHelper(ittc).attachToRecyclerView(recyclerView);
		titleView = (TextView) findView(R.id.audio_player_from);
	}

	/**
	 * The sheet maps each PlayerTrack to its MusicTrack through TrackIdFunction and reports chosen
	 * actions to sheetCallback.
	 */
	private void showTrackSheet(Activity activity, PlayerTrack track, boolean downloadable) {
		MusicTrackBottomSheet<PlayerTrack> bottomSheet = new MusicTrackBottomSheet<>(
				playerModel.getLaunchContext(),
				Music.ModelFactory.createTrackModel(),
				boomModel,
				playerModel,
				track,
				TrackIdFunction.INSTANCE);
		bottomSheet.setDownloadable(downloadable);
		bottomSheet.showWithListener(activity, sheetCallback);
	}

	/**
	 * Current means the player's current index and the very same MusicTrack object, compared by
	 * reference rather than equals.
	 */
	private boolean isCurrentTrack(@Nullable PlayerTrack item) {
		return item != null &&
				item.getPosition() == playerModel.getCurrentIndex() &&
				item.getMusicTrack() == playerModel.getCurrentTrack();
	}

	/**
	 * Returns true only when the given position and track are the current ones and the row being
	 * dragged is not current. Example: with current index 2, position 2 with the current
	 * MusicTrack gives true while a row-5 track is dragged, and false while the playing row itself
	 * is dragged.
	 */
	public Boolean canDropTrack(PlayerTrackDraggingCallback ittc, Integer position, MusicTrack track) {
		if (pendingTrack == null) {
			pendingTrack = new PlayerTrack(position, track);
		}
		pendingTrack.setMusicTrack(track);
		pendingTrack.setPosition(position);

		// Only counts while a drag is in progress, so a draggedTrack left from an earlier drag is
		// ignored.
		boolean draggedIsPlaying = ittc.isDragging() && (isCurrentTrack(draggedTrack));
		boolean dropFrameIsPlaying = isCurrentTrack(pendingTrack);

		return !draggedIsPlaying && dropFrameIsPlaying;
	}

	/**
	 * Returns Unit so it can back ItemMoveFunction's Kotlin Function2; only the adapter is
	 * notified here.
	 */
	public Unit onItemMoved(Integer from, Integer to) {
		adapter.notifyItemMoved(from, to);
		return Unit.INSTANCE;
	}

	@Override
	public void bindHolder(RecyclerView.ViewHolder holder, int position) {
		if (recyclerView != null && recyclerView.getAdapter() != null) {
			recyclerView.getAdapter().onBindViewHolder(holder, position);
		}
	}

	@Override
	public void onBind(PlayerInfo playerInfo) {
		adapter.setItems(playerInfo.queue);
		// Title choice, first match wins: a collection source shows its title or the collection
		// fallback; a non-empty playlist key shows the title; a negative owner id shows the
		// recommendation label; a positive owner id with a name shows the author format; a visible
		// title shows it; otherwise the text is cleared. Example: no collection, empty key and
		// owner id -5 give the recommendation label.
		if (Objects.equals(MusicPlaybackLaunchContext.COLLECTION, MusicPlaybackLaunchContext.fromSource(playerInfo.launchContext.getSource()))) {
			TextViewExt.applyText(titleView, playerInfo.launchContext.getTitle().isEmpty() ? getString(R.string.tracks_from_collection) : playerInfo.launchContext.getTitle());
		} else if (!playerInfo.launchContext.getPlaylistKey().isEmpty()) {
			TextViewExt.applyText(titleView, playerInfo.launchContext.getTitle());
		} else if (playerInfo.launchContext.getOwnerId() < 0) {
			TextViewExt.applyText(titleView, getString(R.string.music_playlist_type_recommendation));
		} else if (playerInfo.launchContext.getOwnerId() > 0 && !TextUtils.isEmpty(playerInfo.launchContext.getOwnerName())) {
			TextViewExt.applyText(titleView, formatString(R.string.music_playlist_author, playerInfo.launchContext.getOwnerName()));
		} else if (playerInfo.launchContext.isTitleVisible()) {
			TextViewExt.applyText(titleView, playerInfo.launchContext.getTitle());
		} else {
			TextViewExt.applyText(titleView, (CharSequence) null);
		}
		// Runs after the adapter holds the new queue, so the current index refers to it.
		scrollToCurrentTrack();
	}

	/**
	 * Records the dragged row's item for canDropTrack and tells that row its drag started; other
	 * holder types are ignored.
	 */
	public void onTrackSelected(boolean isActive, RecyclerView.ViewHolder holder) {
		if (holder instanceof MusicViewHolder) {
			draggedTrack = (PlayerTrack) ((MusicViewHolder) holder).getItem();
			((MusicViewHolder) holder).onDragStarted();
		}
	}

	public List getTracks() {
		return adapter.getItems();
	}

	/**
	 * Places the current index at the top of the list with offset 0, only when scrollCondition
	 * allows it.
	 */
	public void scrollToCurrentTrack() {
		if (scrollCondition.canScrollNext()) {
			layoutManager.scrollToPositionWithOffset(playerModel.getCurrentIndex(), 0);
		}
	}

	private class TrackClickListener extends IdClickListener.Simple<PlayerTrack> {
		@Override
		public void onIdClick(int buttonId, @Nullable PlayerTrack item) {
			if (item == null)
				return;

			// The options button opens the track sheet when the context resolves to an Activity;
			// any other button is handled as a play request below.
			if (buttonId == R.id.audio_controls_options) {
				Activity activity = ContextExtensionsKt.toActivitySafe(getContext());
				if (activity == null)
					return;
				showTrackSheet(activity, item, true);
				return;
			}

			TrackInfo trackInfo = playerModel.getTrackInfo();
			PlayerTrack playerTrack = playerModel.getCurrentPlayerTrack();
			// Play requests need both track info and a current player track.
			if (trackInfo == null || playerTrack == null) {
				return;
			}

			// While an ad is playing, the launch context is first switched to the player queue.
			if (playerTrack.getMusicTrack().isAd()) {
				playerModel.setLaunchContext(MusicPlaybackLaunchContext.PLAYER_QUEUE);
			}

			// TextUtils.equals treats two null uuids as equal. Tapping the current track toggles
			// play and pause; any other track is added only if trackInfo allows switching.
			if (TextUtils.equals(playerTrack.getUuid(), item.getUuid())) {
				playerModel.togglePlayPause();
			} else if (trackInfo.canSwitchTrack()) {
				playerModel.addTrack(item);
			}

		}
	}
}
