/*
 * Holds one session as parsed from a reply. SessionAdapter reads learner, type, sessionDate and
 * both times to draw a card, and the fields have getters only.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * One session: dates as "yyyy-MM-dd...", times as "HH:mm" (UTC when isUtcTime).
 */
public class Session {
    /**
     * The JSON key "_id" fills id.
     */
    @SerializedName("_id")
    private String id;
    /**
     * SessionAdapter shows only its first 10 characters, the yyyy-MM-dd part.
     */
    private String sessionDate;
    private String startTime;
    private String endTime;
    /**
     * Gson names the key after the field, so the JSON key is "isUtcTime". Kotlin reads isUtcTime()
     * as session.isUtcTime, and SessionAdapter converts both times to the device zone only when it
     * is true.
     */
    private boolean isUtcTime;
    private String meetingNo;
    private String meetingPassword;
    private Teacher teacher;
    private Learner learner;
    private int sessionCount;
    private String type;
    private boolean sessionAttended;
    private String recording;
    private String link;
    private String webUrl;

    public String getId() { return id; }
    public String getSessionDate() { return sessionDate; }
    public String getStartTime() { return startTime; }
    public String getEndTime() { return endTime; }
    public boolean isUtcTime() { return isUtcTime; }
    public String getMeetingNo() { return meetingNo; }
    public String getMeetingPassword() { return meetingPassword; }
    public Teacher getTeacher() { return teacher; }
    public Learner getLearner() { return learner; }
    public int getSessionCount() { return sessionCount; }
    public String getType() { return type; }
    public boolean getSessionAttended() { return sessionAttended; }
    public String getRecording() { return recording; }
    public String getLink() { return link; }
    public String getWebUrl() { return webUrl; }
}
