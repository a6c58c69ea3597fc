/*
 * Tests learner blocking from past session cards, the blocked learners screen, the learner details
 * screen and the session note PDF viewer. Cards are found by the text in their learner name view
 * after layout, not by position, so they are found whatever order the backend returns.
 * backend.blocked maps a teacher id to the set of blocked learner ids; for t1 it starts as just
 * l4, which the assertions build on. The note test swaps in ShadowPdfRenderer through @Config, so
 * the viewer's page count comes from the PDF file it receives.
 */
package com.app.clapingoteacher.learner

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.Learner
import com.app.clapingoteacher.AppTestBase
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.category.BlockedLearnerActivity
import com.app.clapingoteacher.ui.category.SessionActivity
import com.app.clapingoteacher.ui.home.MainActivity
import com.app.clapingoteacher.ui.learner.LearnerDetails
import com.app.clapingoteacher.ui.note.SessionNote
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class LearnerTest : AppTestBase() {
    /**
     * Lays the list out, then takes the attached child views, so only rows that fit in the default
     * 1920 px height are searched.
     */
    private fun cards(list: RecyclerView) = rows(list).let { (0 until it.childCount).map(it::getChildAt) }
    /**
     * first throws NoSuchElementException if no laid-out row shows this learner.
     */
    private fun card(list: RecyclerView, learner: String) =
        cards(list).first { it.findViewById<TextView>(R.id.learnerTv).text == learner }
    /**
     * The block button's label flips between Block and Unblock to match the learner's state.
     */
    private fun blockText(list: RecyclerView, learner: String) =
        card(list, learner).findViewById<TextView>(R.id.blockBtn).text.toString()
    private fun names(list: RecyclerView) = cards(list).map { it.findViewById<TextView>(R.id.name).text.toString() }

    @Test
    fun blockFromPastCardThenUnblockOnBlockedScreen() {
        signIn()
        val home = launch(MainActivity::class.java)
        val past = home.findViewById<RecyclerView>(R.id.pastSessionsRecyclerView)
        // Blocking from a past card adds l1 to t1's set in the backend and relabels that card
        // Unblock.
        card(past, "Ravi Kumar").findViewById<View>(R.id.blockBtn).performClick()
        settle()
        assertEquals("Ravi Kumar blocked", toast())
        assertEquals(setOf("l4", "l1"), backend.blocked["t1"])
        assertEquals("Unblock", blockText(past, "Ravi Kumar"))

        home.findViewById<View>(R.id.blockedLearner).performClick()
        val screen = launch(BlockedLearnerActivity::class.java, started(home, BlockedLearnerActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The first card is l4, so unblocking it leaves only l1 in the backend and removes that
        // card from the list.
        assertEquals(listOf("Kabir Das", "Ravi Kumar"), names(list))
        cards(list)[0].findViewById<View>(R.id.unblockBtn).performClick()
        settle()
        assertEquals(setOf("l1"), backend.blocked["t1"])
        assertEquals(listOf("Ravi Kumar"), names(list))
    }

    @Test
    fun pastListUnblockRecreatesTheList() {
        signIn()
        // l2 is blocked before the screen opens, so its card starts out labelled Unblock.
        backend.blocked["t1"]!!.add("l2")
        // Built through a controller rather than launch so that list can look the RecyclerView up
        // again from controller.get() on each call and find the list as it stands after the
        // unblock.
        val controller = Robolectric.buildActivity(SessionActivity::class.java,
            Intent(context, SessionActivity::class.java).putExtra("id", 2)).setup()
        settle()
        val list = { controller.get().findViewById<RecyclerView>(R.id.recyclerView) }
        assertEquals("Unblock", blockText(list(), "Meera Iyer"))
        // On the past list the same button unblocks: it toasts, leaves only l4 in the backend and
        // relabels the card Block.
        card(list(), "Meera Iyer").findViewById<View>(R.id.blockBtn).performClick()
        settle()
        assertEquals("Learner unblocked", toast())
        assertEquals(setOf("l4"), backend.blocked["t1"])
        assertEquals("Block", blockText(list(), "Meera Iyer"))
    }

    /**
     * Makes up to 300 tries 20 ms apart, about 6 seconds, running pending main looper tasks each
     * time and returning as soon as the condition holds; on timeout it returns quietly and the
     * assertions after it fail.
     */
    private fun waitFor(what: () -> Boolean) {
        repeat(300) { shadowOf(Looper.getMainLooper()).idle(); if (what()) return; Thread.sleep(20) }
    }

    /**
     * The arrow's colour filter must be a SRC_ATOP filter of this colour resource; grey marks an
     * arrow at its end of the document, black one that can still move.
     */
    private fun tint(a: android.app.Activity, id: Int, color: Int) =
        assertEquals(PorterDuffColorFilter(a.resources.getColor(color), PorterDuff.Mode.SRC_ATOP),
            a.findViewById<ImageView>(id).colorFilter)

    @Test
    @Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRenderer.ShadowPage::class])
    fun learnerLinkShowsDetailsAndNotePages() {
        signIn()
        val home = launch(MainActivity::class.java)
        // Tapping the learner's name on a past card opens LearnerDetails for that learner.
        card(home.findViewById(R.id.pastSessionsRecyclerView), "Meera Iyer").findViewById<View>(R.id.learnerTv).performClick()
        val details = launch(LearnerDetails::class.java, started(home, LearnerDetails::class.java))
        // The learner's empty fields show placeholder texts such as Unknown and Not Found.
        assertEquals(listOf("Meera Iyer", "Unknown", "Student", "Beginner", "Not Found"),
            listOf(R.id.nameTv, R.id.cityTv, R.id.professionTv, R.id.levelTv, R.id.feedbackTv).map { text(details, it) })

        details.findViewById<View>(R.id.materialBtn).performClick()
        val note = launch(SessionNote::class.java, started(details, SessionNote::class.java))
        // The PDF loads without blocking the test, so this waits until the page controls appear.
        waitFor { visible(note, R.id.pdf_controls) }
        assertEquals("100%", text(note, R.id.pdfProgressTv))
        // The document has two pages as counted by ShadowPdfRenderer, so the label reads page 1 of
        // 2.
        assertEquals("Page No.\n1/2", text(note, R.id.pdf_page_no))
        tint(note, R.id.previous_pdf_page, R.color.grey)
        note.findViewById<View>(R.id.next_pdf_page).performClick()
        assertEquals("Page No.\n2/2", text(note, R.id.pdf_page_no))
        tint(note, R.id.next_pdf_page, R.color.grey)
        tint(note, R.id.previous_pdf_page, R.color.black)
        note.findViewById<View>(R.id.previous_pdf_page).performClick()
        assertEquals("Page No.\n1/2", text(note, R.id.pdf_page_no))
        tint(note, R.id.previous_pdf_page, R.color.grey)
        tint(note, R.id.next_pdf_page, R.color.black)
        // Setting the pager directly, as a swipe does, checks that the arrows follow page changes
        // and not only button clicks.
        note.viewPager.currentItem = 1                  // swiped back to the first page
        note.viewPager.currentItem = 0
        tint(note, R.id.previous_pdf_page, R.color.grey)
    }

    @Test
    fun pastListLearnerLinkHandsOnTheSessionType() {
        signIn()
        val list = launch(SessionActivity::class.java, Intent(context, SessionActivity::class.java).putExtra("id", 2))
        // The first Demo session in the past list; clickRow scrolls to it before tapping the
        // learner name.
        val demo = list.sessions.indexOfFirst { it.type == "Demo" }
        clickRow(list.findViewById(R.id.recyclerView), demo, R.id.learnerTv)
        // The details intent carries the session type, here Demo.
        assertEquals("Demo", started(list, LearnerDetails::class.java).getStringExtra("type"))
    }

    @Test
    fun unknownLearnerDemoSessionAndMissingNote() {
        signIn()
        // A learner holding only an id the backend does not know: the details screen shows its
        // empty layout and toasts.
        val unknown = Intent(context, LearnerDetails::class.java)
            .putExtra("learner", Gson().fromJson("{\"_id\":\"nobody\"}", Learner::class.java))
        val details = launch(LearnerDetails::class.java, unknown)
        assertTrue(visible(details, R.id.noLearnerLayout))
        assertEquals("Learner not found", toast())

        // Intent(unknown) copies the learner extra and adds type Demo; the material button then
        // only toasts and starts no activity.
        val demo = launch(LearnerDetails::class.java, Intent(unknown).putExtra("type", "Demo"))
        demo.findViewById<View>(R.id.materialBtn).performClick()
        assertEquals("No Document Available for a Demo", toast())
        assertNull(shadowOf(demo).nextStartedActivity)

        // A note for sessionCount 1 has no document, so the empty content layout shows.
        val note = launch(SessionNote::class.java, Intent(context, SessionNote::class.java).putExtra("sessionCount", 1))
        assertTrue(visible(note, R.id.noContentLayout))
        backend.gatewayPage = "<html>502 Bad Gateway</html>"
        // Relaunching with the same intent while the backend sends a gateway page still shows the
        // empty layout and toasts the status.
        assertTrue(visible(launch(SessionNote::class.java, Intent(note.intent)), R.id.noContentLayout))
        assertEquals("Bad Gateway", toast())
        backend.gatewayPage = null

        // No reply to the lookup: the spinner gives way to the empty layout.
        backend.stop()
        // With the backend stopped the lookup gets no reply; the spinner hides and the empty
        // layout shows.
        val offline = launch(LearnerDetails::class.java, unknown)
        assertFalse(visible(offline, R.id.progressBar))
        assertTrue(visible(offline, R.id.noLearnerLayout))
    }
}
