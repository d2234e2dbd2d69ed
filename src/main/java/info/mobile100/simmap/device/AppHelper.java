/*
 * Gathers device helpers around one context: reading a device identifier, showing a custom toast
 * from any thread, queueing files with DownloadManager, hex hashing of strings and sharing the
 * installed APK. The constructor wraps the given context with Calligraphy, takes the
 * PreferenceStore from the application's main component and registers a DownloadReceiver for
 * download-complete broadcasts, so each new AppHelper adds its own receiver. Inflation, telephony
 * and toasts then go through the wrapped context, while the receiver and DownloadManager use the
 * context as passed in. The hashing methods are static and need no instance.
 */
package info.mobile100.simmap.device;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import info.mobile100.simmap.R;
import info.mobile100.simmap.SimMapApplication;
import info.mobile100.simmap.receivers.DownloadReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AppHelper {

    Context context;
    TelephonyManager telephonyManager;
    PreferenceStore preferenceStore;
    DownloadManager downloadManager;
    LayoutInflater layoutInflater;

    public AppHelper(Context context) {
        this.context = CalligraphyContextWrapper.wrap(context);
        // The application context must be a SimMapApplication, otherwise this cast throws
        // ClassCastException.
        preferenceStore = ((SimMapApplication) context.getApplicationContext()).getMainComponent().preferenceStore();
        context.registerReceiver(new DownloadReceiver(preferenceStore), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        layoutInflater = (LayoutInflater) this.context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Any status other than SUCCESS, such as a missing, disabled or outdated Play services
     * install, gives false.
     */
    public boolean isGooglePlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Reads the IMEI with getImei on API 26 (O) and later or getDeviceId before that; a null
     * TelephonyManager or a SecurityException leaves the value null, so the ANDROID_ID fallback
     * below runs.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getDeviceImei() {
        String imei = null;
        if (telephonyManager != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = telephonyManager.getImei();
                } else {
                    imei = telephonyManager.getDeviceId();
                }
            } catch (SecurityException e) {
                // Android 10 and later keep the IMEI from ordinary apps.
            }
        }

        // An empty or unreadable IMEI is treated the same as null, so the fallback also covers
        // devices that report "" or refuse it.
        if (imei == null || imei.length() == 0) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return imei;
    }


    /**
     * The view is inflated and filled on the calling thread, and only the showing step is moved to
     * the main thread.
     */
    public void showToast(String message) {

        final View view = layoutInflater.inflate(R.layout.layout_toast_custom, null);
        TextView tvToastText = (TextView) view.findViewById(R.id.custom_toast_text);
        tvToastText.setText(message);
        // A thread without a Looper gets null from myLooper, which also differs from the main
        // looper and so takes the posting path.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    displayToast(view);
                }
            });
        } else displayToast(view);
    }

    private void displayToast(View view) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 125);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }


    /**
     * Downloads into the public Downloads directory when no download root is found, and returns
     * the DownloadManager id of the enqueued download.
     */
    public long enqueueDownload(String downloadUrl, String title, String description) {
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Wi-Fi and mobile data are both allowed, but the next call forbids the download while
        // roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(title);
        request.setDescription(description);
        request.setVisibleInDownloadsUi(true);
        String[] allPaths = new String[]{
                "content://downloads/public_downloads",
                "content://downloads/my_downloads",
                "content://downloads/all_downloads"
        };
        String rootPath = null;
        // The first candidate that exists as a directory is taken and the loop stops; an exception
        // from any probe is swallowed and the next candidate is tried.
        for (String path : allPaths) {
            try {
                File filePath = new File(path);
                if (filePath.exists() && filePath.isDirectory()) {
                    rootPath = path;
                    break;
                }
            } catch (Exception e) {
            }
        }
        // Without a match the destination is the standard public Downloads folder.
        if (rootPath == null || rootPath.isEmpty()) rootPath = Environment.DIRECTORY_DOWNLOADS;
        // The name is everything after the last '/', so ".../files/map.zip" gives "map.zip"; a
        // query string stays in the name, and text with no '/' is used whole because lastIndexOf
        // returns -1.
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
        request.setDestinationInExternalPublicDir(rootPath, "/" + fileName);
        // The returned id is the one DownloadManager reports as EXTRA_DOWNLOAD_ID in its
        // ACTION_DOWNLOAD_COMPLETE broadcast.
        return downloadManager.enqueue(request);
    }


    /**
     * Hashes the text encoded in the platform default charset and returns 64 lowercase hex
     * characters through bytesToHex.
     */
    public static String sha256(String base) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(base.getBytes());

        byte[] hash = digest.digest();
        return bytesToHex(hash);
    }

    /**
     * Masks each byte to 0..255 and pads single digits, so 0x0A gives "0a" and -1 gives "ff"; the
     * result has two lowercase characters per byte.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xff & bytes[i]);
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Returns 32 lowercase hex characters of the MD5 of the UTF-8 bytes, or null if MD5 or UTF-8
     * is unavailable.
     */
    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // & binds tighter than |, so each step is (0xFF & b) | 0x100: byte 0x0A becomes 0x10A,
            // hex "10a", and substring(1, 3) keeps the padded "0a".
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i] | 0x100).substring(1, 3));
            return hexString.toString();

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return null;
        }
    }


    /**
     * Copies the installed APK to ExtractedApk/simmap.apk under the external cache and offers it
     * through a chooser; failing to create the folder or file returns quietly, and other
     * exceptions are only printed. Paths come from the stored context, while the FileProvider URI
     * and the chooser use the context passed in.
     */
    public void shareApp(final Context context, String subject) {
//Get the app's source directory.
        String sourceDir = this.context.getApplicationInfo().sourceDir;
//creates a new intent and set the action to ACTION_SEND (the scope of this intent is just to send the app)
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
//Set a generic type for the shared content.
        intent.setType("*/*");
        InputStream inStream;
        OutputStream outStream;
        File filename;
//The installed APK file
        File originalApk = new File(sourceDir);
        try {
//Make new directories.
            File fileDir = new File(this.context.getExternalCacheDir() + "/ExtractedApk");
            if (!fileDir.isDirectory()) {
                if (!fileDir.mkdirs()) {
                    return;
                }
            }
            filename = new File(fileDir.getPath() + "/simmap.apk");
            if (!filename.exists()) {
                if (!filename.createNewFile()) {
                    return;
                }
            }
            inStream = new FileInputStream(originalApk);
            // FileOutputStream truncates an existing copy, so the file from an earlier share is
            // overwritten rather than appended to.
            outStream = new FileOutputStream(filename);
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, read);
            }
            inStream.close();
            outStream.close();
            //After copying the file, attach it to the intent
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", filename));
            // The read grant lets the receiving app open the content URI; the authority must match
            // a FileProvider declared as the package name plus ".fileprovider".
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_TEXT, subject);
//Initiates the Intent through a chooser.
            context.startActivity(Intent.createChooser(intent, "Share app via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
