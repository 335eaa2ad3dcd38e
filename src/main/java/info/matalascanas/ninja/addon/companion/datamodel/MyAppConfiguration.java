/*
 * Parses the catalogue JSON once, at construction, into fields that never change afterwards. The
 * "contents" array is required, and each of its entries becomes a MyContent in array order. The ad
 * and subscription keys are optional.
 */
package info.matalascanas.ninja.addon.companion.datamodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue that ships with the app: its contents, the native ad unit and the subscription
 * settings.
 */
public class MyAppConfiguration {
    private final List<MyContent> contents = new ArrayList<>();
    private final String nativeAdUnitId;
    private final boolean subscriptionEnabled;
    private final String subscriptionProductId;
    private final String freeTrialButtonText;

    /**
     * A missing or malformed "contents" array, or any bad item, throws JSONException, and no
     * configuration is built.
     */
    public MyAppConfiguration(JSONObject json) throws JSONException {
        JSONArray items = json.getJSONArray("contents");
        for (int i = 0; i < items.length(); i++) {
            contents.add(new MyContent(items.getJSONObject(i)));
        }
        // Missing optional keys don't throw: text settings become an empty string and
        // subscriptionEnabled becomes false.
        this.nativeAdUnitId = json.optString("nativeAdUnitId");
        this.subscriptionEnabled = json.optBoolean("subscriptionEnabled");
        this.subscriptionProductId = json.optString("subscriptionProductId");
        this.freeTrialButtonText = json.optString("freeTrialButtonText");
    }

    public List<MyContent> getContents() {
        // Returns the backing list itself, so adding or removing items changes the catalogue that
        // every screen and the list adapter see.
        return contents;
    }

    public String getNativeAdUnitId() {
        return nativeAdUnitId;
    }

    public boolean isSubscriptionEnabled() {
        return subscriptionEnabled;
    }

    public String getSubscriptionProductId() {
        return subscriptionProductId;
    }

    public String getFreeTrialButtonText() {
        return freeTrialButtonText;
    }
}
