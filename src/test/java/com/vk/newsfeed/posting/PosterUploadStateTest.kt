/*
 * Feeds WrapPosterUploadLambda, called once per upload event, with events built in hand. A
 * progress event emits nothing. A done event carries the saved poster's id and hash, which are
 * copied into the poster params before the request and params are emitted as one pair. A failed
 * event emits no pair and ends the subject with an error.
 */
package com.vk.newsfeed.posting

import com.vk.api.wall.NewPostRequest
import com.vk.dto.newsfeed.SaveCustomPosterResponse
import com.vk.newsfeed.posting.dto.PostingRequestParams
import com.vk.newsfeed.posting.dto.PostingParams
import com.vtosters.lite.upload.UploadNotification
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The upload of a poster's own picture: once done its background goes with the post, once failed the post is not sent. */
@RunWith(RobolectricTestRunner::class)
class PosterUploadStateTest {

    @Test
    fun aDoneUploadKeepsTheBackgroundAndPostsAFailedOneEnds() {
        val poster = PostingRequestParams(100)
        val request = NewPostRequest()
        val params = PostingParams("Sea", emptyList(), null, false, false, true, false, true, null, null, false, 0,
            false, false, poster, 100, null, false, false, null, null, null, 0)
        val subject = PublishSubject.create<Pair<NewPostRequest, PostingParams>>()
        // test() subscribes before any event, because a PublishSubject gives nothing to later
        // subscribers.
        val posts = subject.test()
        val onEvent = WrapPosterUploadLambda(subject, poster, request, params)

        onEvent(UploadNotification.Event(1, UploadNotification.State.PROGRESS))
        posts.assertNoValues()
        onEvent(UploadNotification.Event(1, UploadNotification.State.DONE, SaveCustomPosterResponse(77, "f00d")))
        // The response's values are written into the same poster object that params holds, so the
        // emitted params carry them.
        assertEquals(77, poster.backgroundId)
        assertEquals("f00d", poster.accessHash)
        posts.assertValue(Pair(request, params))

        val failed = PublishSubject.create<Pair<NewPostRequest, PostingParams>>()
        val none = failed.test()
        // A fresh PostingRequestParams keeps the first poster's values out of this case; a failure
        // with no progress before it is enough to end the stream.
        WrapPosterUploadLambda(failed, PostingRequestParams(100), request, params)(UploadNotification.Event(2, UploadNotification.State.FAILED))
        none.assertNoValues()
        // assertError with Throwable accepts an error of any kind.
        none.assertError(Throwable::class.java)
    }
}
