/*
 * Shows one catalog block of custom images full screen. Builder puts the block id and display
 * options into the navigation args. onCreate makes the model for that block, restores any saved
 * state and starts it; onCreateView hands the model to MusicCustomImagesContainer, and onDestroy
 * releases it. The model's state crosses recreation through the saved bundle.
 */
package com.vk.music.artists.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator
import com.vk.navigation.markers.FragmentWithMiniAudioPlayer
import com.vtosters.lite.utils.ModelHelper

/**
 * A catalog block of custom images in whole (its "show all": artists, genres): the block's images
 * page by page, a tap opens an image's link. [Builder.large] shows them in the large (custom) mode.
 */
class MusicCatalogCustomImagesBlockFragment : FragmentImpl(), FragmentWithMiniAudioPlayer {

    private var model: MusicCustomImagesModelImpl? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: Bundle()
        // State is restored into the model before ModelHelper.start is called.
        model = MusicCustomImagesModelImpl(args.getString(KEY_BLOCK_ID) ?: "").also { model ->
            savedInstanceState?.getBundle(KEY_MODEL)?.let { model.restoreState(it) }
            ModelHelper.start(model)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = arguments ?: Bundle()
        // onCreate always runs before onCreateView, so the model is set by now. large defaults to
        // false when the builder never set it.
        return MusicCustomImagesContainer(this, model!!, args.getBoolean(KEY_LARGE), args.getString(KEY_TITLE) ?: "")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate under the same key.
        model?.let { outState.putBundle(KEY_MODEL, it.saveState()) }
    }

    override fun onDestroy() {
        // Releases the model that onCreate started.
        ModelHelper.release(model)
        super.onDestroy()
    }

    /**
     * A Navigator whose args carry the block id from the start; the setters add options and return
     * the builder for chaining.
     */
    class Builder(blockId: String) : Navigator(MusicCatalogCustomImagesBlockFragment::class.java) {
        init {
            args.putString(KEY_BLOCK_ID, blockId)
        }

        fun large(large: Boolean): Builder = apply { args.putBoolean(KEY_LARGE, large) }

        fun source(source: String?): Builder = apply { args.putString(KEY_SOURCE, source) }

        fun title(title: String?): Builder = apply { args.putString(KEY_TITLE, title) }
    }

    companion object {
        private const val KEY_BLOCK_ID = "block_id"
        private const val KEY_LARGE = "large"
        private const val KEY_SOURCE = "source"
        private const val KEY_TITLE = "title"
        private const val KEY_MODEL = "model"
    }
}
