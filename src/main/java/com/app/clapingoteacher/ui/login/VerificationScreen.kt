/*
 * Verifies the one-time password typed into the pin view. It sends the password, a device token
 * fetched asynchronously from Firebase Instance ID, and the default time zone ID to verifyOtp, and
 * hands the response to OtpVerificationCallback. A 30-second countdown runs on the resend label
 * and sets resendAvailable once it ends; until then, tapping that label does nothing. Resend and
 * edit both just finish the activity, returning to whatever started it.
 */
package com.app.clapingoteacher.ui.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.app.clapingoteacher.R
import com.chaos.view.PinView
import com.google.firebase.iid.FirebaseInstanceId
import app.network.ApiClient
import app.network.TeacherApi
import app.network.login.OtpVerificationCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.iid.InstanceIdResult
import java.util.HashMap
import java.util.TimeZone

class VerificationScreen : androidx.appcompat.app.AppCompatActivity() {
    /**
     * Holds 0 while the countdown runs and is set to 1 by onFinish; onResendClicked checks for
     * exactly 1.
     */
    var resendAvailable = 0
    /**
     * Starts empty and is replaced only when the token task succeeds, so a verify tap before that
     * sends the empty value.
     */
    var notificationId: String? = ""
    var timeZone: TimeZone = TimeZone.getDefault()
    private lateinit var countDown: CountDownTimer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification_screen)

        findViewById<Button>(R.id.verifyBtn)
            .setOnClickListener(this::onVerifyClicked)

        // Runs for 30 000 ms in total with a tick every 1 000 ms; the label shows the whole
        // seconds left.
        countDown = object : CountDownTimer(30 * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Pads single digits: 7 400 ms left gives 7 and "00 : 07", while 25 000 ms gives
                // "00 : 25".
                if (millisUntilFinished / 1000 <= 9) {
                    findViewById<TextView>(R.id.resend_otp_btn).text =
                        "00 : 0${millisUntilFinished / 1000}"
                } else {
                    findViewById<TextView>(R.id.resend_otp_btn).text =
                        "00 : ${millisUntilFinished / 1000}"
                }
            }

            @SuppressLint("SetTextI18n")
            override fun onFinish() {
                resendAvailable = 1
                findViewById<TextView>(R.id.resend_otp_btn).text = "Didn't get the OTP? RESEND OTP."
            }

        }.start()

        findViewById<TextView>(R.id.resend_otp_btn)
            .setOnClickListener(this::onResendClicked)
        findViewById<TextView>(R.id.editTv)
            .setOnClickListener(this::onEditClicked)

        // Shows the number passed in the "mobile" extra so the user can see where the code was
        // sent.
        findViewById<TextView>(R.id.mobileTv)
            .setText(intent.getStringExtra("mobile"))

        // Completion listener runs on the main-thread executor
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(TaskExecutors.MAIN_THREAD, OnCompleteListener<InstanceIdResult>(this::onTokenReceived))
    }

    private fun onTokenReceived(task: Task<InstanceIdResult>) {
        if (!task.isSuccessful) {
            Log.w("tag :", "getInstanceId failed", task.exception)
            return
        }

        val token = task.result?.token
        // Calling toString on a null token yields the text "null", which is then stored and later
        // sent as notificationid.
        notificationId = token.toString()
        Log.e("Token : ", notificationId.toString())
    }


    private fun onVerifyClicked(view: View) {

        // Any non-empty entry is sent to the server; an empty one only shows a toast.
        if (findViewById<PinView>(R.id.otp_view).text.toString().length > 0) {
            // Swapping the button for the spinner stops the same code from being submitted again
            // while the request is pending.
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<Button>(R.id.verifyBtn).visibility = View.GONE

            val teacherApi = ApiClient.buildRetrofit()
                .create(TeacherApi::class.java)

            val map = HashMap<String, String>()
            map.put("OTP", findViewById<PinView>(R.id.otp_view).text.toString().trim())
            map.put("notificationid", notificationId.toString())
            map.put("timezone", timeZone.getID())

            teacherApi.verifyOtp(map)
                .enqueue(OtpVerificationCallback(this))
        } else {
            Toast.makeText(
                applicationContext,
                "Please enter the Otp to continue",
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    private fun onResendClicked(view: View) {
        if (resendAvailable == 1) {
            finish()
        }

    }

    private fun onEditClicked(view: View) {
        finish()
    }

    override fun onDestroy() {
        // Stops further ticks so onTick and onFinish don't write to the views of a destroyed
        // activity.
        countDown.cancel()
        super.onDestroy()
    }

}
