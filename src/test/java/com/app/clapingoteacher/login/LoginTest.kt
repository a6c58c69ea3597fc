/*
 * Walks the sign-in, one-time code, forgotten password, change password and logout screens against
 * the TeacherBackend, typing into fields and pressing buttons through click, which settles after
 * every tap. Each test checks the toast, the activity started next, the logged-in flag in prefs
 * and what the backend recorded, so a screen's success shows as the activity it starts. The first
 * teacher signs in with a password; the second has none and goes through a one-time code. The last
 * two tests repeat the requests with the backend stopped or sending a gateway error page, and
 * check that the form comes back usable with the status toasted.
 */
package com.app.clapingoteacher.login

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.app.clapingoteacher.AppTestBase
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.home.MainActivity
import com.app.clapingoteacher.ui.login.ChangePassword
import com.app.clapingoteacher.ui.login.ForgotPassword
import com.app.clapingoteacher.ui.login.LoginActivity
import com.app.clapingoteacher.ui.login.VerificationScreen
import com.app.clapingoteacher.ui.profile.ProfileActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LoginTest : AppTestBase() {
    private fun type(a: android.app.Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    /**
     * Settles after the click so that the reply of any request it sent is handled before the test
     * asserts.
     */
    private fun click(a: android.app.Activity, id: Int) { a.findViewById<View>(id).performClick(); settle() }
    /** Robolectric starts no provider of the manifest: start Firebase's, as a device does with the app. */
    @Before fun startFirebase() { FirebaseApp.clearInstancesForTest(); Robolectric.setupContentProvider(FirebaseInitProvider::class.java) }

    /**
     * Reads the flag set on sign-in, defaulting to false when the key is missing, as after logout
     * clears prefs.
     */
    private fun loggedIn() = prefs.getBoolean("bookingapp-is_use_logged_in", false)

    @Test
    fun passwordSignInStoresTeacherAndOpensSignedInHome() {
        val login = launch(LoginActivity::class.java)
        // A number with a password first reveals the password field; only the second click signs
        // in.
        type(login, R.id.mobileEt, "9876543210"); click(login, R.id.loginLin)
        assertTrue(visible(login, R.id.passwordEt))
        type(login, R.id.passwordEt, "secret123"); click(login, R.id.loginLin)
        assertTrue(loggedIn())
        // The sign-in sends an empty notification id, and the backend records exactly that.
        assertEquals("", backend.teacher("9876543210").notificationId)
        val home = launch(MainActivity::class.java, started(login, MainActivity::class.java))
        assertEquals("Asha Rao", text(home, R.id.nameTv))
        assertEquals("9876543210", text(home, R.id.phoneTv))
    }

    @Test
    fun otpSignInSetsPasswordAndGoesHome() {
        val login = launch(LoginActivity::class.java)
        // A teacher with no password is sent a one-time code instead of a password field.
        type(login, R.id.mobileEt, "9123456780"); click(login, R.id.loginLin)
        assertEquals("OTP Sent !!", toast())
        val verify = launch(VerificationScreen::class.java, started(login, VerificationScreen::class.java))
        assertEquals("9123456780", text(verify, R.id.mobileTv))
        // backend.lastOtp reads the code the backend issued; the right code logs in and opens
        // ChangePassword.
        type(verify, R.id.otp_view, backend.lastOtp("9123456780")); click(verify, R.id.verifyBtn)
        assertTrue(loggedIn())
        val change = launch(ChangePassword::class.java, started(verify, ChangePassword::class.java))
        assertEquals("Update your password", text(change, R.id.nav_title))
        // In this flow the old password field is hidden, so only the new and confirm fields are
        // filled in.
        assertFalse(visible(change, R.id.oldPasswordLayout))
        type(change, R.id.newPasswordEt, "fresh1"); type(change, R.id.confirmPasswordEt, "fresh1")
        click(change, R.id.updateBtn)
        assertEquals("Password Updated Successfully", toast())
        started(change, MainActivity::class.java)
        assertEquals("fresh1", backend.teacher("9123456780").password)
    }

    @Test
    fun forgotPasswordSendsOtpAndOpensVerification() {
        // The forgot link must start ForgotPassword; the test then launches that screen afresh
        // without the link's intent.
        launch(LoginActivity::class.java).let { click(it, R.id.forgotTv); started(it, ForgotPassword::class.java) }
        val forgot = launch(ForgotPassword::class.java)
        click(forgot, R.id.submitBtn)
        assertEquals("Please Enter Your Mobile Number", toast())
        // The padded number reaches VerificationScreen trimmed, and the backend issues a code for
        // it.
        type(forgot, R.id.mobileEt, " 9876543210 "); click(forgot, R.id.submitBtn)
        assertEquals("9876543210", started(forgot, VerificationScreen::class.java).getStringExtra("mobile"))
        assertTrue(backend.lastOtp("9876543210") != null)
    }

    @Test
    fun changePasswordFromDrawerUpdatesBackend() {
        signIn()
        val home = launch(MainActivity::class.java)
        // The drawer's entry opens ChangePassword titled Change Password; a successful update
        // finishes that screen.
        click(home, R.id.changePassLin)
        val change = launch(ChangePassword::class.java, started(home, ChangePassword::class.java))
        assertEquals("Change Password", text(change, R.id.nav_title))
        type(change, R.id.oldPasswordEt, "secret123")
        type(change, R.id.newPasswordEt, "newpass9"); type(change, R.id.confirmPasswordEt, "newpass9")
        click(change, R.id.updateBtn)
        assertEquals("Password Updated Successfully", toast())
        assertTrue(change.isFinishing)
        assertEquals("newpass9", backend.teacher("9876543210").password)
    }

    @Test
    fun logoutFromDrawerAndProfileClearsPreferences() {
        signIn()
        val home = launch(MainActivity::class.java)
        click(home, R.id.logoutLin)
        // Logout clears every key in prefs, not just the logged-in flag.
        assertTrue(prefs.all.isEmpty())
        started(home, LoginActivity::class.java)
        // MainActivity opened without a signed-in teacher shows its login button.
        assertTrue(visible(launch(MainActivity::class.java), R.id.btnLogin))
        signIn()
        val profile = launch(ProfileActivity::class.java)
        click(profile, R.id.logoutLin)
        assertTrue(prefs.all.isEmpty())
        started(profile, LoginActivity::class.java)
    }

    @Test
    fun loginBlankFieldsAndServerErrorsToast() {
        val login = launch(LoginActivity::class.java)
        click(login, R.id.loginLin)
        assertEquals("Please enter your mobile Number", toast())
        // An unregistered number gets the server's message as a toast, and the password field
        // stays hidden.
        type(login, R.id.mobileEt, "9000000000"); click(login, R.id.loginLin)
        assertEquals("No teacher is registered with this number", toast())
        assertFalse(visible(login, R.id.passwordEt))
        type(login, R.id.mobileEt, "9876543210"); click(login, R.id.loginLin)
        // A second click with the password still blank is stopped with a toast before any request.
        click(login, R.id.loginLin)
        assertEquals("Please enter your email and password", toast())
        // A wrong password is refused with the server's message, and the logged-in flag stays
        // false.
        type(login, R.id.passwordEt, "wrong"); click(login, R.id.loginLin)
        assertEquals("Incorrect password", toast())
        assertFalse(loggedIn())
    }

    @Test
    fun verificationRejectsBadCodesAndGatesResendOnCountdown() {
        // Launched directly with the mobile extra, as ForgotPassword starts it.
        val verify = launch(VerificationScreen::class.java,
            Intent(context, VerificationScreen::class.java).putExtra("mobile", "9123456780"))
        click(verify, R.id.verifyBtn)
        assertEquals("Please enter the Otp to continue", toast())
        // A wrong code is refused; the verify button stays on screen and nobody is logged in.
        type(verify, R.id.otp_view, "0000"); click(verify, R.id.verifyBtn)
        assertEquals("Invalid OTP", toast())
        assertTrue(visible(verify, R.id.verifyBtn))
        assertFalse(loggedIn())
        // Resending before the countdown ends does nothing, so the screen stays open.
        click(verify, R.id.resend_otp_btn)
        assertFalse(verify.isFinishing)
        // Advances the main looper clock 31 seconds, which is enough for the countdown to end and
        // the resend label to return; resending then finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("Didn't get the OTP? RESEND OTP.", text(verify, R.id.resend_otp_btn))
        click(verify, R.id.resend_otp_btn)
        assertTrue(verify.isFinishing)
        // Launched without extras; the edit link finishes the screen so the number can be entered
        // again.
        val edit = launch(VerificationScreen::class.java)
        click(edit, R.id.editTv)
        assertTrue(edit.isFinishing)
    }

    @Test
    fun changePasswordChecksFieldsAndOldPassword() {
        signIn()
        // With extra id 1 the screen asks for the old password; launched without it, only the new
        // and confirm fields are used.
        val change = launch(ChangePassword::class.java, Intent(context, ChangePassword::class.java).putExtra("id", 1))
        click(change, R.id.updateBtn)
        // All fields empty gives the fill-in toast.
        assertEquals("Please fill it out ..", toast())
        type(change, R.id.oldPasswordEt, "secret123")
        // Old password given but new and confirm differ: the mismatch toast.
        type(change, R.id.newPasswordEt, "a1"); type(change, R.id.confirmPasswordEt, "b2")
        click(change, R.id.updateBtn)
        assertEquals("Your Password doesn't match", toast())
        // With the confirm field matching but the old password blank, the fill-in toast comes
        // back, so a blank field is reported ahead of anything else.
        type(change, R.id.oldPasswordEt, ""); type(change, R.id.confirmPasswordEt, "a1")
        click(change, R.id.updateBtn)
        assertEquals("Please fill it out ..", toast())
        type(change, R.id.oldPasswordEt, "nope")
        click(change, R.id.updateBtn)
        // A wrong old password is refused; the screen stays open and the backend keeps the old
        // password.
        assertEquals("Old password is incorrect", toast())
        assertFalse(change.isFinishing)
        assertEquals("secret123", backend.teacher("9876543210").password)
    }

    @Test
    fun failedLoginAndPasswordRequestsGiveTheFormBack() {
        val login = launch(LoginActivity::class.java)
        // The backend is stopped before the first request, so the number step gets no reply and
        // the login button returns.
        backend.stop()
        type(login, R.id.mobileEt, "9876543210"); click(login, R.id.loginLin)
        assertTrue(visible(login, R.id.loginLin))
        // startBackend brings a new backend up so the number step can reveal the password field;
        // stopping it again makes the password step fail with no reply.
        startBackend(); click(login, R.id.loginLin)
        backend.stop()
        type(login, R.id.passwordEt, "secret123"); click(login, R.id.loginLin)
        assertTrue(visible(login, R.id.loginLin))
        // The progress bar is hidden once the failed request has been handled.
        assertFalse(visible(login, R.id.progressBar))
        val forgot = launch(ForgotPassword::class.java)
        type(forgot, R.id.mobileEt, "9876543210"); click(forgot, R.id.submitBtn)
        assertTrue(visible(forgot, R.id.submitBtn))
        assertFalse(visible(forgot, R.id.progressBar))

        // The backend is restarted and the teacher signed in so ChangePassword has a stored
        // teacher before the backend goes away again.
        startBackend(); signIn()
        val change = launch(ChangePassword::class.java, Intent(context, ChangePassword::class.java).putExtra("id", 1))
        backend.stop()
        type(change, R.id.oldPasswordEt, "secret123")
        type(change, R.id.newPasswordEt, "newpass9"); type(change, R.id.confirmPasswordEt, "newpass9")
        click(change, R.id.updateBtn)
        assertTrue(visible(change, R.id.updateBtn))
        assertFalse(visible(change, R.id.progressBar))
    }

    @Test
    fun gatewayPagesOnLoginAndPasswordScreensToastTheStatus() {
        // With gatewayPage set, the backend answers with this HTML error page, and each screen
        // must toast the reason of its status.
        val gateway = "<html>502 Bad Gateway</html>"
        val login = launch(LoginActivity::class.java)
        type(login, R.id.mobileEt, "9876543210")
        backend.gatewayPage = gateway; click(login, R.id.loginLin)
        assertEquals("Bad Gateway", toast())
        // The gateway page is cleared so the number step succeeds and shows the password field,
        // then set again for the password step.
        backend.gatewayPage = null; click(login, R.id.loginLin)
        type(login, R.id.passwordEt, "secret123")
        backend.gatewayPage = gateway; click(login, R.id.loginLin)
        assertEquals("Bad Gateway", toast())
        val forgot = launch(ForgotPassword::class.java)
        type(forgot, R.id.mobileEt, "9876543210"); click(forgot, R.id.submitBtn)
        assertEquals("Bad Gateway", toast())
        // Launched without extras, the screen still sends the typed code and toasts the gateway
        // status.
        val verify = launch(VerificationScreen::class.java)
        type(verify, R.id.otp_view, "1234"); click(verify, R.id.verifyBtn)
        assertEquals("Bad Gateway", toast())

        // signIn needs a working backend, so the gateway page is cleared just around it.
        backend.gatewayPage = null; signIn(); backend.gatewayPage = gateway
        val change = launch(ChangePassword::class.java, Intent(context, ChangePassword::class.java).putExtra("id", 1))
        type(change, R.id.oldPasswordEt, "secret123")
        type(change, R.id.newPasswordEt, "newpass9"); type(change, R.id.confirmPasswordEt, "newpass9")
        click(change, R.id.updateBtn)
        assertEquals("Bad Gateway", toast())
        // Launched without an id: only the new and confirm fields are filled in, as after a
        // one-time code.
        val update = launch(ChangePassword::class.java)
        type(update, R.id.newPasswordEt, "fresh1"); type(update, R.id.confirmPasswordEt, "fresh1")
        click(update, R.id.updateBtn)
        assertEquals("Bad Gateway", toast())
        assertTrue(visible(update, R.id.updateBtn))
        // Neither failed update changed the stored password.
        assertEquals("secret123", backend.teacher("9876543210").password)
    }
}
