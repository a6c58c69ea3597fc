/*
 * Carries every reply field the backend may send, though each reply fills only some of them. A
 * field the reply leaves out keeps its Java default: null for objects and lists, 0 for statusCode
 * and earnings. The fields have getters only, so their values come from the JSON parse.
 */
package app.model;

import java.util.ArrayList;

/**
 * The JSON reply of the backend's endpoints; each endpoint fills the fields it has.
 */
public class ApiResponse {
    /**
     * statusCode is a body field, separate from the HTTP status. OtpVerificationCallback treats a
     * 2xx reply whose statusCode is not 200 as rejected.
     */
    private int statusCode;
    private String message;
    private Teacher teacher;
    private Learner learner;
    /**
     * BlockedLearnerActivity reads this list from the getBlockedLearners reply.
     */
    private ArrayList<Learner> learners;
    private ArrayList<Session> sessions;
    private ArrayList<DaySchedule> teacherSchedule;
    private ArrayList<Video> libraries;
    private double earnings;
    private String classesTaken;
    private String zoomToken;
    private String zoomKey;
    private String zoomSecret;
    private String zoomSdkType;

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public Teacher getTeacher() { return teacher; }
    public Learner getLearner() { return learner; }
    public ArrayList<Learner> getLearners() { return learners; }
    public ArrayList<Session> getSessions() { return sessions; }
    public ArrayList<DaySchedule> getTeacherSchedule() { return teacherSchedule; }
    public ArrayList<Video> libraries() { return libraries; }
    public double getEarnings() { return earnings; }
    public String getClassesTaken() { return classesTaken; }
    public String getZoomToken() { return zoomToken; }
    public String getZoomKey() { return zoomKey; }
    public String getZoomSecret() { return zoomSecret; }
    public String getZoomSdkType() { return zoomSdkType; }
}
