/*
 * Holds a server error message that Gson fills; there is no accessor.
 */
package info.mobile100.simmap.network.api.response;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("message")
    String message;
}
