/*
 * Checks the one-line title AttachContentFormatter.formatTitle gives audio and podcast attachments
 * built directly from models. track wraps a MusicTrack parsed from a JSON string, so each case
 * spells out the server fields it relies on.
 */
package com.vk.im.ui.formatters

import com.vk.dto.music.MusicTrack
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachPodcastEpisode
import com.vk.im.engine.models.content.PodcastEpisode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An attachment's one-line title (the attachment history's rows): a track's artists, a podcast episode's title or show. */
@RunWith(RobolectricTestRunner::class)
class AttachContentFormatterTest {

    private fun track(json: String) = AttachAudio(MusicTrack(JSONObject(json)))

    @Test
    fun tracksNameTheirArtistsAndEpisodesTheirTitleElseTheShow() {
        // With main_artists Anna and Boris and featured_artists Clara, the title is "Anna, Boris
        // Clara". The main artists are joined by a comma, the featured one follows after a space,
        // and the plain artist field "Anna & Boris" is not used.
        assertEquals("Anna, Boris Clara", AttachContentFormatter.formatTitle(track(
            """{"id":1,"owner_id":1,"artist":"Anna & Boris","title":"Song","main_artists":[{"name":"Anna"},{"name":"Boris"}],"featured_artists":[{"name":"Clara"}]}""")).toString())
        // Without artist lists, the artist field is shown as it is.
        assertEquals("Solo", AttachContentFormatter.formatTitle(track("""{"id":2,"owner_id":1,"artist":"Solo","title":"Song"}""")).toString())
        // Only the episode title varies; the show name stays Morning show.
        val episode = { title: String? -> AttachPodcastEpisode(podcastEpisode = PodcastEpisode(3, -1, "Morning show", title, 0, null, null)) }
        assertEquals("Episode 5", AttachContentFormatter.formatTitle(episode("Episode 5")).toString())
        // A null episode title falls back to the show's name.
        assertEquals("Morning show", AttachContentFormatter.formatTitle(episode(null)).toString())
    }
}
