/*
 * Runs Retrofit calls asynchronously and turns their outcomes into ApiCallback events. enqueue
 * signals onStart first. On a successful HTTP response it passes the envelope's data and status to
 * onSuccess. On failure it maps the exception type to a numeric error code, plus a toast through
 * the injected AppHelper or an EventBus post. The constructor fills the fields from the
 * application's main component, so the given Context must belong to a SimMapApplication.
 */
package info.mobile100.simmap.network.api.client;

import android.content.Context;
import android.util.MalformedJsonException;

import info.mobile100.simmap.R;
import info.mobile100.simmap.SimMapApplication;
import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.network.api.SimMapApi;
import info.mobile100.simmap.network.api.response.DataResponse;
import info.mobile100.simmap.network.callback.ApiCallback;
import info.mobile100.simmap.network.base.EmptyModel;
import info.mobile100.simmap.network.exceptions.ApiErrorException;
import info.mobile100.simmap.network.exceptions.NoConnectivityException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.inject.Inject;
import javax.net.ssl.SSLException;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class to handle all calls on the API
 */

public class NetworkCallHandler {
  /**
   * Shows every user-facing error toast raised in onFailure.
   */
  @Inject AppHelper errorPresenter;
  @Inject PreferenceStore preferences;
  @Inject SimMapApi api;
  Context context;

  public NetworkCallHandler(Context context) {
    ((SimMapApplication) context.getApplicationContext()).getMainComponent().inject(this);
    this.context = context;
  }

  public <T> void enqueue(final Call<DataResponse<T>> call,
      final ApiCallback<T> callback) {
    // onStart fires on the caller's thread, before the request is queued.
    callback.onStart();
    call.enqueue(new Callback<DataResponse<T>>() {
      @Override
      public void onResponse(Call<DataResponse<T>> call, Response<DataResponse<T>> response) {
        if (response.isSuccessful()) {
          if (response.body() != null) {
            // Only 2xx responses reach this branch. A body that deserialized to null, such as the
            // empty body of a 204, is reported as error -204 instead of as a success.
            callback.onSuccess(response.body().getData(), response.body().getStatus());
          } else {
            callback.onError(-204, "Null Server Response Body");
          }
        }
      }

      @Override public void onFailure(Call<DataResponse<T>> call, Throwable t) {
        // Failure types are tested in order and the first match wins. SSL errors, timeouts and
        // refused connections give the server-connect toast and -300. Unknown hosts and
        // NoConnectivityException give the internet toast and -301.
        if (t instanceof SSLException) {
          errorPresenter.showToast(context.getString(R.string.server_connect_error));
          callback.onError(-300);
        } else if (t instanceof SocketTimeoutException) {
          errorPresenter.showToast(context.getString(R.string.server_connect_error));
          callback.onError(-300);
        } else if (t instanceof UnknownHostException) {
          errorPresenter.showToast(context.getString(R.string.internet_access_error));
          callback.onError(-301);
        } else if (t instanceof ConnectException) {
          errorPresenter.showToast(context.getString(R.string.server_connect_error));
          callback.onError(-300);
        } else if (t instanceof ApiErrorException) {
          // Status 204 also posts an EmptyModel on the default EventBus, 429 and 400 each show
          // their own toast, and other codes show none. In every case the callback then gets the
          // status code and message; for example, a 429 shows the retry toast and then calls
          // onError(429, message).
          ApiErrorException apiError = (ApiErrorException) t;
          if(apiError.getStatusCode() == 204){
            EventBus.getDefault().post(new EmptyModel());
          }else if(apiError.getStatusCode() == 429){
            errorPresenter.showToast(context.getString(R.string.too_many_retry_error));
          }else if(apiError.getStatusCode() == 400){
            errorPresenter.showToast(context.getString(R.string.required_data_error));
          }
          callback.onError(apiError.getStatusCode(), t.getMessage());
        } else if (t instanceof MalformedJsonException) {
          errorPresenter.showToast(context.getString(R.string.server_connect_error));
          // Malformed JSON shows the server-connect toast and reports -1 with the exception
          // message.
          callback.onError(-1, t.getMessage());
        } else if (t instanceof NoConnectivityException) {
          errorPresenter.showToast(context.getString(R.string.internet_access_error));
          callback.onError(-301);
        } else {
          // Any other Throwable reports -1 first, then toasts the unknown-error text with the raw
          // message appended.
          callback.onError(-1, t.getMessage());
          errorPresenter.showToast(context.getString(R.string.unknown_server_error) + t.getMessage());
        }
      }
    });
  }

  public <T> void executeCall(Call<DataResponse<T>> call, final ApiCallback<T> callback) {
    // A Retrofit Call can be executed only once, so sending a clone lets the same Call object be
    // passed in again and again while the argument itself stays unexecuted.
    enqueue(call.clone(), callback);
  }
}
