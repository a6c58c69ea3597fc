/*
 * Shows a teacher's profile screen and handles its actions. onCreate fills the views from intent
 * extras and from a Teacher stored as JSON in shared preferences. It then wires clicks either to
 * companion functions, which receive the activity explicitly, or to onClick. A picked image comes
 * back through onActivityResult, which reveals the tick button; that button starts
 * uploadSelectedImage, which requests a pre-signed URL. Bio edits, image strings and queries go
 * out through setupProfile or insertQuery, with the stored token as the x-access-token header and
 * a callback that receives the activity.
 */
package com.app.clapingoteacher.ui.profile

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.category.SessionActivity
import com.app.clapingoteacher.ui.login.ChangePassword
import com.app.clapingoteacher.ui.login.LoginActivity
import com.app.clapingoteacher.ui.slot.EditSlotActivity
import com.app.clapingoteacher.ui.slot.SlotActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson

import app.model.Teacher
import app.network.ApiClient
import app.network.TeacherApi
import app.ui.profile.callback.ProfileImageUpdateCallback
import app.ui.profile.callback.ProfileQueryCallback
import app.ui.profile.callback.ProfileSignedUrlCallback
import app.ui.profile.callback.ProfileUpdateCallback
import app.teacher.core.callback.profile.UploadProgress
import imagepicker.ImagePicker

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.util.Date

/**
 * Implements View.OnClickListener for the menu rows registered in onCreate, and
 * UploadProgress.ProgressListener so that upload progress can be pushed into uploadProgressDialog.
 */
class ProfileActivity : AppCompatActivity(), View.OnClickListener, UploadProgress.ProgressListener {

    /**
     * Assigned only in onActivityResult after a successful pick; because it is lateinit, reading
     * it before any pick throws.
     */
    lateinit var selectedImageFile: File
    /**
     * Horizontal, non-cancelable dialog created in onCreate; its value is set only by onProgress.
     */
    lateinit var uploadProgressDialog: ProgressDialog
    /**
     * Retrofit service built once in onCreate; every network call in the companion goes through
     * it.
     */
    lateinit var apiService: TeacherApi
    /**
     * Points at the input of the most recent query dialog; it is reassigned each time the query
     * row is tapped, and sendQuery reads it.
     */
    lateinit var reviewEt: EditText
    /**
     * Dismissed by uploadImage when building its request fails; unlike the other two dialogs, the
     * user can cancel it.
     */
    lateinit var finishingDialog: ProgressDialog
    /**
     * Busy dialog shared by image upload, bio update and query sending; each use changes its title
     * or message, so the last setter's text stays for later uses.
     */
    lateinit var progressDialog: ProgressDialog

