package com.ralreza.prototype

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.google.protobuf.ByteString
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.hongbaogroups.HongBaoGroupActivity
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.hongbaolist.HongBaoListPresenter
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.readtask.ReadTaskActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StandInServer
import java.time.Duration

/** Each test starts the app's screens as Android does, against a stand-in backend of its own. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val server = StandInServer(0)

    init {
        System.setProperty("server.url", "http://localhost:${server.port}/")
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper, its clock moving on, until [done] holds. */
    private fun await(done: () -> Boolean) {
        repeat(300) {
            if (done()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        fail("timed out")
    }

    private fun toastAfter(action: () -> Unit): String {
        val shown = ShadowToast.shownToastCount()
        action()
        await { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    private fun <T : Activity> launch(type: Class<T>, intent: Intent? = null) =
        Robolectric.buildActivity(type, intent).setup().get().also { await { rows(it).isNotEmpty() } }

    private fun <T : Activity> Activity.next(type: Class<T>): T {
        await { shadowOf(this).peekNextStartedActivity() != null }
        return launch(type, shadowOf(this).nextStartedActivity)
    }

    private fun View.tree(): Sequence<View> = sequence {
        yield(this@tree)
        if (this@tree is ViewGroup) for (i in 0 until childCount) yieldAll(getChildAt(i).tree())
    }

    private inline fun <reified T : View> Activity.views() = findViewById<View>(android.R.id.content)!!.tree().filterIsInstance<T>().toList()

    /** The rows of the screen's list; a screen without one counts as one row. */
    private fun rows(activity: Activity) = activity.views<ListView>().firstOrNull()?.run { (0 until count - footerViewsCount).map { getItemAtPosition(it) } } ?: listOf(activity)

    private fun Activity.tap(row: Int) = views<ListView>()[0].performItemClick(null, row, 0)

    private fun openSecondItem() = launch(ReadTaskActivity::class.java).apply { tap(1) }.next(ReadDetailActivity::class.java)

    private fun openGroup() = launch(HongBaoGroupActivity::class.java).apply { tap(0) }.next(HongBaoListActivity::class.java)

    private fun envelopes(newest: Int, oldest: Int) = (newest downTo oldest).map { "Envelope $it (3 left)" }

    @Test
    fun readingListShowsTheServersTitles() {
        assertEquals(listOf("Reading 1", "Reading 2", "Reading 3"), rows(launch(ReadTaskActivity::class.java)))
    }

    @Test
    fun tappedItemShowsItsTask() {
        val detail = openSecondItem()
        await { detail.views<TextView>()[1].text == "Reward 20" }
        assertEquals("Reading 2", detail.views<TextView>()[0].text)
    }

    @Test
    fun submitShowsTheRewardThenTheServersError() {
        val submit = openSecondItem().views<Button>()[0]
        assertEquals("Reward 20", toastAfter { submit.performClick() })
        assertEquals("already submitted", toastAfter { submit.performClick() })
    }

    @Test
    fun routeWithABadPayloadStartsNothing() {
        val app = RuntimeEnvironment.getApplication()
        ReadDetailActivity.start(app, RouteProto.Route.newBuilder().setPayload(ByteString.copyFrom(byteArrayOf(10, 5))).build())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun backGoesThroughTheWebHistoryBeforeClosing() {
        val detail = openSecondItem()
        // The shadow WebView keeps no history of its own: the first page and a link followed.
        shadowOf(detail.views<WebView>()[0]).run { pushEntryToHistory("about:blank"); pushEntryToHistory("about:blank#next") }
        detail.onBackPressed()
        assertFalse(detail.isFinishing)
        detail.onBackPressed()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun groupsShowWithCountdowns() {
        val rows = rows(launch(HongBaoGroupActivity::class.java)).toString()
        assertTrue(rows, rows.matches(Regex("\\[Open group 3(600|599)s, Ended group -3(600|601)s]")))
    }

    @Test
    fun endedGroupShowsItsTip() {
        assertEquals("Ended group has ended", toastAfter { launch(HongBaoGroupActivity::class.java).tap(1) })
    }

    @Test
    fun envelopeListShowsTheFirstPageAndMoreAppendsTheNext() {
        val list = openGroup()
        assertEquals(envelopes(7, 3), rows(list))
        list.views<ListView>()[0].run { adapter.getView(count - 1, null, this).performClick() }
        await { rows(list).size == 7 }
        assertEquals(envelopes(7, 1), rows(list))
    }

    @Test
    fun grabShowsTheAmountUntilTheEnvelopeIsEmpty() {
        val list = openGroup()
        assertEquals("+100", toastAfter { list.tap(0) })
        toastAfter { list.tap(0) }
        toastAfter { list.tap(0) }
        assertEquals("the envelope is empty", toastAfter { list.tap(0) })
    }

    @Test
    fun newerEnvelopeComesOnTop() {
        val list = openGroup()
        server.send(1, "Fresh", 2, 50)
        await { rows(list).size == 6 }
        assertEquals(listOf("Fresh (2 left)") + envelopes(7, 3), rows(list))
    }

    @Test
    fun secondRequestOfAKindInFlightIsNotSent() {
        val presenter = HongBaoListPresenter(NetModel(), YHandler())
        assertEquals(0, presenter.getList(1, true))
        assertEquals(-1, presenter.getList(1, false))
        assertEquals(0, presenter.qiang(7))
    }
}
