/*
 * Holds the signed-in teacher. OtpVerificationCallback saves one with Gson under the preference
 * key clapingo_teacher, and BlockedLearnerActivity reads it back to get the token. The setters let
 * the app change the name, image URL, working-hours flag and login flag.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * A teacher as the backend sends it and as the app stores it, as JSON, in its preferences.
 */
public class Teacher {
    @SerializedName("_id")
    private String id;
    private String name;
    private String phoneNumber;
    /**
     * BlockedLearnerActivity sends this as the first argument of its blocked-learner calls.
     */
    private String token;
    private String imageUrl;
    private String bio;
    private boolean workingHours;
    private boolean timeSynced;
    /**
     * Gson names the key after the field, so both the JSON and the stored copy use "isLoggedIn".
     */
    private boolean isLoggedIn;
    private boolean isDemo;

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhoneNumber() { return phoneNumber; }
    public String getToken() { return token; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getBio() { return bio; }
    public boolean getWorkingHours() { return workingHours; }
    public void setWorkingHours(boolean workingHours) { this.workingHours = workingHours; }
    public boolean getTimeSynced() { return timeSynced; }
    public boolean isLoggedIn() { return isLoggedIn; }
    public void setLoggedIn(boolean loggedIn) { isLoggedIn = loggedIn; }
    public boolean isDemo() { return isDemo; }
}
