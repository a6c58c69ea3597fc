package app.model;

/**
 * One working-hours range of a day ("Monday"...), or startTime "N/A" for a day off.
 */
public class DaySchedule {
    private String day;
    private String startTime;
    private String endTime;

    public String getDay() { return day; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
}
