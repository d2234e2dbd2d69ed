/*
 * Search status from the server: a search try count, a cellphone and a payment flag; only the
 * payment flag has a getter.
 */
package info.mobile100.simmap.network.api.response;

import com.google.gson.annotations.SerializedName;

public class SearchStatusResponse {

    @SerializedName("search_try_count")
    int searchTryCount;

    @SerializedName("cellphone")
    String cellphone;

    @SerializedName("has_valid_payment")
    boolean hasValidPayment;

    public boolean isHasValidPayment() {
        return hasValidPayment;
    }
}
