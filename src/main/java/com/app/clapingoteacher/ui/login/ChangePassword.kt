/*
 * Lets the teacher set a new password in one of two modes, chosen by the integer "id" extra. Mode
 * 1 also asks for the old password and calls changeTeacherPassword; any other value hides the
 * old-password field and calls updatePassword. onCreate reads the mode and sets the title and
 * fields. The update button runs validation and, if it passes, hides itself, shows the progress
 * bar and enqueues the request with a callback holding this activity. The mode also decides what
 * the back button does.
 */
package com.app.clapingoteacher.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import app.network.ApiClient
import app.network.TeacherApi
import app.network.login.PasswordUpdateFinishCallback
import app.network.login.PasswordUpdateHomeCallback
import app.util.AppUtils
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.home.MainActivity
import androidx.appcompat.app.AppCompatActivity
import app.model.Teacher
import kotlinx.android.synthetic.main.activity_change_password.*
import java.util.HashMap

class ChangePassword : AppCompatActivity() {

    /**
     * Read once in onCreate. onUpdateClicked and onBackPressed both branch on it, and only 1 is
     * treated as the change-password mode.
     */
    private var mode = 0

    private fun onUpdateClicked(it: View) {
        val np = newPasswordEt.text.toString()
        val cp = confirmPasswordEt.text.toString()
        val op = oldPasswordEt.text.toString()

        var resFlag = true

        if(mode == 1){
            // This check fails only when new and confirm are both blank. A single blank field
            // reaches matchPasswords and fails there: new "abc" with confirm "" does not match.
            if ((np.trim().isEmpty() && cp.trim().isEmpty()) || op.trim().isEmpty()) {
                Toast.makeText(applicationContext, "Please fill it out ..", Toast.LENGTH_LONG)
                    .show()
                resFlag = false
            }else{
                resFlag = matchPasswords()
            }
        }else{
            if (np.trim().isEmpty() && cp.trim().isEmpty()) {
                Toast.makeText(applicationContext, "Please fill it out ..", Toast.LENGTH_LONG)
                    .show()
                resFlag = false
            }else{
                resFlag = matchPasswords()
            }
        }

        // Every branch above assigns resFlag, so it is true only when the required fields are
        // filled and the passwords match.
        if (resFlag) {
            updateBtn.visibility = View.GONE
            progressBar.visibility = View.VISIBLE

            if(mode == 1){
                val service: TeacherApi =
                    ApiClient.buildRetrofit().create(TeacherApi::class.java)
                val tokenData: HashMap<String, String> = HashMap()

                //Get Token
                val mSharedPreference = applicationContext.getSharedPreferences(
                    "deathnote-bookingapp-userapp",
                    Context.MODE_PRIVATE
                )
                mSharedPreference.edit()

                val userData =
                    AppUtils.fromJsonString(
                        mSharedPreference.getString("clapingo_teacher", null),
                        Teacher::class.java
                    )
                // The stored teacher JSON supplies both the token here and the phone number below.
                tokenData["x-access-token"] = userData.token

                val postData: HashMap<String, String> = HashMap()
                val mSharedPreference2 = applicationContext.getSharedPreferences(
                    "deathnote-bookingapp-userapp",
                    Context.MODE_PRIVATE
                )
                mSharedPreference2.edit()
                postData["phoneNumber"] = AppUtils.fromJsonString(
                    mSharedPreference2.getString("clapingo_teacher", null),
                    Teacher::class.java
                ).phoneNumber
                // Values are trimmed the same way matchPasswords trims them, so the text that was
                // compared is the text that is sent.
                postData["newpassword"] = newPasswordEt.text.toString().trim()
                postData["oldpassword"] = oldPasswordEt.text.toString().trim()

                val call =
                    service.changeTeacherPassword(tokenData, postData)
                call.enqueue(PasswordUpdateFinishCallback(this))
            }else{
                val service: TeacherApi = ApiClient.buildRetrofit().create(
                    TeacherApi::class.java)

                        val tokenData: HashMap<String, String> = HashMap()

                        //Get Token
                        val mSharedPreference = applicationContext.getSharedPreferences("deathnote-bookingapp-userapp",Context.MODE_PRIVATE)
                        mSharedPreference.edit()

                        val userData = AppUtils.fromJsonString(mSharedPreference.getString("clapingo_teacher",null),Teacher::class.java)
                        tokenData["x-access-token"] = userData.token

                        val postData: HashMap<String, String> = HashMap()
                        val mSharedPreference2 = applicationContext.getSharedPreferences("deathnote-bookingapp-userapp",Context.MODE_PRIVATE)
                        mSharedPreference2.edit()
                        // Keys here end in an underscore, unlike the mode-1 body. Calling toString
                        // turns a null phoneNumber into the text "null".
                        postData["phoneNumber_"] = AppUtils.fromJsonString(mSharedPreference2.getString("clapingo_teacher",null),Teacher::class.java).phoneNumber.toString()
                        postData["newpassword_"] = newPasswordEt.text.toString().trim()

                        Log.e("Number : ", "${AppUtils.fromJsonString(mSharedPreference2.getString("clapingo_teacher",null),Teacher::class.java).phoneNumber }")

                        val call = service.updatePassword(tokenData,postData)
                        call.enqueue(PasswordUpdateHomeCallback(this))

                        // onCreate already hides this layout in this mode.
                        oldPasswordLayout.visibility = View.GONE

            }

        }
    }

    private fun matchPasswords(): Boolean {

        val np = newPasswordEt.text.toString().trim()
        val cp = confirmPasswordEt.text.toString().trim()

        // Compares trimmed text, so "pass1 " and "pass1" match. A mismatch shows a toast before
        // returning false.
        if (np == cp)
            return true
        else {
            Toast.makeText(applicationContext, "Your Password doesn't match", Toast.LENGTH_LONG)
                .show()
        }

        return false
    }

    override fun onBackPressed() {
        // Only mode 1 goes back normally. Otherwise finishAffinity closes this activity and the
        // ones beneath it in the task that share its affinity, and MainActivity is started fresh,
        // so the user cannot return to the screens behind.
        if (mode == 1) {
            super.onBackPressed()
        } else {
            finishAffinity()
            startActivity(Intent(applicationContext, MainActivity::class.java))
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        // Must be read before the views are configured and before any click, since every later
        // branch depends on it. A missing extra gives 0, which is the update mode.
        mode = intent.getIntExtra("id", 0)

        if (mode == 1) {
            nav_title.text = "Change Password"
            oldPasswordLayout.visibility = View.VISIBLE
            oldPasswordEt.visibility = View.VISIBLE
        } else {
            nav_title.text = "Update your password"
            oldPasswordLayout.visibility = View.GONE
        }

        updateBtn.setOnClickListener {
            onUpdateClicked(it)
        }
    }
}
