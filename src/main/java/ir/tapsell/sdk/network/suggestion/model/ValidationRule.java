/*
 * Gson fills the three fields from the JSON keys type, packageName and versionCode. Each field is
 * boxed, so a key missing from the JSON leaves null rather than 0.
 */
package ir.tapsell.sdk.network.suggestion.model;

import java.io.Serializable;

/**
 * Gson-mapped rule checked by Suggestion.isValid against the installed packages.
 */
public class ValidationRule implements Serializable {

    @com.google.gson.annotations.SerializedName("type")
    private Integer type;

    @com.google.gson.annotations.SerializedName("packageName")
    private String packageName;

    @com.google.gson.annotations.SerializedName("versionCode")
    private Integer versionCode;

    public Integer getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public Integer getVersionCode() {
        return versionCode;
    }
}
