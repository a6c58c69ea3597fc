/*
 * Handles the reply to saving a teacher's working-hour slots from EditSlotActivity. The submit
 * button and progress bar are reset first, and then the JSON body's statusCode decides the
 * outcome. A statusCode of 201 closes the edit screen, opens SlotActivity, marks the teacher
 * cached in shared preferences as having working hours and shows a success toast. Any other
 * status, a non-2xx response or a transport failure only shows a toast with the server or
 * exception message.
 */
package app.slot.callback

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import app.model.ErrorResponse
import app.model.Teacher
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.slot.EditSlotActivity
import com.app.clapingoteacher.ui.slot.SlotActivity
import com.google.gson.Gson
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditSlotCallback(val activity: EditSlotActivity):Callback<ResponseBody> {
    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // Runs before the outcome checks, so every response path re-enables the submit button, as
        // onFailure does.
        activity.findViewById<Button>(R.id.submitBtn).visibility = View.VISIBLE
        activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        if (response.isSuccessful) {
            val responseJson = JSONObject(response.body()!!.string())
            // Success is judged by the statusCode field inside the body, not by the HTTP code, so
            // a 200 reply carrying statusCode 201 is treated as saved.
            val statusCode = responseJson.getInt("statusCode")
            if (statusCode == 201) {
                // finish only schedules this screen to close, so the intent, the preference update
                // and the toast below still run on this instance.
                activity.finish()
                val intent = Intent(activity.applicationContext, SlotActivity::class.java)
                activity.startActivity(intent)
                val pref = activity.applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
                val editor = pref.edit()
                // Reads the stored teacher JSON, flips workingHours, and writes it back under the
                // same key.
                val localModel = Gson().fromJson(pref.getString("clapingo_teacher", null), Teacher::class.java)
                // the stored teacher now has timings set
                localModel.workingHours = true
                val gson = Gson()
                val json = gson.toJson(localModel)
                editor.putString("clapingo_teacher", json)
                editor.putBoolean("bookingapp-is_use_logged_in", true)
                // commit writes to storage before returning, and both keys go in the same edit, so
                // they are saved together.
                editor.commit()
                Toast.makeText(activity.applicationContext, "Timing Added Successfully", Toast.LENGTH_LONG).show()
            } else {
                // Any statusCode other than 201 in a 2xx reply shows the body's message field.
                Toast.makeText(activity.applicationContext, responseJson.getString("message"), Toast.LENGTH_LONG).show()
            }
        }else{
            val errorModel = ErrorResponse.from(response)
            Toast.makeText(activity.applicationContext, errorModel.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        activity.findViewById<Button>(R.id.submitBtn).visibility = View.VISIBLE
        activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        Toast.makeText(activity.applicationContext, t.message.toString(), Toast.LENGTH_LONG).show()
        Log.e("LoginFrag", "Failed : ${t.message}")
    }
}
