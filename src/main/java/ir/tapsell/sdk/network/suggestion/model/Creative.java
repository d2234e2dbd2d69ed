package ir.tapsell.sdk.network.suggestion.model;

import java.io.Serializable;

/**
 * Base of the creatives a suggestion carries (BannerCreative, VideoCreative).
 */
public abstract class Creative implements Serializable {
}