    /**
     * Handlers are kept here as functions that take the activity as a parameter; the lambdas in
     * onCreate and onClick pass this.
     */
    companion object {
        fun finishActivity(activity: ProfileActivity, view: View) {
            activity.finish()
        }

        /**
         * Sets up a square crop limited to 1080 by 1080 and starts the picker; the chosen file
         * comes back through onActivityResult.
         */
        fun pickEditImage(activity: ProfileActivity, view: View) {
            // launch the image picker
            val builder = ImagePicker.with(activity)
            builder.crop = true
            builder.cropSquare = true
            builder.compress(1024)
            builder.maxWidth = 1080
            builder.maxHeight = 1080
            builder.start()
        }

        /**
         * Same picker settings as pickEditImage, reached by tapping the round photo view.
         */
        fun pickRealPicImage(activity: ProfileActivity, view: View) {
            val builder = ImagePicker.with(activity)
            builder.crop = true
            builder.cropSquare = true
            builder.compress(1024)
            builder.maxWidth = 1080
            builder.maxHeight = 1080
            builder.start()
        }

        /**
         * Same picker settings again, reached from the placeholder image that is visible when the
         * teacher has no image URL.
         */
        fun pickProfileImage(activity: ProfileActivity, view: View) {
            val builder = ImagePicker.with(activity)
            builder.crop = true
            builder.cropSquare = true
            builder.compress(1024)
            builder.maxWidth = 1080
            builder.maxHeight = 1080
            builder.start()
        }

        /**
         * Shows progressDialog, makes a random six-character name and requests a pre-signed URL
         * for that name with .png added; ProfileSignedUrlCallback receives the reply together with
         * the activity.
         */
        fun uploadSelectedImage(activity: ProfileActivity, view: View) {
            activity.progressDialog.show()
            val time = System.currentTimeMillis()
            val date = Date().toGMTString()
            val time1 = date.replace(" ", "").replace(":", "")

            // random 6 character alphanumeric file name
            val safeRandom = java.util.Random()
            // count is the number of slots still empty; slots are filled from the end of the array
            // toward index 0.
            var count = 6
            val nameChars = CharArray(6)
            while (true) {
                // i is the slot to fill next; a rejected character raises i back up, so count
                // stays unchanged and the loop draws again.
                var i = count - 1
                if (count == 0) {
                    break
                }
                // Draws codes 32 to 122 and keeps only letters and digits. Example: with count 6,
                // drawing 'k' stores it at nameChars[5] and count becomes 5; drawing '#' sets i to
                // 6, so count stays 6 and another draw follows.
                val c = (safeRandom.nextInt(91) + 32).toChar()
                if (Character.isLetter(c) || Character.isDigit(c)) {
                    if (c >= '\uDC00' && c <= '\uDFFF') {
                        if (i != 0) {
                            nameChars[i] = c
                            i--
                            // Random high surrogate in front of the low one
                            nameChars[i] = (safeRandom.nextInt(128) + 55296).toChar()
                        } else {
                            // No room for the pair, skip it
                            i++
                        }
                    } else if (c >= '\uD800' && c <= '\uDB7F') {
                        if (i != 0) {
                            // Random low surrogate behind the high one
                            nameChars[i] = (safeRandom.nextInt(128) + 56320).toChar()
                            i--
                            nameChars[i] = c
                        } else {
                            // No room for the pair, skip it
                            i++
                        }
                    } else if (c < '\uDB80' || c > '\uDBFF') {
                        nameChars[i] = c
                    } else {
                        // Skip private use high surrogates
                        i++
                    }
                } else {
                    i++
                }
                // A surrogate pair fills two slots and leaves i one lower, so count drops by two.
                count = i
            }
            // The loop ends only when count reaches 0, so all six slots have been set.
            val fileName = String(nameChars)
            try {
                val jsonObject = HashMap<String, String>()
                // The extension and filetype are fixed to png, whatever file was picked.
                jsonObject["fileName"] = fileName + ".png"
                jsonObject["filetype"] = "png"
                val call = activity.apiService.getPreSignedUrl(jsonObject)
                call.enqueue(ProfileSignedUrlCallback(activity))
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(activity.applicationContext, e.message.toString(), Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Opens a non-cancelable bio dialog, prefilled with the stored bio when there is one;
         * Submit sends the text and Cancel closes without sending.
         */
        fun showBioDialog(activity: ProfileActivity, view: View) {
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog_teacher_bio)

            val editBioInput = dialog.findViewById<EditText>(R.id.teacher_bio)
            val submitBtn = dialog.findViewById<Button>(R.id.submit_btn)
            val cancelBtn = dialog.findViewById<Button>(R.id.cancel_btn)
            // Every method in this class reads the same preferences file and clapingo_teacher key;
            // the teacher JSON is never written here.
            val prefs = activity.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            val teacherString = prefs.getString("clapingo_teacher", null)
            // Gson returns null for a null string: without a stored teacher (signed out) the login
            // screen opens instead.
            val teacher = Gson().fromJson(teacherString, Teacher::class.java)
            if (teacher == null) { activity.startActivity(Intent(activity.applicationContext, LoginActivity::class.java)); return }

            if (teacher.bio != null) {
                // Parses the same stored JSON again only to read the bio for the prefill.
                val teacherPref = activity.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
                val teacherEditor = teacherPref.edit()
                val teacherString = teacherPref.getString("clapingo_teacher", null)
                val teacher = Gson().fromJson(teacherString, Teacher::class.java)
                editBioInput.setText(teacher!!.bio)
            }

            submitBtn.setOnClickListener { submitBio(activity, editBioInput, dialog, it) }


            cancelBtn.setOnClickListener { cancelDialog(dialog, it) }

            dialog.show()
        }

        /**
         * Shows progressDialog and sends the text as description, together with the stored token
         * and teacher id. The dialog closes right away without waiting for the reply, and
         * ProfileUpdateCallback receives the result. Empty input is sent as an empty description.
         */
        fun submitBio(activity: ProfileActivity, editBioInput: EditText, dialog: Dialog, view: View) {
            val input = editBioInput.text.toString()
            activity.progressDialog.setCancelable(false)
            activity.progressDialog.setTitle("Updating...")
            activity.progressDialog.show()
            val hs = HashMap<String, String>()
            val prefs = activity.applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            val teacherString = prefs.getString("clapingo_teacher", null)
            val teacher = Gson().fromJson(teacherString, Teacher::class.java)
            val x_access_token = teacher.token
            hs["x-access-token"] = x_access_token
            val map = HashMap<String, String>()
            val teacherId = teacher.id
            map["teacherId"] = teacherId
            map["description"] = input

            activity.apiService.setupProfile(hs, map).enqueue(ProfileUpdateCallback(activity))

            dialog.dismiss()
        }

        /**
         * Uses cancel rather than dismiss, so any cancel listener on the dialog also runs.
         */
        fun cancelDialog(dialog: Dialog, view: View) = dialog.cancel()

        /**
         * Sends the given string under the image key, together with the teacher id and token;
         * ProfileImageUpdateCallback receives both the activity and the same string.
         */
        fun uploadImage(activity: ProfileActivity, image: String) {
            val TAG = "LoginFrag"
            try {
                val hs = HashMap<String, String>()

                val prefs = activity.applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
                val editor = prefs.edit()
                val teacherString = prefs.getString("clapingo_teacher", null)
                val gson = Gson()
                val teacher = gson.fromJson(teacherString, Teacher::class.java)
                val x_access_token = teacher.token
                hs["x-access-token"] = x_access_token

                val map = HashMap<String, String>()
                val teacherId = teacher.id
                map["teacherId"] = teacherId
                map["image"] = image
                activity.apiService.setupProfile(hs, map).enqueue(ProfileImageUpdateCallback(activity, image))
            } catch (e: Exception) {
                // Failures, including a missing stored teacher, close the finishing dialog and are
                // shown to the user.
                Log.e(TAG, "Exception : " + e.message)
                activity.finishingDialog.dismiss()
                Toast.makeText(activity.applicationContext, e.message.toString(), Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Text that is only whitespace gets a toast and the dialog stays open. Otherwise the
         * dialog closes, progressDialog shows and the query is posted.
         */
        fun sendQuery(activity: ProfileActivity, dialog: Dialog, view: View) {
            val review = activity.reviewEt.text.toString()
            if (review.trim().isBlank())
                Toast.makeText(activity.applicationContext, "Please fill it out to rate ", Toast.LENGTH_LONG).show()
            else {
                dialog.dismiss()
                activity.progressDialog.setMessage("Sending..")
                activity.progressDialog.show()
                val TAG = "LoginFrag"
                try {
                    val hs = HashMap<String, String>()

                    val prefs = activity.applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
                    val editor = prefs.edit()
                    val teacherString = prefs.getString("clapingo_teacher", null)
                    val gson = Gson()
                    val teacher = gson.fromJson(teacherString, Teacher::class.java)
                    val x_access_token = teacher.token
                    hs["x-access-token"] = x_access_token

                    val map = HashMap<String, String>()
                    val teacherId = teacher.id
                    // The teacher id is sent under userID here, not under teacherId as in the
                    // profile calls.
                    map["userID"] = teacherId
                    // Reads the field again, so the untrimmed text is what gets sent.
                    map["userquery"] = activity.reviewEt.text.toString()
                    activity.apiService.insertQuery(hs, map).enqueue(ProfileQueryCallback(activity))
                } catch (e: Exception) {
                    Log.e(TAG, "Exception : " + e.message)
                    // No callback was enqueued when this branch runs, so the busy dialog is closed
                    // here.
                    activity.progressDialog.dismiss()
                    Toast.makeText(activity.applicationContext, e.message.toString(), Toast.LENGTH_LONG).show()
                }
            }


        }

        fun dismissDialog(dialog: Dialog, view: View) {
            dialog.dismiss()
        }
    }

    /**
     * Branches on resultCode only; requestCode is not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result that is not RESULT_OK or RESULT_ERROR is reported as a cancellation.
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                val fileUri = data?.data
                // Shows the picked image and the tick button, whose listener calls
                // uploadSelectedImage.
                findViewById<CircleImageView>(R.id.realPicIv).visibility = View.VISIBLE
                findViewById<CircleImageView>(R.id.realPicIv).setImageURI(fileUri)
                findViewById<ImageView>(R.id.tickBtn).visibility = View.VISIBLE
                val filePath = data?.getStringExtra("extra.file_path")
                // Needs the picker's file-path extra; if it is missing, the !! throws.
                selectedImageFile = filePath?.let { File(it) }!!
                data?.getStringExtra("extra.file_path")!!
            }
            // image picker error result
            ImagePicker.RESULT_ERROR -> {
                // Shows the picker's error message, or a fallback text when none was sent.
                Toast.makeText(this, data?.getStringExtra("extra.error") ?: "Unknown Error!", Toast.LENGTH_SHORT).show()
            }
            else -> {
                Toast.makeText(this, "Task Cancelled", Toast.LENGTH_SHORT).show()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Handles the menu rows that onCreate registered with this listener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                val intent = Intent(applicationContext, ProfileActivity::class.java)
                startActivity(intent)
            }
            // The three session rows open the same screen and differ only in the id extra: 1, 2 or
            // 3.
            R.id.usLin -> {
                val intent = Intent(applicationContext, SessionActivity::class.java)
                intent.putExtra("id", 1)
                startActivity(intent)
            }
            R.id.psLin -> {
                val intent = Intent(applicationContext, SessionActivity::class.java)
                intent.putExtra("id", 2)
                startActivity(intent)
            }
            R.id.pendingRequestLin -> {
                val intent = Intent(applicationContext, SessionActivity::class.java)
                intent.putExtra("id", 3)
                startActivity(intent)
            }
            // Builds the query dialog and stores its input in reviewEt before the send button can
            // be pressed; sendQuery relies on that.
            R.id.srQLin -> {
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog_query)

                this.reviewEt = dialog.findViewById<EditText>(R.id.input_review)

                val sendBtn = dialog.findViewById<Button>(R.id.blockBtn)
                val cancelBtn = dialog.findViewById<Button>(R.id.cancelBtn)

                sendBtn.setOnClickListener { sendQuery(this, dialog, it) }

                cancelBtn.setOnClickListener { dismissDialog(dialog, it) }

                dialog.show()
            }
            // commit writes synchronously, so the cleared preferences, including the login flag,
            // are saved before this screen finishes and the login screen opens.
            R.id.logoutLin -> {
                val prefs = applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", MODE_PRIVATE)
                prefs.edit().clear().commit()
                finish()
                val intent = Intent(applicationContext, LoginActivity::class.java)
                startActivity(intent)

            }
            R.id.changePassLin -> {
                val intent = Intent(applicationContext, ChangePassword::class.java)
                intent.putExtra("id", 1)
                startActivity(intent)
            }
            // The stored workingHours flag chooses between the slot screen and the slot editor,
            // which gets id 1.
            R.id.timeSlotLin -> {
                val prefs = applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", MODE_PRIVATE)
                val editor = prefs.edit()
                val teacherString = prefs.getString("clapingo_teacher", null)
                val teacher = Gson().fromJson(teacherString, Teacher::class.java)
                // Signed out, no teacher is stored: the login screen opens instead.
                if (teacher == null) { startActivity(Intent(applicationContext, LoginActivity::class.java)); return }
                val is_working_hours_present = teacher.workingHours
                if (is_working_hours_present) {
                    val intent = Intent(applicationContext, SlotActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent = Intent(applicationContext, EditSlotActivity::class.java)
                    intent.putExtra("id", 1)
                    startActivity(intent)
                }

            }
        }
    }

    /**
     * The service and dialogs are created before any listener is wired, because the handlers use
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        apiService = ApiClient.buildRetrofit().create(TeacherApi::class.java)
        progressDialog = ProgressDialog(this)
        progressDialog.setCancelable(false)
        progressDialog.setMessage("Loading..")

        uploadProgressDialog = ProgressDialog(this)
        uploadProgressDialog.setMessage("Uploading your image")
        uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        uploadProgressDialog.setCancelable(false)

        finishingDialog = ProgressDialog(this)
        finishingDialog.setMessage("Finishing up..")
        finishingDialog.setCancelable(true)
        findViewById<TextView>(R.id.nav_title).text = "Your Profile"
        findViewById<ImageView>(R.id.backBtn).setOnClickListener { finishActivity(this, it) }
        findViewById<TextView>(R.id.editTv).setOnClickListener { pickEditImage(this, it) }
        findViewById<CircleImageView>(R.id.realPicIv).setOnClickListener { pickRealPicImage(this, it) }
        findViewById<ImageView>(R.id.profileImageIv).setOnClickListener { pickProfileImage(this, it) }
        findViewById<ImageView>(R.id.tickBtn).setOnClickListener { uploadSelectedImage(this, it) }
        findViewById<TextView>(R.id.editBioBtn).setOnClickListener { showBioDialog(this, it) }
        // Counts come from the launching intent: earnings as an int defaulting to 0, and the two
        // class counts as text defaulting to "0".
        val earnings = getIntent().getIntExtra("earnings", 0).toString()
        findViewById<TextView>(R.id.earningsTv).text = earnings
        val upcomingClasses = getIntent().getCharSequenceExtra("upcomingClasses") ?: "0"
        findViewById<TextView>(R.id.upcomingTv).text = upcomingClasses
        val classesTaken = getIntent().getCharSequenceExtra("classesTaken") ?: "0"
        findViewById<TextView>(R.id.classesTakenTv).text = classesTaken
        findViewById<LinearLayout>(R.id.usLin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.psLin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.pendingRequestLin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.timeSlotLin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.srQLin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.logoutLin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.changePassLin).setOnClickListener(this)
        val teacherPrefs = applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", MODE_PRIVATE)
        val editor = teacherPrefs.edit()
        // Profile details and the logout row are set only when this login flag is true; otherwise
        // the layout's defaults stay.
        val is_logged_in = teacherPrefs.getBoolean("bookingapp-is_use_logged_in", false)

        if (is_logged_in) {
            findViewById<LinearLayout>(R.id.logoutLin).visibility = View.VISIBLE
            val teacherPref = getSharedPreferences("deathnote-bookingapp-userapp", MODE_PRIVATE)
            val teacherEditor = teacherPref.edit()
            val teacherString = teacherPref.getString("clapingo_teacher", null)
            val teacher = Gson().fromJson(teacherString, Teacher::class.java)
            // A missing name or phone number shows placeholder text instead.
            findViewById<TextView>(R.id.nameTv).text = teacher.name ?: "Your Name"
            findViewById<TextView>(R.id.phoneTv).text = teacher.phoneNumber ?: "Your Phone No"
            // With an image URL, the round view loads it through Glide and the placeholder image
            // is hidden; without one, the reverse.
            if (teacher.imageUrl != null) {
                findViewById<CircleImageView>(R.id.realPicIv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.profileImageIv).visibility = View.GONE
                Glide.with(this)
                    .load(teacher.imageUrl)
                    .placeholder(R.drawable.circle)
                    .into(findViewById<CircleImageView>(R.id.realPicIv))
            } else {
                findViewById<CircleImageView>(R.id.realPicIv).visibility = View.GONE
                findViewById<ImageView>(R.id.profileImageIv).visibility = View.VISIBLE

            }
            // The label of the time-slot row follows the same flag that onClick uses to choose the
            // slot screen.
            val is_working_hours_present = teacher.workingHours
            if (is_working_hours_present) {
                findViewById<TextView>(R.id.timeSlotTv).text = "Your Working Hours"
            } else {
                findViewById<TextView>(R.id.timeSlotTv).text = "Provide Your Time Slot"
            }
        }

    }

    /**
     * Called through UploadProgress.ProgressListener; ProgressDialog's default maximum is 100.
     */
    override fun onProgress(progress: Int) {
        uploadProgressDialog.progress = progress
    }
}
