package app.teacher.core.callback

import android.util.Log
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Reply to updateSpeakerJoiningTime. The join goes ahead without it, so the reply is only logged.
 */
class SpeakerJoiningTimeCallback : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful)
            Log.i("JoiningTime", response.body()!!.string())
        else
            Log.e("JoiningTime", response.errorBody()!!.string())
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Log.e("JoiningTime", "Failed : " + t.message)
    }
}
