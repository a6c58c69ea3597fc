/*
 * Runs a two-step phone login, where the step depends on whether the password field is visible.
 * While it is hidden, a tap sends only the phone number to askForOtpOrPassword. Once it is shown,
 * a tap sends the phone number, password and Firebase notification token to signInTeacher.
 * onCreate wires the buttons and starts the asynchronous instance-ID request that fills
 * notificationToken, which the sign-in body reads later.
 */
package com.app.clapingoteacher.ui.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import app.network.ApiClient
import app.network.TeacherApi
import app.network.login.LoginCallback
import app.network.login.LoginSuccessCallback
import com.app.clapingoteacher.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_login.*
import java.util.HashMap

@Suppress("DEPRECATION")
class LoginActivity : AppCompatActivity() {

    /**
     * Stays empty until the instance-ID task succeeds, so a sign-in tapped before then sends an
     * empty notificationid.
     */
    private var notificationToken = ""

    private fun onLoginClicked(view: View) {
        // This method never shows the password field itself, so the first branch runs until
        // something else makes the field visible.
        if (passwordEt.getVisibility() == View.GONE) {

            val phone = mobileEt.text.toString()
            if (phone.trim().length > 0) {


                val service: TeacherApi = ApiClient.buildRetrofit().create(
                    TeacherApi::class.java
                )


                val postData = HashMap<String, String>()


                postData["phoneNumber"] = mobileEt.text.toString().trim()

                val call = service.askForOtpOrPassword(postData)

                call.enqueue(LoginCallback(this))

                // Hiding the tapped login view also stops it from taking further taps while the
                // request is in flight.
                loginLin.setVisibility(View.INVISIBLE)
                progressBar.setVisibility(View.VISIBLE)

            } else {
                Toast.makeText(
                    applicationContext,
                    "Please enter your mobile Number",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            // Despite its name, email holds the phone field. Both it and the password must be
            // non-blank after trimming.
            val email = mobileEt.text.toString()
            if (email.trim().length > 0) {
                val password = passwordEt.text.toString()
                if (password.trim().length > 0) {


                    val service: TeacherApi = ApiClient.buildRetrofit().create(
                        TeacherApi::class.java
                    )


                    val postData = HashMap<String, String>()

                    postData["phoneNumber"] = mobileEt.text.toString().trim()


                    postData["password"] = passwordEt.text.toString().trim()

                    postData["notificationid"] = notificationToken


                    val call = service.signInTeacher(postData)

                    call.enqueue(LoginSuccessCallback(this))
                    loginLin.setVisibility(View.INVISIBLE)
                    progressBar.setVisibility(View.VISIBLE)
                    // Returning here skips the toast below, which shows whenever either field is
                    // blank.
                    return
                }
            }
            Toast.makeText(
                applicationContext,
                "Please enter your email and password",
                Toast.LENGTH_SHORT
            ).show()
        }

    }

    private fun onForgotClicked(view: View) {
        startActivity(Intent(applicationContext, ForgotPassword::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)


        loginLin.setOnClickListener {
            onLoginClicked(it)
        }

        forgotTv.setOnClickListener{
            onForgotClicked(it)
        }

        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(OnCompleteListener<InstanceIdResult?> { task: Task<InstanceIdResult?> ->
                if (!task.isSuccessful()) {
                    Log.w("tag :", "getInstanceId failed", task.exception)
                    // On failure notificationToken stays empty, so sign-in sends an empty
                    // notificationid.
                    return@OnCompleteListener
                }

                // Get new Instance ID token
                val token = task.result?.token

                // A null result or token becomes the text "null" here, because toString is called
                // on a nullable value.
                notificationToken = token.toString()
                Log.e("Token : ", notificationToken)
            })


    }
}
