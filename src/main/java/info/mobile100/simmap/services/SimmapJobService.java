package info.mobile100.simmap.services;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import info.mobile100.simmap.SimMapApplication;
import info.mobile100.simmap.network.api.SimMapApi;
import info.mobile100.simmap.network.api.client.NetworkCallHandler;
import info.mobile100.simmap.network.api.request.LocationRequest;
import info.mobile100.simmap.network.api.response.ErrorResponse;
import info.mobile100.simmap.network.callback.ApiCallback;
import info.mobile100.simmap.network.model.GeoLocation;
import info.mobile100.simmap.network.task.CellLocationTask;

import java.util.HashMap;

import javax.inject.Inject;

/**
 * The location job MainActivity schedules with the current cell's LAC and CID: looks the cell up
 * and sends its position as "latitude,longitude" to user/location.
 */
public class SimmapJobService extends JobService {

    @Inject
    SimMapApi api;
    @Inject
    NetworkCallHandler requestHandler;

    /**
     * Injected here, since the system creates the service.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        ((SimMapApplication) getApplication()).getMainComponent().inject(this);
        Bundle extras = params.getExtras();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // MCC is the first three digits of the network operator, MNC the rest.
        String operator = telephonyManager == null ? null : telephonyManager.getNetworkOperator();
        // false reports no work pending. The operator needs at least MCC plus one MNC digit.
        if (extras == null || operator == null || operator.length() < 4) return false;

        HashMap<String, Integer> cellId = new HashMap<>();
        // Example: operator "12345" gives MCC 123 and MNC 45. A non-digit operator throws
        // NumberFormatException here.
        cellId.put("MCC", Integer.parseInt(operator.substring(0, 3)));
        cellId.put("MNC", Integer.parseInt(operator.substring(3)));
        // getInt answers 0 for a key the job was not scheduled with.
        cellId.put("LAC", extras.getInt("LAC"));
        cellId.put("CID", extras.getInt("CID"));

        // The lookup and upload run asynchronously, so the job stays open until jobFinished is
        // called.
        new CellLocationTask(this, new CellLocationTask.Listener() {
            @Override
            public void onLocation(GeoLocation location) {
                LocationRequest request = new LocationRequest();
                // Example: 1.5 and 2.25 are sent as "1.5,2.25".
                request.setLocation(location.getLatitude() + "," + location.getLongitude());
                requestHandler.enqueue(api.updateLocation(request), new ApiCallback<ErrorResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ErrorResponse responseData, int status) {
                        // false in every path: a finished or failed job is not rescheduled.
                        jobFinished(params, false);
                    }

                    @Override
                    public void onError(int statusCode, String... errorMessage) {
                        jobFinished(params, false);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                jobFinished(params, false);
            }
        }).execute(cellId);
        // true tells the dispatcher work continues until jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false: a stopped job is not retried.
        return false;
    }
}
