/*
 * Drives the screens end to end under Robolectric against a StandInServer on a free port, pointing
 * NetModel at it through server.url. Replies come from pool threads and reach the views through
 * main-looper messages, so every check goes through await. Helpers launch activities, follow the
 * activities those launch, and read or tap list rows and the detail screen's children by index.
 */
package com.ralreza.prototype

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.*
import com.google.protobuf.ByteString
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.hongbaogroups.HongBaoGroupActivity
import com.ralreza.prototype.hongbaolist.*
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.readtask.ReadTaskActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val server = StandInServer(0)

    init {
        // Set before any screen sends, since NetModel reads the property afresh on each request.
        System.setProperty("server.url", "http://localhost:${server.port}/")
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Makes up to 1000 tries. Each sleeps 10 ms for the pool threads, then runs main-looper work
     * due within the next 100 ms, so the poll's 3-second posts fire too. It fails if the condition
     * never holds.
     */
    private fun await(done: () -> Boolean) {
        repeat(1000) {
            if (done()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        fail()
    }

    private fun toastAfter(action: () -> Unit): String {
        // Comparing counts rather than texts tells a new toast from an earlier one with the same
        // words.
        val shown = ShadowToast.shownToastCount()
        action()
        await { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    private fun <T : Activity> launch(type: Class<T>, intent: Intent? = null) = Robolectric.buildActivity(type, intent).setup().get()

    private fun <T : Activity> Activity.next(type: Class<T>): T {
        await { shadowOf(this).peekNextStartedActivity() != null }
        return launch(type, shadowOf(this).nextStartedActivity)
    }

    private val Activity.screen get() = fragmentManager.findFragmentById(android.R.id.content).view!!

    private fun Activity.list() = screen as ListView

    private fun Activity.part(index: Int) = (screen as ViewGroup).getChildAt(index)

    private fun Activity.rows() = list().run {
        await { count > footerViewsCount }
        (0 until count - footerViewsCount).map { getItemAtPosition(it) }
    }

    private fun Activity.tap(row: Int) = rows().also { list().performItemClick(null, row, 0) }

    private fun openSecondItem() = launch(ReadTaskActivity::class.java).apply { tap(1) }.next(ReadDetailActivity::class.java)

    private fun openGroup() = launch(HongBaoGroupActivity::class.java).apply { tap(0) }.next(HongBaoListActivity::class.java)

    private fun envelopes(newest: Int, oldest: Int) = (newest downTo oldest).map { "Envelope $it (3 left)" }

    @Test
    fun readingListShowsTheServersTitles() {
        assertEquals(listOf("Reading 1", "Reading 2", "Reading 3"), launch(ReadTaskActivity::class.java).rows())
    }

    @Test
    fun tappedItemShowsItsTaskAndBackGoesThroughTheWebHistoryBeforeClosing() {
        val detail = openSecondItem()
        await { (detail.part(1) as TextView).text == "Reward 20" }
        assertEquals("Reading 2", (detail.part(0) as TextView).text)
        // The shadow WebView keeps no history of its own: the first page and a link followed.
        shadowOf(detail.part(3) as WebView).run { pushEntryToHistory("about:blank"); pushEntryToHistory("about:blank#next") }
        // The first press goes back a page in the WebView. The second finds no history, so the
        // activity finishes.
        detail.onBackPressed()
        assertFalse(detail.isFinishing)
        detail.onBackPressed()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun submitShowsTheRewardThenTheServersError() {
        val submit = openSecondItem().part(2)
        assertEquals("Reward 20", toastAfter { submit.performClick() })
        // The first submit marks the task done on the server, so the second gets code 2 and its
        // message.
        assertEquals("already submitted", toastAfter { submit.performClick() })
    }

    @Test
    fun routeWithABadPayloadStartsNothing() {
        val app = RuntimeEnvironment.getApplication()
        ReadDetailActivity.start(app, RouteProto.Route.newBuilder().setPayload(ByteString.copyFrom(byteArrayOf(10, 5))).build())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun groupsShowWithCountdownsAlsoWhenTheViewIsRemadeMidRequest() {
        // Holding the server holds its answers.
        val groups = synchronized(server) {
            launch(HongBaoGroupActivity::class.java).apply {
                // Detaching and reattaching the fragment remakes its view. The presenter detaches,
                // which cancels the unanswered group request, then attaches and asks again.
                fragmentManager.run { findFragmentById(android.R.id.content).let { beginTransaction().detach(it).commitNow(); beginTransaction().attach(it).commitNow() } }
            }
        }
        val rows = groups.rows().toString()
        // The server ends one group an hour ahead and one an hour back, so each countdown shows
        // four digits beginning with 3.
        assertTrue(rows, rows.matches(Regex("\\[Open group 3\\d{3}s, Ended group -3\\d{3}s]")))
    }

    @Test
    fun endedGroupShowsItsTip() {
        assertEquals("Ended group has ended", toastAfter { launch(HongBaoGroupActivity::class.java).tap(1) })
    }

    @Test
    fun envelopeListShowsTheFirstPageAndMoreAppendsTheNext() {
        val list = openGroup()
        assertEquals(envelopes(7, 3), list.rows())
        // The last position is the footer button, and clicking it asks for the page below the last
        // id loaded.
        list.list().run { adapter.getView(count - 1, null, this).performClick() }
        await { list.rows().size == 7 }
        assertEquals(envelopes(7, 1), list.rows())
    }

    @Test
    fun grabShowsTheAmountUntilTheEnvelopeIsEmpty() {
        val list = openGroup()
        // Envelope 7 splits 300 into 3 shares, so each grab gives 100 and the fourth finds none
        // left.
        assertEquals("+100", toastAfter { list.tap(0) })
        repeat(2) { toastAfter { list.tap(0) } }
        assertEquals("the envelope is empty", toastAfter { list.tap(0) })
    }

    @Test
    fun newerEnvelopeComesOnTop() {
        val list = openGroup()
        // Group 1's newest envelope is id 7, so this makes id 8, which the poll begun by openGroup
        // picks up.
        server.send(1, "Fresh", 2, 50)
        await { list.rows().size == 6 }
        assertEquals(listOf("Fresh (2 left)") + envelopes(7, 3), list.rows())
    }

    @Test
    fun secondRequestOfAKindInFlightIsNotSent() {
        val presenter = HongBaoListPresenter(NetModel(), YHandler())
        assertEquals(0, presenter.getList(1, true))
        assertEquals(-1, presenter.getList(1, false))
        assertEquals(0, presenter.qiang(7))
        // Nothing is attached, so no reply is delivered. detach cancels and forgets both requests,
        // freeing kind 1 again.
        presenter.detach()
        assertEquals(0, presenter.getList(1, false))
    }
}
