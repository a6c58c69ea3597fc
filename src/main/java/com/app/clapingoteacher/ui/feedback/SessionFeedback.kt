/*
 * Collects a star rating and written feedback for one session and posts them with the stored
 * teacher's access token. onCreate wires the back and submit buttons. Submit validates both
 * inputs, swaps the button for a progress bar, builds a header map and a body map, and enqueues
 * sendTeacherFeedback with a FeedbackCallback that holds this activity.
 */
package com.app.clapingoteacher.ui.feedback

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import app.feedback.network.FeedbackCallback
import app.network.ApiClient
import app.network.TeacherApi
import com.app.clapingoteacher.R
import com.google.gson.Gson
import androidx.appcompat.app.AppCompatActivity
import app.model.Teacher
import kotlinx.android.synthetic.main.activity_session_feedback.*
import java.util.HashMap

class SessionFeedback : AppCompatActivity() {

    private fun onBackClicked(view: View){
        finish()
    }

    private fun onSubmitClicked(view: View) {
        val text = feedbackEt.text.toString()

        // Both inputs are required. Whitespace-only text fails, and the rating is truncated to a
        // whole number, so 0.5 stars becomes 0 and is rejected while 3.5 passes.
        if(text.trim().length > 0  && ratingBar.rating.toInt()!=0){
            progressBar.visibility = View.VISIBLE
            submitBtn.visibility = View.GONE

            val service = ApiClient.buildRetrofit()
                .create(TeacherApi::class.java)


            try{
                var map: HashMap<String, String> = HashMap()

                //Get Token
                val mSharedPreference = applicationContext.getSharedPreferences("deathnote-bookingapp-userapp",Context.MODE_PRIVATE)
                mSharedPreference.edit()

                val json = mSharedPreference.getString("clapingo_teacher",null)
                val gson = Gson()

                // The teacher record is stored as JSON in shared preferences. If nothing is
                // stored, Gson returns null, so reading the token throws and the catch below
                // handles it.
                val teacher = gson.fromJson(json,Teacher::class.java)
                map["x-access-token"] = teacher.token

                var posData : HashMap<String,String> = HashMap()
                // The session id must arrive as the "sessionId" extra. When it is missing, !!
                // throws and the catch restores the form.
                posData["sessionID"] = intent.getStringExtra("sessionId")!!
                // Sends the truncated whole-star value, so 4.5 stars is sent as "4".
                posData["teacherRating"] = ratingBar.rating.toInt().toString()
                posData["feedback"] = feedbackEt.text.toString().trim()

                val call = service.sendTeacherFeedback(map,posData)
                // On this path the progress bar stays visible and the submit button stays hidden;
                // nothing in this method reverts them.
                call.enqueue(FeedbackCallback(this))
            }catch (e: Exception) {
                // Any exception while building the request puts the submit button back, hides the
                // spinner and shows the exception message.
                Log.e("LoginFrag", "Exception : " + e.message)
                progressBar.visibility = View.GONE
                submitBtn.visibility = View.VISIBLE
                Toast.makeText(applicationContext,e.message.toString(), Toast.LENGTH_LONG).show()
            }
        }else{
            Toast.makeText(applicationContext,"Please fill it out to continue",Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_session_feedback)

        backBtn.setOnClickListener {
            onBackClicked(it)
        }

        submitBtn.setOnClickListener {
            onSubmitClicked(it)
        }

    }

}
