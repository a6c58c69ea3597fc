package app.model;

/**
 * A library video: its title and the URL of the video file.
 */
public class Video {
    private String title;
    private String url;

    public String getTitle() { return title; }
    public String getUrl() { return url; }
}
