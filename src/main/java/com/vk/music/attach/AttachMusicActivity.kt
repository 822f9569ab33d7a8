package com.vk.music.attach

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.audio.AudioGet
import com.vk.bridges.AuthBridge
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.common.MusicAppStateCacheHelper
import com.vtosters.lite.R
import com.vtosters.lite.VKActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Picks tracks of the user's music to add to the playlist the intent names. Done, it ends with
 * RESULT_OK and the picked tracks under [KEY_RESULT].
 */
class AttachMusicActivity : VKActivity() {

    private val tracks = ArrayList<MusicTrack>()
    private val picked = LinkedHashSet<MusicTrack>()
    private var disposable: Disposable? = null

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = tracks.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = CheckedTextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(48, 32, 48, 32)
                setCheckMarkDrawable(android.R.drawable.checkbox_off_background)
            }
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val track = tracks[position]
            val row = holder.itemView as CheckedTextView
            row.text = "${track.artist} — ${track.title}"
            row.isChecked = track in picked
            row.setCheckMarkDrawable(if (row.isChecked) android.R.drawable.checkbox_on_background else android.R.drawable.checkbox_off_background)
            row.setOnClickListener {
                if (!picked.remove(track)) picked.add(track)
                notifyItemChanged(holder.adapterPosition)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = RecyclerView(this).apply {
            id = R.id.music_attach_list
            layoutManager = LinearLayoutManager(this@AttachMusicActivity)
            adapter = this@AttachMusicActivity.adapter
        }
        val done = Button(this).apply {
            id = R.id.music_attach_done
            setText(R.string.music_attach_done)
            setOnClickListener {
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(KEY_RESULT, ArrayList(picked)))
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(done, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER })
        })
        disposable = AudioGet(AuthBridge.get().getUserId(), 0, PAGE_SIZE).toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                tracks.clear()
                tracks.addAll(it)
                adapter.notifyDataSetChanged()
            }, {})
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    companion object {
        const val KEY_RESULT = "result_attached"
        private const val KEY_PLAYLIST = "playlist"
        private const val PAGE_SIZE = 200

        /** The picker for tracks to add to [playlist]. */
        @JvmStatic
        fun createIntent(context: Context, playlist: Playlist?): Intent =
            Intent(context, AttachMusicActivity::class.java).putExtra(KEY_PLAYLIST, playlist)

        /** The tracks a picker's result [data] holds under [key], null where it holds none. */
        @JvmStatic
        fun getAttachedTracks(data: Intent, key: String, cacheHelper: MusicAppStateCacheHelper): List<MusicTrack>? =
            data.getParcelableArrayListExtra(key)
    }
}
