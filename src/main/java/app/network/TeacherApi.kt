/*
 * Declares the teacher app's HTTP endpoints for Retrofit, which generates the implementation at
 * runtime. Each method only builds a Call, and nothing is sent until the caller runs execute or
 * enqueue. Most authenticated calls take a header map that the caller builds for each request.
 * Call<ApiResponse> replies are converted into that model by the Retrofit instance's converter,
 * while Call<ResponseBody> leaves the raw bytes for the caller, as LoginResponseCallback does with
 * JSONObject.
 */
package app.network

import app.model.ApiResponse
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Url

interface TeacherApi {
    /**
     * Like verifyOtp, getPreSignedUrl, forgotPassword and askForOtpOrPassword, this call takes no
     * header parameter, and the string map becomes the request body through the configured
     * converter.
     */
    @POST("api/teacher/signInTeacher")
    fun signInTeacher(
        @Body data: HashMap<String, String>
    ): Call<ApiResponse>

    @PUT("api/teacher/profilesetup")
    fun setupProfile(
        @HeaderMap query: HashMap<String, String>,
        @Body data: HashMap<String, String>
    ): Call<ApiResponse>

    @PUT("api/teacher/verifyOtp")
    fun verifyOtp(
        @Body request: HashMap<String, String>
    ): Call<ApiResponse>

    /**
     * Takes a prebuilt RequestBody rather than a flat String map, so the caller picks the content
     * type and can send nested JSON; the reply is returned unparsed.
     */
    @POST("api/schedule/setTeacherTimingNew")
    fun setTeacherTiming(
        @HeaderMap query: HashMap<String, String>,
        @Body requestBody: RequestBody
    ): Call<ResponseBody>


    /**
     * Reads data through POST, so the lookup fields travel in the body map instead of query
     * parameters.
     */
    @POST("api/schedule/getTeacherTimingnew")
    fun getTeacherTiming(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: HashMap<String, String>
    ): Call<ApiResponse>

    @PUT("api/schedule/updateteacheravalabletimenew")
    fun updateTeacherAvailableTime(
        @HeaderMap query: HashMap<String, String>,
        @Body requestBody: RequestBody
    ): Call<ResponseBody>


    @POST("api/session/teacherpastsessionnew")
    fun getPastSessions(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): Call<ApiResponse>

    @POST("api/session/teacherupcomingsessionnew")
    fun getUpcomingSessions(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): Call<ApiResponse>

    @POST("api/session/teacherPendingRequests")
    fun getPendingRequests(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: HashMap<String, String>
    ): Call<ApiResponse>

    @PUT("api/session/acceptorreject")
    fun acceptOrRejectSession(
        @HeaderMap headers: HashMap<String, String>,
        @Body response: HashMap<String, String>
    ): Call<ResponseBody>

    /**
     * Sends the token as one named x-access-token header instead of a map, as blockLearner and
     * unBlockLearner do; those two carry the learner id in the body map.
     */
    @GET("api/teacher/getBlockedLearners")
    fun getBlockedLearners(
        @Header("x-access-token") token: String
    ): Call<ApiResponse>

    @PUT("api/teacher/blockLearner")
    fun blockLearner(
        @Header("x-access-token") token: String,
        @Body learnerId: HashMap<String, String>
    ): Call<ApiResponse>

    @PUT("api/teacher/unBlockLearner")
    fun unBlockLearner(
        @Header("x-access-token") token: String,
        @Body learnerId: HashMap<String, String>
    ): Call<ApiResponse>

    @POST("api/learner/findLearner")
    fun findLearner(
        @HeaderMap headers: HashMap<String, String>?,
        @Body data: HashMap<String, String>
    ): Call<ApiResponse>

    @POST("api/query/insert")
    fun insertQuery(
        @HeaderMap query: HashMap<String, String>,
        @Body data: HashMap<String, String>
    ): Call<ResponseBody>

    /**
     * The full URL in the annotation replaces the base URL for this call only; Retrofit
     * substitutes meetingId into the path and URL-encodes it.
     */
    @GET("https://api.zoom.us/v2/meetings/{meetingId}/recordings")
    fun getRecordings(
        @HeaderMap headers: HashMap<String, String>,
        @Path("meetingId") meetingId: String
    ): Call<ResponseBody>

    @PUT("api/session/teacherFeedback")
    fun sendTeacherFeedback(
        @HeaderMap headers: HashMap<String, String>,
        @Body feedbackReq: HashMap<String, String>
    ): Call<ResponseBody>

    @POST("api/session/isSessionAttended")
    fun isSessionAttended(
        @HeaderMap headers: HashMap<String, String>,
        @Body sessionAttendedReq: HashMap<String, String>
    ): Call<ResponseBody>

    @POST("api/images/getPreSignedURL")
    fun getPreSignedUrl(
        @Body reqBody: HashMap<String, String>
    ): Call<ResponseBody>

    @POST("api/teacher/forgotpassword")
    fun forgotPassword(
        @Body reqBody: HashMap<String, String>
    ): Call<ResponseBody>

    @PUT("api/teacher/updatePassword")
    fun updatePassword(
        @HeaderMap headers: HashMap<String, String>,
        @Body joinReq: HashMap<String, String>
    ): Call<ResponseBody>

    @POST("api/teacher/findteacherNoteByCount")
    fun findTeacherNoteByCount(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): Call<ResponseBody>

    @POST("api/session/updateSpeakerJoiningTime")
    fun updateSpeakerJoiningTime(
        @HeaderMap headers: HashMap<String, String>,
        @Body joinReq: HashMap<String, String>
    ): Call<ResponseBody>

    @POST("api/schedule/isTeacherSync")
    fun isTeacherSync(
        @HeaderMap headers: HashMap<String, String>,
        @Body joinReq: HashMap<String, String>
    ): Call<ResponseBody>

    @PUT("api/teacher/changeteacherpassword")
    fun changeTeacherPassword(
        @HeaderMap headers: HashMap<String, String>,
        @Body data: HashMap<String, String>
    ): Call<ResponseBody>

    @PUT
    fun uploadToUrl(
        @Url url: String,
        @Body body: RequestBody
    ): Call<ResponseBody>

    @POST("api/teacher/askTeacherForOtpOrPassword")
    fun askForOtpOrPassword(
        @Body body: HashMap<String, String>
    ): Call<ResponseBody>
}
