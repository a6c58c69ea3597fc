/*
 * Starts password recovery for a phone number. The submit button validates the field, swaps itself
 * for a progress bar and enqueues forgotPassword with a ForgotPasswordCallback that holds this
 * activity.
 */
package com.app.clapingoteacher.ui.login

import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.network.ApiClient
import app.network.TeacherApi
import app.network.login.ForgotPasswordCallback
import com.app.clapingoteacher.R
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_forgot_password.*
import java.util.HashMap

class ForgotPassword : AppCompatActivity() {
    private fun onSubmitClicked(view: View) {
        val phone = mobileEt.text.toString()

        // A whitespace-only number is rejected. Otherwise the trimmed number is the only body
        // field, so "  12345 " is sent as "12345".
        if (phone.trim().length > 0) {
            // The button stays hidden after the request is enqueued; this method does not restore
            // it.
            submitBtn.visibility = View.GONE
            progressBar.visibility = View.VISIBLE

            val service: TeacherApi = ApiClient.buildRetrofit().create(
                TeacherApi::class.java
            )

            val call = service.forgotPassword(
                HashMap<String, String>().apply {
                    put("phoneNumber", mobileEt.text.toString().trim())
                }
            )

            call.enqueue(ForgotPasswordCallback(this))
        } else {
            Toast.makeText(
                applicationContext,
                "Please Enter Your Mobile Number",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        submitBtn.setOnClickListener {
            onSubmitClicked(it)
        }
    }
}
