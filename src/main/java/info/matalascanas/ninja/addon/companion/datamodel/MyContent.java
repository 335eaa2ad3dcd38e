/*
 * Reads one catalogue entry from JSON into read-only fields. URLs are kept exactly as stored, and
 * callers such as the list adapter decrypt them when they use them.
 */
package info.matalascanas.ninja.addon.companion.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the catalogue. Its image and download URLs are stored encrypted; for ROBLOX content
 * the download URL holds the place id, and for VIDEOCALL content the video URL.
 */
public class MyContent {
    private final String title;
    private final String description;
    private final MyContentFormat format;
    private final boolean premium;
    private final String imageUrl;
    private final String downloadUrl;

    /**
     * title, format, imageUrl and downloadUrl are required and throw JSONException when absent;
     * description defaults to an empty string and premium to false.
     */
    public MyContent(JSONObject json) throws JSONException {
        this.title = json.getString("title");
        this.description = json.optString("description");
        // valueOf is case-sensitive, so "mcpack" or any name outside MyContentFormat throws
        // IllegalArgumentException rather than JSONException, and MainActivity's catch doesn't
        // catch it.
        this.format = MyContentFormat.valueOf(json.getString("format"));
        this.premium = json.optBoolean("premium");
        this.imageUrl = json.getString("imageUrl");
        this.downloadUrl = json.getString("downloadUrl");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public MyContentFormat getFormat() {
        return format;
    }

    public boolean isPremium() {
        return premium;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
