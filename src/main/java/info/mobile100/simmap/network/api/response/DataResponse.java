/*
 * Generic envelope holding an integer status and a payload of type T under the key data, as Gson
 * reads them.
 */
package info.mobile100.simmap.network.api.response;

import com.google.gson.annotations.SerializedName;

public class DataResponse<T> {

    @SerializedName("status")
    int status;

    @SerializedName("data")
    T data;

    public T getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }
}
