package info.mobile100.simmap.network.callback;

/**
 * Base api callback. Subclasses implement {@link #onStart()}, {@link #onSuccess(Object, int)}
 * and {@link #onError(int, String...)}.
 *
 * @param <T> Type of callback data.
 */
public abstract class ApiCallback<T> {

    public ApiCallback() {

    }

    /**
     * This is called when api call starts.
     */
    public abstract void onStart();

    /**
     * On success callback
     * @param responseData response data
     */
    public abstract void onSuccess(T responseData, int status);

    /**
     * On Error callback.
     * @param statusCode error code
     * @param errorMessage error message.
     */
    public abstract void onError(int statusCode,String ... errorMessage);
}
