/*
 * Drives the post composer inside the full MainActivity against the server started for the app, on
 * a tall 400 by 1600 dp screen. Each test opens PostingFragment through PostingFragmentBuilder and
 * then reaches a picker or the settings the way a user would. It posts with send and checks the
 * post the server recorded in its state. Screens are told apart by the fragment in
 * fragment_wrapper, and controls are found by their visible text through all and text. After each
 * test the draft is deleted and PostingInteractor released, so no draft carries over.
 */
package com.vk.newsfeed.posting

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.vk.api.ApiStandIn
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.posting.attachments.PostingAttachLocationFragment
import com.vk.newsfeed.posting.attachments.PostingPollEditorFragment
import com.vk.newsfeed.NewsfeedFragment
import com.vk.newsfeed.holders.attachments.PollHolder
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import android.graphics.Bitmap
import android.graphics.Canvas
import com.vk.newsfeed.posting.settings.PostingSettingsFragment
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/** The composer's pickers and options, opened from the composer as the app opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class PostingComposerOptionsTest {
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        ApiStandIn.openClickLock()
        server = ApiStandIn.startForApp()
        // The composer is opened with navigate, then the looper is idled so the fragment
        // transaction has run before any test calls screen().
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        PostingFragmentBuilder.create().navigate(activity)
        idle()
    }

    @After
    fun stop() {
        server.stop()
        // Deleted while getInstance still returns the instance the test used; release comes last.
        PostingInteractor.getInstance().deleteDraft()
        PostingInteractor.release()
    }

    /**
     * Runs what is due on the main looper now without moving its clock, so posted delays stay
     * pending.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls the condition for at most 30 seconds of real time, idling and sleeping 20 ms between
     * tries; it returns either way, so the assertion after it is what reports a timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < until) {
            idle()
            // The sleep gives replies handled on other threads time to arrive between idles.
            Thread.sleep(20)
        }
    }

    private fun screen() = activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper)

    private fun View.all(): List<View> = if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    private fun View.text(text: String) = all().firstOrNull { it is TextView && it.isShown && it.text.toString() == text }

    private fun openMoreMenuItem(title: Int) {
        (screen() as PostingFragment).requireView().findViewById<View>(R.id.music).performClick()
        idle()
        shadowOf(activity.application).latestPopupWindow.contentView.text(activity.getString(title))!!.performClick()
        idle()
    }

    /**
     * Types the text, lets a second of looper time pass, then taps close_sharing_choose; it is
     * done once the composer is no longer the shown fragment.
     */
    private fun send(text: String) {
        val composer = (screen() as PostingFragment).requireView()
        composer.findViewById<EditText>(R.id.text).setText(text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        composer.findViewById<View>(R.id.close_sharing_choose).performClick()
        waitFor { screen() !is PostingFragment }
    }

    /** Opens the place item with the device at 40.758 -73.9855 and waits for the places around it. */
    private fun openPlaces(): View {
        // Both location permissions are granted and the GPS provider is enabled before the fix is
        // simulated, so the place screen can read a location.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.758
            longitude = -73.9855
            time = System.currentTimeMillis()
        })

        openMoreMenuItem(R.string.place)
        assertTrue(screen() is PostingAttachLocationFragment)
        val root = screen()!!.requireView()
        // The wait ends once the first named place is shown, which means the list around the fix
        // has loaded.
        waitFor { root.text("Grand Central Terminal") != null }
        return root
    }

    /** The place item opens the places around the device (nearest first); the place picked is shown and goes with the post. */
    @Test
    fun aPickedPlaceIsPosted() {
        val root = openPlaces()
        // The places come nearest first, each with its country and address.
        val titles = root.all().filterIsInstance<TextView>().filter { it.id == R.id.title }.map { it.text.toString() }
        // drop(1) leaves out the first title row; the remaining titles are the places in order.
        assertEquals(listOf("Grand Central Terminal", "Central Park", "Louvre"), titles.drop(1))
        assertTrue(root.text("USA · 89 E 42nd St") != null)

        (root.text("Grand Central Terminal")!!.parent.parent as View).performClick()
        // Tapping a place's row, two levels above its title, returns to the composer.
        waitFor { screen() is PostingFragment }
        // The composer shows the place picked with the attachments.
        assertTrue(screen()!!.requireView().findViewById<View>(R.id.posting_attachments).text("Grand Central Terminal") != null)
        send("Meet me here")
        val post = server.state.posts.last()
        assertEquals("Meet me here", post.get("text").asString)
        // The post carries the coordinates of the place that was picked, not the device's, as
        // latitude and longitude joined by a space.
        assertEquals("40.7527 -73.9772", post.getAsJsonObject("geo").get("coordinates").asString)
    }

    /** The settings button opens the post settings; the switch of [row] turned on there, back takes them to the composer. */
    private fun changeSettings(row: Int) {
        (screen() as PostingFragment).requireView().findViewById<View>(R.id.settings).performClick()
        idle()
        val settings = screen() as PostingSettingsFragment
        // The row must hold exactly one switch, and it must start off; back then leaves the
        // settings with no save step.
        val switch = settings.requireView().findViewById<ViewGroup>(row).all().filterIsInstance<CompoundButton>().single()
        assertFalse(switch.isChecked)
        switch.performClick()
        activity.onBackPressed()
        waitFor { screen() is PostingFragment }
    }

    /** The settings' citation line takes a finger's tap: its text turns the citation on, its link opens the page on citations. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun theCitationLineTurnsTheCitationOnAndItsLinkOpensItsPage() {
        (screen() as PostingFragment).requireView().findViewById<View>(R.id.settings).performClick()
        idle()
        val settings = screen()!!.requireView()
        val switch = settings.findViewById<ViewGroup>(R.id.settings_copyright).all().filterIsInstance<CompoundButton>().single()
        val line = settings.findViewById<TextView>(R.id.citation_link)
        // tapText taps at a character offset in the line; offset 1 lies in its plain text, and
        // native graphics give the line a real layout for the tap.
        ApiStandIn.tapText(line, 1)
        assertTrue(switch.isChecked)
        // One character into the link's words, found with indexOf, lands on the link; if indexOf
        // found nothing, the tap would land on offset 0.
        ApiStandIn.tapText(line, line.text.indexOf(activity.getString(R.string.diary_citation_link)) + 1)
        assertEquals("https://vk.com/@adminsclub-citation", shadowOf(activity.application).nextStartedActivity?.data?.toString())
    }

    /** "My location", picked while no address is found for it, goes with the post at the device's coordinates. */
    @Test
    fun myLocationIsPostedAtTheDevicesCoordinates() {
        (openPlaces().text(activity.getString(R.string.ml_address_my_location))!!.parent.parent as View).performClick()
        waitFor { screen() is PostingFragment }
        send("I am here")
        // "My location" has no place behind it, so the device's own coordinates are posted
        // unrounded.
        assertEquals("40.758 -73.9855", server.state.posts.last().getAsJsonObject("geo").get("coordinates").asString)
    }

    /** The post settings screen: comments closed there are closed on the post sent, and nobody can comment it. */
    @Test
    fun postSettingsCloseTheComments() {
        changeSettings(R.id.settings_comments)
        send("No comments, please")
        // The server's record of the sent post has comments_closed set to true.
        assertTrue(server.state.posts.last().get("comments_closed").asBoolean)
        // The feed is read back from the server; its first Post is the one just sent, and it must
        // refuse comments.
        val post = NewsfeedGet("0", 20, 0, null, false, null, null).executeSync().filterIsInstance<Post>().first()
        assertEquals("No comments, please", post.text)
        assertFalse(post.canComment())
    }

    /** The citation switched on in the settings shows the source chip; a link the server accepts goes with the post, an album is refused. */
    @Test
    fun aSourceLinkIsCheckedAndPosted() {
        changeSettings(R.id.settings_copyright)
        val composer = (screen() as PostingFragment).requireView()
        // The source chip opens a popup whose change item brings up an AlertDialog with a single
        // text field.
        composer.findViewById<View>(R.id.posting_copyright).performClick()
        idle()
        shadowOf(activity.application).latestPopupWindow.contentView.text(activity.getString(R.string.posting_copyright_change))!!.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val field = dialog.window!!.decorView.all().filterIsInstance<EditText>().single()

        // An album link is refused with a toast, and the dialog stays open for another try.
        field.setText("https://vk.com/album-2_7")
        dialog.window!!.decorView.text(activity.getString(R.string.button_add))!!.performClick()
        // The check runs asynchronously, so the test waits for the toast to appear.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.copyright_reject_album), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        field.setText("https://example.com/story")
        dialog.window!!.decorView.text(activity.getString(R.string.button_add))!!.performClick()
        // An accepted link closes the dialog, and the link goes with the post.
        waitFor { !dialog.isShowing }
        send("Worth a read")
        assertEquals("https://example.com/story", server.state.posts.last().getAsJsonObject("copyright").get("link").asString)
    }

    /** The more menu's Document opens the system's file picker; each file picked is attached, uploaded (docs.save) and posted, a picker left without a pick attaches nothing. */
    @Test
    fun theDocumentsPickedArePosted() {
        val picker = shadowOf(activity)
        // The empty name makes the picker return RESULT_CANCELED, so of the three rounds only two
        // attach a file.
        for (name in listOf("", "notes.pdf", "plan.txt")) {
            openMoreMenuItem(R.string.attach_document)
            val asked = picker.nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.action)
            // Even a cancelled round gets a file, here named none, so the result intent still
            // carries a URI.
            val file = File(activity.cacheDir, name.ifEmpty { "none" }).apply { writeText("the file $name") }
            picker.receiveResult(asked.intent, if (name.isEmpty()) Activity.RESULT_CANCELED else Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            // Past the double-tap lock before the next tap on the more button.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // Each row reads its file's name.
        val rows = (screen() as PostingFragment).requireView().findViewById<ViewGroup>(R.id.posting_attachments)
        // Each attachment row's first child is a TextView with the file's name.
        assertEquals(listOf("notes.pdf", "plan.txt"), (0 until rows.childCount).map { ((rows.getChildAt(it) as ViewGroup).getChildAt(0) as TextView).text.toString() })
        send("Papers for Monday")
        // Every attachment is read as a doc object; anything else would give null and fail at its
        // title.
        val docs = server.state.posts.last().getAsJsonArray("attachments").map { it.asJsonObject.getAsJsonObject("doc") }
        assertEquals(listOf("notes.pdf", "plan.txt"), docs.map { it.get("title").asString })
    }

    /** The screen shown, measured and laid out at the window's size and drawn, as before a tap. */
    private fun layOut(): View = activity.window.decorView.apply {
        // Measures the decor view exactly at the screen's pixel size, lays it out at the origin
        // and draws it into a throwaway bitmap, so views have sizes as they would on a device.
        val metrics = resources.displayMetrics
        measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        layout(0, 0, measuredWidth, measuredHeight)
        draw(Canvas(Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)))
    }

    /**
     * The more menu's Poll opens the poll editor: with one answer Done makes no poll and says why; a question and two
     * answers (of three fields) make the poll (polls.create), which the composer lists and posts as poll<owner>_<id>,
     * and the feed's row shows its question and answers.
     */
    @Test
    fun aPollWrittenInTheEditorIsPosted() {
        openMoreMenuItem(R.string.attach_poll)
        val editor = screen() as PostingPollEditorFragment
        layOut()
        val fields = editor.requireView().all().filterIsInstance<EditText>()
        // At first the editor holds three fields: the question and two answers.
        assertEquals(3, fields.size)
        fields[0].setText("Which day?")
        fields[1].setText("Saturday")
        // Done with only one answer filled is refused with a toast, and the editor stays on
        // screen.
        editor.requireView().text(activity.getString(R.string.poll_done))!!.performClick()
        idle()
        assertEquals(activity.getString(R.string.poll_incomplete), ShadowToast.getTextOfLatestToast())
        assertEquals(1, server.state.polls.size)
        assertTrue(screen() is PostingPollEditorFragment)

        // fields was collected before the add, so fields[2] is still the second answer field; the
        // new fourth field is left blank.
        editor.requireView().text(activity.getString(R.string.poll_add_answer))!!.performClick()
        fields[2].setText("Sunday")
        layOut()
        // The new field only shows up in the count after another layout pass.
        assertEquals(4, editor.requireView().all().filterIsInstance<EditText>().size)
        editor.requireView().text(activity.getString(R.string.poll_done))!!.performClick()
        waitFor { screen() is PostingFragment }
        layOut()
        // The newest poll the server holds is the one just made; its answers leave out the blank
        // field.
        val made = server.state.polls.values.last()
        assertEquals(listOf("Saturday", "Sunday"), made.getAsJsonArray("answers").map { it.asJsonObject.get("text").asString })
        assertTrue(screen()!!.requireView().findViewById<View>(R.id.posting_attachments).text("Which day?") != null)

        send("Football this weekend")
        val poll = server.state.posts.last().getAsJsonArray("attachments").single().asJsonObject.getAsJsonObject("poll")
        // The posted poll refers to the poll that was made by owner and id, compared as pairs.
        assertEquals(made.get("owner_id").asInt to made.get("id").asInt, poll.get("owner_id").asInt to poll.get("id").asInt)

        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = MainActivity.TABS.indexOfFirst { it.title == R.string.feed_tab }
        val list = (screen() as NewsfeedFragment).requireView().all().filterIsInstance<RecyclerView>().first()
        // Only rows the RecyclerView has attached are searched, so the poll row must be laid out
        // on screen to be found.
        fun row() = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.filterIsInstance<PollHolder>().firstOrNull()?.itemView
        waitFor { row()?.text("Which day?") != null }
        // Another layout pass lets the row's answers show before they are checked.
        layOut()
        assertTrue(row()?.text("Saturday") != null && row()?.text("Sunday") != null)
    }
}
