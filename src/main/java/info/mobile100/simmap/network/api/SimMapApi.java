/*
 * Declares the HTTP endpoints the app calls through Retrofit: user configuration, OTP request and
 * verification, sign-up, location update, address and cellphone lookups, user status, token
 * refresh and online payment. Each method returns an unexecuted Call whose body is wrapped in
 * DataResponse. NetworkCallHandler.enqueue accepts exactly this Call shape and unwraps the data
 * and status. Relative paths resolve against the base URL the Retrofit instance is built with.
 */
package info.mobile100.simmap.network.api;

import info.mobile100.simmap.network.api.request.LocationRequest;
import info.mobile100.simmap.network.api.request.LoginRequest;
import info.mobile100.simmap.network.api.request.OtpVerifyRequest;
import info.mobile100.simmap.network.api.response.AddressDetail;
import info.mobile100.simmap.network.api.response.AppConfigResponse;
import info.mobile100.simmap.network.api.response.DataResponse;
import info.mobile100.simmap.network.api.response.ErrorResponse;
import info.mobile100.simmap.network.api.response.MessageResponse;
import info.mobile100.simmap.network.api.response.NoticeResponse;
import info.mobile100.simmap.network.api.response.RedirectResponse;
import info.mobile100.simmap.network.api.response.RefreshTokenResponse;
import info.mobile100.simmap.network.api.response.SearchStatusResponse;
import info.mobile100.simmap.network.api.response.TokenResponse;
import info.mobile100.simmap.network.api.response.UserProfile;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Android Client Network API Service
 */

public interface SimMapApi {
  @GET("user/config")
  Call<DataResponse<AppConfigResponse>> fetchUserConfig();

  /**
   * Posts the OTP verify body and expects a RefreshTokenResponse inside the envelope.
   */
  @POST("user/verify")
  Call<DataResponse<RefreshTokenResponse>> verifyUser(@Body OtpVerifyRequest request);

  @POST("user//signup")
  Call<DataResponse<MessageResponse>> signUpUser(@Body LoginRequest request);

  @PATCH("user/location")
  Call<DataResponse<ErrorResponse>> updateLocation(@Body LocationRequest request);

  /**
   * Retrofit URL-encodes the cellphone string by default before placing it in the path.
   */
  @GET("user/cellphone/{cellphone}/otp")
  Call<DataResponse<NoticeResponse>> fetchOtp(@Path("cellphone") String cellphone);

  /**
   * Both lookups send the device id under the device-id header.
   */
  @GET("location/{cellphone}")
  Call<DataResponse<AddressDetail>> fetchLocation(@Header("device-id") String deviceId,
      @Path("cellphone") String cellphone);

  /**
   * This POST sends no body. The four search fields travel as query parameters, and Retrofit
   * leaves out any parameter whose value is null.
   */
  @POST("location/cellphone")
  Call<DataResponse<UserProfile>> submitCellphoneLocation(@Header("device-id") String deviceId,
      @Query("firstname") String firstname, @Query("lastname") String lastname,
      @Query("city") String city, @Query("address") String address);

  @GET("user")
  Call<DataResponse<SearchStatusResponse>> fetchUser();

  /**
   * The refresh token is sent in the refresh-token header, not in a body.
   */
  @GET("user/token")
  Call<DataResponse<TokenResponse>> refreshToken(@Header("refresh-token") String refreshToken);

  @GET("payment/onlinepayment")
  Call<DataResponse<RedirectResponse>> fetchOnlinePayment();
}
