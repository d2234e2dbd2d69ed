package ir.tapsell.sdk.network.queue;

/**
 * A request kept in RequestQueue until it is sent: its address and, for a POST, its JSON body.
 */
public class QueuedRequest {

    /**
     * Gson uses these names both ways; renaming them stops earlier JSON mapping back.
     */
    @com.google.gson.annotations.SerializedName("url")
    private String url;

    @com.google.gson.annotations.SerializedName("body")
    private String body;

    /**
     * @param body JSON sent with POST; null sends a GET.
     */
    public QueuedRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }
}
