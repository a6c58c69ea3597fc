package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A learner; Serializable so a screen can hand it to the next one in an intent.
 */
public class Learner implements Serializable {
    @SerializedName("_id")
    private String id;
    private String name;
    private String city;
    private String profession;
    private String level;
    private String feedback;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getCity() { return city; }
    public String getProfession() { return profession; }
    public String getLevel() { return level; }
    public String getFeedback() { return feedback; }
}
