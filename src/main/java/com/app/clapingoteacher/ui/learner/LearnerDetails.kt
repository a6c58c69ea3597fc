/*
 * Shows one learner's details. The learner object arrives through the intent, and onCreate at once
 * asks the server to find that learner by id. The request uses the token of the teacher saved in
 * shared preferences, and the response goes to a LearnerDetailsCallback built on this activity.
 * The material button uses the "type" and "sessionCount" extras read in onCreate: it refuses for
 * demo sessions and otherwise opens SessionNote.
 */
package com.app.clapingoteacher.ui.learner

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.network.ApiClient
import app.network.TeacherApi
import app.network.learner.LearnerDetailsCallback
import app.util.AppUtils
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.note.SessionNote
import androidx.appcompat.app.AppCompatActivity
import app.model.Learner
import app.model.Teacher
import kotlinx.android.synthetic.main.activity_learner_details.*
import java.util.HashMap

@SuppressLint("Registered")
class LearnerDetails : AppCompatActivity() {
    /**
     * Assigned in onCreate before the lookup is enqueued. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var learner: Learner

    private fun onBackClicked(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learner_details)

        backBtn.setOnClickListener {
            onBackClicked(it)
        }

        // Defaults to 0 when the extra is missing. It is passed unchanged to SessionNote.
        val sessionCount = intent.getIntExtra("sessionCount",0)
        val type = intent.getStringExtra("type")

        materialBtn.setOnClickListener{
            onMaterialClicked(type,this,sessionCount,it)
        }

        //init Learner
        learner = intent.getSerializableExtra("learner") as Learner

        val service: TeacherApi = ApiClient.buildRetrofit().create(TeacherApi::class.java)

        val postData: HashMap<String, String> = HashMap()
        // The phoneNumber field carries the learner's id here, with "via" = "_id" sent alongside
        // it.
        postData["phoneNumber"] = learner.id


        //Get Token
        val mSharedPreference = applicationContext.getSharedPreferences("deathnote-bookingapp-userapp",Context.MODE_PRIVATE)
        mSharedPreference.edit()

        val userData = AppUtils.fromJsonString(mSharedPreference.getString("clapingo_teacher",null),Teacher::class.java)

        val tokenData : HashMap<String,String> = HashMap()
        tokenData["x-access-token"] = userData.token

        postData["via"] = "_id"

        val call = service.findLearner(tokenData,postData)
        call.enqueue(LearnerDetailsCallback(this))



    }

    private fun onMaterialClicked(
        type: String?,
        activity: LearnerDetails,
        sessionCount: Int,
        it: View?
    ) {
        // The comparison is case-sensitive and null-safe. A null type is not "Demo", so it opens
        // the notes screen.
        if(type.equals("Demo")){
            Toast.makeText(activity.applicationContext,"No Document Available for a Demo",Toast.LENGTH_LONG).show()
        }else{

            val intent = Intent(applicationContext,SessionNote::class.java)
            intent.putExtra("sessionCount",sessionCount)
            activity.startActivity(intent)
        }
    }

}
