package ir.tapsell.sdk;

import java.io.Serializable;

/**
 * An ad served for a zone.
 */
public class TapsellAd implements Serializable {

    /**
     * Both fields are Strings, which keeps the ad serializable.
     */
    private final String id;
    private final String zoneId;

    public TapsellAd(String id, String zoneId) {
        this.id = id;
        this.zoneId = zoneId;
    }

    public String getId() {
        return id;
    }

    public String getZoneId() {
        return zoneId;
    }
}
