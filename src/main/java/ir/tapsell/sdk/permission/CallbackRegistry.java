/*
 * Keeps one process-wide map from a permission request code to the callbacks waiting on that
 * request. Callers register under a code and use hasCallbacks to see whether a request is already
 * pending. Later, exactly one of notifyGranted, notifyDenied or notifyNoPermissions calls every
 * listed callback in order and then drops the code, so a later request with the same code starts
 * fresh. The single instance is created lazily behind a one-permit semaphore.
 */
package ir.tapsell.sdk.permission;

import ir.tapsell.sdk.logging.ErrorReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class CallbackRegistry {

    private static CallbackRegistry instance;
    private final Map<Integer, List<PermissionCallback>> callbacks;
    /**
     * One permit guards lazy creation in getInstance; the outer null check lets calls after
     * creation skip the semaphore.
     */
    private static final Semaphore lock = new Semaphore(1);

    public static CallbackRegistry getInstance() {
        if (instance == null) {
            try {
                lock.acquire();
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }
            if (instance == null) {
                instance = new CallbackRegistry();
            }
            lock.release();
        }
        return instance;
    }

    public CallbackRegistry() {
        // Entries stay until their request is answered, whichever Integer object the code comes in.
        callbacks = Collections.synchronizedMap(new HashMap<Integer, List<PermissionCallback>>());
    }

    /**
     * Appends to the existing list for the code, or starts a new synchronized list; for an
     * existing code the put writes the same list back. Duplicate callbacks are kept, and each copy
     * is called.
     */
    public void register(Integer requestCode, PermissionCallback callback) {
        List<PermissionCallback> callbackList;
        if (callbacks.containsKey(requestCode)) {
            callbackList = callbacks.get(requestCode);
        } else {
            callbackList = Collections.synchronizedList(new ArrayList<PermissionCallback>());
        }
        callbackList.add(callback);
        callbacks.put(requestCode, callbackList);
    }

    /**
     * True only when the code maps to a non-empty list; PermissionRequester uses this to decide
     * whether a dialog for the code is already pending.
     */
    public boolean hasCallbacks(Integer requestCode) {
        return callbacks != null && callbacks.containsKey(requestCode) &&
                callbacks.get(requestCode) != null && callbacks.get(requestCode).size() > 0;
    }

    public void notifyGranted(Integer requestCode) {
        if (callbacks.containsKey(requestCode) && callbacks.get(requestCode) != null) {
            for (int i = 0; i < callbacks.get(requestCode).size(); i++) {
                callbacks.get(requestCode).get(i).onPermissionsGranted();
            }
        }
        // Removal runs even when nothing was registered, so the code is free again after any
        // notify call.
        callbacks.remove(requestCode);
    }

    public void notifyDenied(Integer requestCode) {
        if (callbacks.containsKey(requestCode) && callbacks.get(requestCode) != null) {
            for (int i = 0; i < callbacks.get(requestCode).size(); i++) {
                callbacks.get(requestCode).get(i).onPermissionsDenied();
            }
        }
        callbacks.remove(requestCode);
    }

    public void notifyNoPermissions(Integer requestCode) {
        if (callbacks.containsKey(requestCode) && callbacks.get(requestCode) != null) {
            for (int i = 0; i < callbacks.get(requestCode).size(); i++) {
                callbacks.get(requestCode).get(i).onNoPermissions();
            }
        }
        callbacks.remove(requestCode);
    }
}
