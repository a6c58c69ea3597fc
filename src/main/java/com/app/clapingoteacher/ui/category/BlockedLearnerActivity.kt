/*
 * Shows the teacher's blocked learners and unblocks one on request. onCreate builds the adapter
 * over blockedLearners and starts the first load. refreshBlockedLearners fetches the list with the
 * stored token, replaces the contents of blockedLearners, then shows either the list or the empty
 * layout. unblock sends the learner's id and hands the reply to BlockedLearnerCallback.
 */
package com.app.clapingoteacher.ui.category

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.ApiResponse
import app.model.ErrorResponse
import app.model.Learner
import app.model.Teacher
import app.network.ApiClient
import app.network.TeacherApi
import app.session.list.BlockedLearnerAdapter
import app.session.list.BlockedLearnerCallback
import com.app.clapingoteacher.R
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lists the teacher's blocked learners; each row's unblock button unblocks one and the list
 * reloads.
 */
class BlockedLearnerActivity : AppCompatActivity(), BlockedLearnerAdapter.UnblockListener {
    /**
     * The adapter is given this same list object, and refreshBlockedLearners refills it in place
     * rather than replacing it.
     */
    val blockedLearners = ArrayList<Learner>()
    /**
     * Set in onCreate before the first load starts; that load's reply reads it.
     */
    lateinit var blockedLearnerAdapter: BlockedLearnerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocked_learner)
        findViewById<TextView>(R.id.nav_title).text = "Blocked Learners"
        findViewById<ImageView>(R.id.backBtn).setOnClickListener { onBackPressed() }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The activity is passed as the unblock listener, so a row's button calls unblock below.
        blockedLearnerAdapter = BlockedLearnerAdapter(this, blockedLearners, this)
        recyclerView.adapter = blockedLearnerAdapter
        refreshBlockedLearners(this)
    }

    override fun unblock(learnerId: String) {
        val parameter = HashMap<String, String>()
        // The server gets the id under the key learnerId.
        parameter["learnerId"] = learnerId
        ApiClient.buildRetrofit().create(TeacherApi::class.java)
            .unBlockLearner(token(this), parameter).enqueue(BlockedLearnerCallback(this))
    }

    companion object {
        /**
         * Reads the teacher JSON that the login paths save in this preference file and returns its
         * token. If nothing is stored, fromJson receives null and returns null, so .token throws
         * NullPointerException.
         */
        private fun token(activity: BlockedLearnerActivity): String = Gson().fromJson(
            activity.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
                .getString("clapingo_teacher", null), Teacher::class.java
        ).token

        /**
         * Loads the blocked learners afresh into the list; none shows the empty layout.
         */
        fun refreshBlockedLearners(activity: BlockedLearnerActivity) {
            // The spinner stays visible until a callback hides it, which happens on success, on an
            // HTTP error and on failure.
            activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            ApiClient.buildRetrofit().create(TeacherApi::class.java)
                .getBlockedLearners(token(activity)).enqueue(object : Callback<ApiResponse> {
                    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                        activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        if (response.isSuccessful) {
                            // Clearing before addAll stops a repeated load from listing the same
                            // learners twice.
                            activity.blockedLearners.clear()
                            activity.blockedLearners.addAll(response.body()!!.learners)
                            activity.blockedLearnerAdapter.notifyDataSetChanged()
                            // After a successful load, exactly one of the empty layout and the
                            // list is visible. On an error, both keep their previous state.
                            val empty = activity.blockedLearners.isEmpty()
                            activity.findViewById<LinearLayout>(R.id.noBlockedLearnerLayout).visibility =
                                if (empty) View.VISIBLE else View.GONE
                            activity.findViewById<RecyclerView>(R.id.recyclerView).visibility =
                                if (empty) View.GONE else View.VISIBLE
                        } else {
                            val error = ErrorResponse.from(response)
                            Toast.makeText(activity.applicationContext, error.message, Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                        activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        Toast.makeText(activity.applicationContext, t.message.toString(), Toast.LENGTH_LONG).show()
                        Log.e("BlockedLearners", "Failed : " + t.message)
                    }
                })
        }
    }
}
