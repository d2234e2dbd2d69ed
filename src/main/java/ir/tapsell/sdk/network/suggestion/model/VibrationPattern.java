package ir.tapsell.sdk.network.suggestion.model;

import java.io.Serializable;

/**
 * Gson-mapped part of a VideoCreative; nothing in the SDK reads its fields yet.
 */
public class VibrationPattern implements Serializable {
}
