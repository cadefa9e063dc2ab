/*
 * Downloads a level archive, unpacks it into app storage and reports each stage to JavaScript. A
 * loadLevelBundle action validates the level id, builds the archive URL and loads it in the
 * WebView. The WebView's download listener, installed by init(), checks the storage permission,
 * enqueues the file with DownloadManager and keeps its id in downloadID. A broadcast receiver,
 * registered anew for each load, waits for that id to complete, then unzips into
 * files/resources/levels/<levelId>, deletes the archive and sends levelBundleLoaded or
 * levelBundleError. When permission is missing, the flow resumes only when a write_granted action
 * arrives, while write_revoked ends it.
 */
package ee.Belderex.SpotlightRoomEscape.services.download;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import ee.Belderex.SpotlightRoomEscape.IJSBridge;
import ee.Belderex.SpotlightRoomEscape.R;
import ee.Belderex.SpotlightRoomEscape.services.AbstractService;
import ee.Belderex.SpotlightRoomEscape.utils.DecompressFast;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelDownload extends AbstractService {

    private WebView webView;
    private BroadcastReceiver downloadReceiver;
    private DownloadManager downloadManager;
    /**
     * Id of the download in progress, or -1 when there is none; both the receiver and getProgress
     * rely on this sentinel.
     */
    private long downloadID = -1;
    /**
     * Full archive URL: the base URL received from JavaScript with fileName appended.
     */
    private String url;
    /**
     * Archive name, levelId plus ".zip"; it serves as the download destination and as the file
     * deleted before and after each load.
     */
    private String fileName;
    private String levelId;

    public LevelDownload(Activity context, IJSBridge bridge) {
        super(context, bridge);
    }

    /**
     * Must run before any loadLevelBundle, since load() uses webView and downloadLevel uses
     * downloadManager.
     */
    protected void init() {
        super.init();
        this.webView = this.activity.findViewById(R.id.webView);

        this.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Before Android 6.0 the storage permission is granted at install, so only newer
                // versions check at runtime. On refusal nothing is queued, and the system dialog
                // is requested with request code 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        System.out.println("Permission is granted");
                        downloadLevel(url, userAgent, contentDisposition, mimetype);

                    } else {

                        System.out.println("Permission is revoked");
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                    }

                } else {

                    System.out.println("Permission is granted");
                    downloadLevel(url, userAgent, contentDisposition, mimetype);

                }

            }
        });

    }

    /**
     * Rebuilds the archive path from fileName the same way downloadLevel stored it. On any unzip
     * error the receiver is removed and the archive stays in place; on success the archive is
     * deleted before levelBundleLoaded is sent.
     */
    private void unzipLevel() {

        File zipFile = this.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/" + this.fileName);

        try {
            String zipPath = zipFile.getAbsolutePath();
            // Uses the canonical internal files path, so levelId "forest" unpacks into
            // .../files/resources/levels/forest.
            String path = this.activity.getFilesDir().getCanonicalPath() + "/resources/levels/" + this.levelId;
            new DecompressFast(zipPath, path).unzip();
        } catch (Exception e) {
            e.printStackTrace();
            this.toJS("levelBundleError");
            this.destroyReceiver();
            return;
        }

        this.deleteFile(this.fileName);
        this.toJS("levelBundleLoaded");

    }

    public void handleAction(String action, JSONObject data) {
        super.handleAction(action, data);

        if (action.equals("levelBundleHasPermissions")) {

            // Devices below Android 6.0 report true, since no runtime check applies there.
            Boolean hasPermissions = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hasPermissions = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }

            try {
                JSONObject event = new JSONObject();
                event.put("action", "levelBundlePermissions");
                event.put("hasPermissions", hasPermissions);
                this.jsBridge.toJS(event);
            } catch (JSONException err) {
                err.printStackTrace();
            }

        } else if (action.equals("getLevelBundleProgress")) {

            this.getProgress();

        } else if (action.equals("loadLevelBundle")) {

            try {
                // Both checks keep the id from escaping its folders: "../x" resolves outside
                // levelsDir and is rejected with levelBundleError before any field changes. The
                // downloads check is skipped when getExternalFilesDir returns null.
                String requestedId = data.getString("levelId");
                File levelsDir = new File(this.activity.getFilesDir(), "resources/levels");
                File downloadsDir = this.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (!isInside(levelsDir, requestedId)
                        || (downloadsDir != null && !isInside(downloadsDir, requestedId + ".zip"))) {
                    this.toJS("levelBundleError");
                    return;
                }
                this.levelId = requestedId;
                this.fileName = this.levelId + ".zip";
                // The base URL must end where the file name begins: a base ending in "/levels/"
                // with levelId 7 yields a URL ending in "/levels/7.zip".
                this.url = data.getString("url") + this.fileName;
                this.load();
            } catch (JSONException error) {
                error.printStackTrace();
            }

        } else if (action.equals("write_granted")) {

            // Retries with the fields stored by the last loadLevelBundle; the download listener
            // checks the permission again.
            this.load();

        } else if (action.equals("write_revoked")) {

            this.toJS("levelBundleErrorPermissions");
            this.destroyReceiver();

        }
    }

    /**
     * Replacing the receiver first keeps only one registered at a time, and deleting the old
     * archive clears the destination name before the new download.
     */
    private void load() {
        this.destroyReceiver();
        this.createReceiver();
        this.deleteFile(this.fileName);
        // The WebView hands the file to the DownloadListener set up in init()
        this.webView.loadUrl(this.url);
    }

    /**
     * The null check lets this run more than once, as happens when unzipLevel fails and the
     * receiver then calls it again.
     */
    private void destroyReceiver() {
        if (this.downloadReceiver != null) {
            this.activity.unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }
    }

    private void createReceiver() {
        this.downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("onReceive");

                // Broadcasts for other downloads, or without an id (defaulting to 0), do not match
                // downloadID and are ignored.
                long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                if (referenceId != downloadID) {
                    return;
                }

                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(referenceId);

                    Cursor cursor = downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        if (cursor.getCount() > 0) {
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                System.out.println("STATUS_SUCCESSFUL");
                                // downloadID is reset before unzipping, so later progress queries
                                // report 0 instead of querying a finished download.
                                downloadID = -1;
                                unzipLevel();
                                destroyReceiver();
                            } else if (status == DownloadManager.STATUS_FAILED) {
                                System.out.println("STATUS_FAILED");
                                downloadID = -1;
                                toJS("levelBundleError");
                                destroyReceiver();
                            }
                        }
                        cursor.close();
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // Registered against the activity; destroyReceiver is the only place that unregisters it.
        this.activity.registerReceiver(this.downloadReceiver, intentFilter);
    }

    /**
     * Reports percent done as a whole number in a levelBundleProgress event. With no active
     * download, an unknown total of -1 or any query error, the value is 0. For example, 2,500,000
     * of 10,000,000 bytes gives 25.0, sent as 25.
     */
    private void getProgress() {

        double progress = 0;

        if (this.downloadID != -1) {

            Cursor cursor = null;
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(this.downloadID);
                cursor = this.downloadManager.query(query);
                cursor.moveToFirst();
                int columnIndexTotalBytes = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int columnIndexDownloadedBytes = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                long totalBytes = cursor.getLong(columnIndexTotalBytes);
                long downloadedBytes = cursor.getLong(columnIndexDownloadedBytes);
                if (totalBytes != -1) {
                    progress = (downloadedBytes * 100.0) / totalBytes;
                }
                cursor.close();
            } catch (Exception ignore) {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        try {
            JSONObject event = new JSONObject();
            event.put("action", "levelBundleProgress");
            event.put("value", Math.round(progress));
            this.jsBridge.toJS(event);
        } catch (JSONException error) {
            error.printStackTrace();
        }

    }

    private void toJS(String action) {

        try {
            JSONObject event = new JSONObject();
            event.put("action", action);
            this.jsBridge.toJS(event);
        } catch (JSONException error) {
            error.printStackTrace();
        }

    }

    /**
     * Called from the WebView download listener, and only url is used. The file is saved under
     * fileName in the app's external Downloads directory, so loadLevelBundle must have set
     * fileName first. enqueue returns the id that the receiver and getProgress match against.
     */
    public void downloadLevel(String url, String userAgent, String contentDisposition, String mimetype) {

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverMetered(true);
        request.setAllowedOverRoaming(true);
        // The system notification is shown while downloading and stays after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(this.activity, Environment.DIRECTORY_DOWNLOADS, fileName);

        this.downloadID = this.downloadManager.enqueue(request);

    }

    /**
     * True only when child resolves strictly below base. getCanonicalPath resolves ".." and
     * symlinks, and the appended separator rejects both base itself (child ".") and a sibling
     * sharing its prefix, such as "../levels2/x" beside "levels". Any IOException counts as
     * outside.
     */
    private boolean isInside(File base, String child) {
        try {
            String basePath = base.getCanonicalPath();
            String childPath = new File(base, child).getCanonicalPath();
            return childPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The path is relative to the app's external Downloads directory. Returns false when that
     * storage is unavailable or the file could not be deleted.
     */
    private boolean deleteFile(String path) {
        File file = this.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/" + path);

        if (file != null) {
            return file.delete();
        }

        return false;
    }

}
