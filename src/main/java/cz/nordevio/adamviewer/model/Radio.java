/*
 * Carries a radio stream address and info text read from JSON, plus playback and mobile-network
 * flags that callers set at runtime. parse returns null for a null object and otherwise fills both
 * strings.
 */
package cz.nordevio.adamviewer.model;

import org.json.JSONObject;

public class Radio {
    public static final String TYPE = "radio";
    private static final String STREAM_KEY = "stream";
    private static final String INFO_KEY = "info";

    private String stream;
    private String info;
    private boolean radioPlaying;


    /**
     * Starts false and changes only through its setter; parse leaves both flags false.
     */
    private boolean mobileDataChangedToMobileNetwork = false;

    public static Radio parse(JSONObject obj) {
        Radio radio = null;

        if (obj != null) {

            radio = new Radio();
            // optString gives an empty string for a missing key, so parse never stores null in
            // info or stream.
            String info = obj.optString(INFO_KEY);
            radio.setInfo(info);

            String stream = obj.optString(STREAM_KEY);
            radio.setStream(stream);
        }

        return radio;
    }

    public String getStream() {
        return stream;
    }

    public String getInfo() {
        return info;
    }

    public boolean isRadioPlaying() {
        return radioPlaying;
    }

    public boolean isMobileDataChangedToMobileNetwork() {
        return mobileDataChangedToMobileNetwork;
    }

    public void setMobileDataChangedToMobileNetwork(boolean mobileDataChangedToMobileNetwork) {
        this.mobileDataChangedToMobileNetwork = mobileDataChangedToMobileNetwork;
    }

    public void setRadioPlaying(boolean radioPlaying) {
        this.radioPlaying = radioPlaying;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }
}
