/*
 * Runs PostingPresenter against a hand-written PostingFragmentView that records three kinds of
 * call in calls: "sent" whenever a request is wrapped by bindLifecycle, "finish" and "error";
 * every other call does nothing. Sending is judged only by whether bindLifecycle was reached, not
 * by any server answer. The tests share the PostingInteractor singleton, and tearDown deletes its
 * draft and releases it so that each test starts with no draft.
 */
package com.vk.newsfeed.posting

import android.content.Context
import android.content.Intent
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vtosters.lite.attachments.GeoAttachment
import com.vtosters.lite.attachments.PendingPhotoAttachment
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PostingPresenterTest {

    /**
     * The recorded calls in order; tests compare the whole list, so any extra call fails them.
     */
    private val calls = ArrayList<String>()

    private val view = object : PostingFragmentView {
        // The observable is handed back unchanged; only the mark is added.
        override fun <T> bindLifecycle(observable: Observable<T>): Observable<T> = observable.also { calls += "sent" }
        override fun addDisposable(disposable: Disposable) {}
        // The presenter gets no context here.
        override fun getContext(): Context? = null
        override fun finish() { calls += "finish" }
        override fun finishWithResult(resultCode: Int, res: Intent?) {}
        override fun showMessage(message: String?) {}
        override fun setResultCode(resultCode: Int) {}
        override fun hideKeyboard() {}
        override fun showErrorRes(message: Int) { calls += "error" }
        override fun showProgress() {}
        override fun isProgressShown(): Boolean = false
        override fun hideProgress() {}
        override fun runDelayed(action: Function0<Unit>?, delay: Long) {}
        override fun showApiError(error: VKApiExecutionException?) {}
        override fun showExitNewPostDialog() {}
        override fun showExitEditPostDialog() {}
        override fun showPublishWithoutChangesDialog() {}
    }

    private val interactor = PostingInteractor.getInstance()

    @After
    fun tearDown() {
        interactor.deleteDraft()
        PostingInteractor.release()
    }

    /** Nothing written, nothing attached, nothing scheduled: publish sends nothing. */
    @Test
    fun emptyPostIsNotSent() {
        val presenter = PostingPresenter(view, interactor)
        presenter.onCreate(null)
        // With an empty message, no attachments and no schedule, publish must never reach
        // bindLifecycle.
        presenter.setMessage("")
        presenter.publish()
        assertTrue(calls.isEmpty())

        presenter.setMessage("Hello")
        presenter.publish()
        // Exactly one "sent" must be recorded, with no finish or error.
        assertEquals(listOf("sent"), calls)
    }

    /** What is left unsent comes back in the next composer; a schedule already passed is dropped; an empty post keeps no draft. */
    @Test
    fun draftIsKeptAndRestored() {
        val first = PostingPresenter(view, interactor)
        first.onCreate(null)
        first.setMessage("Draft text")
        // A moment one minute in the past.
        first.setScheduledAt(Date(System.currentTimeMillis() - 60_000))
        first.attachmentsHelper.attach(GeoAttachment(1.0, 2.0, "Place", null))
        first.attachmentsHelper.attachPhotosFromDevice(listOf("file:///a.jpg"))
        // The same file picked twice must become a single pending photo.
        first.attachmentsHelper.attachPhotosFromDevice(listOf("file:///a.jpg"))
        // onExit saves what is unsent as the draft that the next presenter reads.
        first.onExit()

        val second = PostingPresenter(view, interactor)
        second.onCreate(null)
        assertEquals("Draft text", second.getMessage())
        // The past schedule is not restored.
        assertNull(second.getScheduledAt())
        assertEquals("Place", second.getGeo()?.title)
        assertEquals(1, second.getAttachments().filterIsInstance<PendingPhotoAttachment>().size)

        // This presenter never gets onCreate and has no message, so onExit must leave no draft and
        // loadDraft gives null.
        val empty = PostingPresenter(view, interactor)
        empty.onExit()
        assertNull(interactor.loadDraft())
        assertFalse(empty.draftHelper.canPublish())
    }
}
