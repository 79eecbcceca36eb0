/*
 * Holds one search result: display strings, an id for resolving a download URL, size, bitrate,
 * duration and a playing flag for the list row. formatDuration and parseDuration convert between
 * whole seconds and "m:ss" text.
 */
package com.telbevel.mp3.music.downloader;

public class Track {

    private String title = "";
    private String artist = "";
    private String url = "";
    private String sizeText = "";
    private String durationText = "";
    private boolean playing = false;
    /**
     * Used only when sizeText is empty; TrackAdapter then converts it to megabytes.
     */
    private float sizeBytes = 0;
    private int durationSeconds = 0;
    private int bitrate = 0;
    private long id = 0;

    /**
     * 187 seconds gives "3:07". Minutes are not split into hours, so 3725 gives "62:05".
     */
    public static String formatDuration(int dur) {
        return String.format("%d:%02d", dur / 60, dur % 60);
    }

    /**
     * "3:07" gives 3 * 60 + 7 = 187. A part that is not a number leaves the result at 0.
     */
    public static int parseDuration(String dur) {
        int result = 0;
        try {
            int minutes = Integer.valueOf(dur.split(":")[0]) * 60;
            result = Integer.valueOf(dur.split(":")[1]) + minutes;
        } catch (NumberFormatException ignored) {}
        return result;
    }

    public void setArtist(String a) {
        artist = a;
        // Null, empty, or the text "null" (what a JSON null becomes through toString) all become a
        // placeholder.
        if (artist == null || artist.equals("") || artist.equals("null"))
            artist = "Unknown Artist";
    }

    public String getArtist() {
        return artist;
    }

    public void setTitle(String s) {
        title = s;
        if (title == null || title.equals("") || title.equals("null"))
            title = "Unknown Title";
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String u) {
        url = u;
    }

    public String getUrl() {
        return url;
    }

    public void setSizeText(String sz) {
        sizeText = sz;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setDurationText(String dur) {
        durationText = dur;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setPlaying(boolean state) {
        playing = state;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setSizeBytes(float sz) {
        sizeBytes = sz;
    }

    public float getSizeBytes() {
        return sizeBytes;
    }

    public void setDurationSeconds(int dur) {
        durationSeconds = dur;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public void setId(long i) {
        id = i;
    }

    public long getId() {
        return id;
    }

    public void setBitrate(int b) {
        bitrate = b;
    }

    public int getBitrate() {
        return bitrate;
    }

    @Override
    public Object clone() {
        Object object = null;
        try {
            object = super.clone();
        } catch (Exception ignored) {}
        return object;
    }

    /**
     * Converts seconds to milliseconds for seeking, so 240 gives 240000.
     */
    public int getDurationMillis() {
        return durationSeconds * 1000;
    }

}
