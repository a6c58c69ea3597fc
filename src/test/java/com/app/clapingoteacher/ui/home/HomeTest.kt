/*
 * Checks the home screen with no one signed in. Only the header and the sign-in entry show, and
 * the sign-in button, the sign-up text and usLin each start the login screen. A query sent from
 * the support dialog must end without leaving the progress dialog up or reaching the backend.
 */
package com.app.clapingoteacher.ui.home

import com.app.clapingoteacher.AppTestBase
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.login.LoginActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import android.widget.EditText

class HomeTest : AppTestBase() {
    @Test
    fun signedOutHomeShowsSignInAndOpensLogin() {
        val home = launch(MainActivity::class.java)
        assertTrue(visible(home, R.id.headerLayout))
        assertTrue(visible(home, R.id.btnLogin))
        assertFalse(visible(home, R.id.accountLin))
        assertFalse(visible(home, R.id.timeSlotLin))
        assertFalse(visible(home, R.id.logoutLin))
        for (link in listOf(R.id.view_all_1, R.id.view_all_2, R.id.view_all_3)) assertFalse(visible(home, link))
        home.findViewById<android.view.View>(R.id.btnLogin).performClick()
        started(home, LoginActivity::class.java)
        home.findViewById<android.view.View>(R.id.login_signup_tv).performClick()
        started(home, LoginActivity::class.java)
        home.findViewById<android.view.View>(R.id.usLin).performClick()
        started(home, LoginActivity::class.java)
        // A query while signed out: with no teacher to send it for, the dialog closes.
        home.findViewById<android.view.View>(R.id.srQLin).performClick()
        ShadowDialog.getLatestDialog().run {
            findViewById<EditText>(R.id.input_review).setText("How do I sign up?")
            findViewById<android.view.View>(R.id.blockBtn).performClick()
        }
        settle()
        // The empty queries list shows that no request was stored.
        assertFalse(home.progressDialog.isShowing)
        assertTrue(backend.queries.isEmpty())
    }
}
