package info.mobile100.simmap.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import info.mobile100.simmap.device.PreferenceStore;

/**
 * When the app or Play services update that the splash screen enqueued has downloaded, opens the
 * installer for it.
 */
public class DownloadReceiver extends BroadcastReceiver {

    PreferenceStore preferenceStore;

    public DownloadReceiver(PreferenceStore preferenceStore) {
        this.preferenceStore = preferenceStore;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcasts are ignored.
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) return;
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        // -1 is also what PreferenceStore.getLong answers for a key never stored.
        if (downloadId == -1L) return;
        // Only downloads recorded under these two keys open the installer. Downloads started
        // elsewhere are ignored.
        if (downloadId != preferenceStore.getLong("APP_UPDATE_REF_ID_KEY")
                && downloadId != preferenceStore.getLong("PLAY_UPDATE_REF_ID_KEY")) return;

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // null when the download did not succeed
        Uri apkUri = downloadManager.getUriForDownloadedFile(downloadId);
        if (apkUri == null) return;
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK because a receiver's context has no activity task. The read grant lets the
        // installer open the downloaded file.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
