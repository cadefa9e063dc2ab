/*
 * Tests the level bundle flow by playing each outside party by hand: handOff for the WebView's
 * download listener, answer for the permission dialog and complete for the download service. The
 * service first loads the zip's URL into the WebView and takes the hand-off. It asks for write
 * access if missing, then queues a DownloadManager request into the public Download folder. On the
 * completion broadcast it unzips into the app's resources/levels/<levelId> folder and deletes the
 * zip. eventsOf collects each step's page events.
 */
package ee.Belderex.SpotlightRoomEscape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

public class LevelDownloadTest extends AppTest {
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String LOAD = "{\"action\":\"loadLevelBundle\",\"levelId\":\"room1\",\"url\":\"https://levels.example/\"}";

    @Before
    public void startApp() {
        start();
    }

    @Test
    public void reportsWhetherItMayWrite() throws Exception {
        List<JSONObject> events = send("{\"action\":\"levelBundleHasPermissions\"}");
        assertEquals(List.of("levelBundlePermissions"), actions(events));
        // Nothing is granted yet, so the answer is false.
        assertFalse(events.get(0).getBoolean("hasPermissions"));

        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        assertTrue(send("{\"action\":\"levelBundleHasPermissions\"}").get(0).getBoolean("hasPermissions"));

        shadowOf(activity.getApplication()).denyPermissions(WRITE);
        int sdk = Build.VERSION.SDK_INT;
        // Below API 23 write access is granted at install, so the service reports true despite the
        // denial. SDK_INT is static and is put back in finally for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            assertTrue(send("{\"action\":\"levelBundleHasPermissions\"}").get(0).getBoolean("hasPermissions"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void downloadAsksForPermissionThenUnzipsTheLevel() throws Exception {
        send(LOAD);
        // The URL is url + levelId + ".zip", so room1 gives room1.zip under the given url.
        assertEquals("https://levels.example/room1.zip", shadowOf(webView()).getLastLoadedUrl());
        handOff();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Without the grant, the hand-off asks for write access with request code 1 instead of
        // downloading.
        assertEquals(1, asked.requestCode);
        assertArrayEquals(WRITE, asked.requestedPermissions);
        assertEquals(List.of("levelBundleErrorPermissions"), actions(answer(PackageManager.PERMISSION_DENIED)));

        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        // A grant sends no event. The next hand-off queues the download, which is request 0 since
        // nothing was queued before.
        assertEquals(List.of(), answer(PackageManager.PERMISSION_GRANTED));
        handOff();
        ShadowDownloadManager.ShadowRequest request = request(0);
        // The zip is saved as room1.zip under the public Download folder.
        assertTrue(request.getDestination().getPath().endsWith("/Download/room1.zip"));

        File zip = new File(request.getDestination().getPath());
        // Writing a zip where the download would land plays the finished transfer.
        writeZip(zip);
        assertEquals(List.of("levelBundleLoaded"), actions(complete(0, DownloadManager.STATUS_SUCCESSFUL)));
        File level = new File(activity.getFilesDir(), "resources/levels/room1");
        assertEquals("{\"rooms\":3}", Files.readString(new File(level, "level.json").toPath()));
        assertEquals("door", Files.readString(new File(level, "images/door.txt").toPath()));
        assertFalse(zip.exists());
    }

    @Test
    public void failedDownloadIsReportedAndARetryLoads() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        send(LOAD);
        handOff();
        assertEquals(List.of("levelBundleError"), actions(complete(0, DownloadManager.STATUS_FAILED)));

        // A retry after a failure needs no new permission answer and queues request 1.
        send(LOAD);
        handOff();
        writeZip(new File(request(1).getDestination().getPath()));
        assertEquals(List.of("levelBundleLoaded"), actions(complete(1, DownloadManager.STATUS_SUCCESSFUL)));
    }

    @Test
    public void brokenZipIsAnError() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        send(LOAD);
        handOff();
        Files.writeString(new File(request(0).getDestination().getPath()).toPath(), "not a zip");
        // Bytes that are not a zip make the unzip fail, which is reported as levelBundleError.
        assertEquals(List.of("levelBundleError"), actions(complete(0, DownloadManager.STATUS_SUCCESSFUL)));
    }

    @Test
    public void levelOutsideTheLevelsFolderIsRefused() {
        String page = shadowOf(webView()).getLastLoadedUrl();
        // A levelId that climbs out with .. is refused before any URL is loaded, so the WebView
        // stays on the page.
        assertEquals(List.of("levelBundleError"),
                actions(send("{\"action\":\"loadLevelBundle\",\"levelId\":\"../x\",\"url\":\"https://levels.example/\"}")));
        assertEquals(page, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void progressIsThePercentageOfTheRunningDownload() throws Exception {
        // With no download running, the progress event carries 0.
        assertEquals(0, send("{\"action\":\"getLevelBundleProgress\"}").get(0).getInt("value"));

        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        send(LOAD);
        handOff();
        request(0).setTotalSize(200);
        request(0).setBytesSoFar(50);
        List<JSONObject> events = send("{\"action\":\"getLevelBundleProgress\"}");
        assertEquals(List.of("levelBundleProgress"), actions(events));
        // 50 of 200 bytes gives 50 * 100 / 200 = 25 percent.
        assertEquals(25, events.get(0).getInt("value"));
    }

    /** The WebView hands the loaded url to the download listener. */
    private void handOff() {
        // Passes the loaded url with a filler user agent, an empty disposition and zero length.
        shadowOf(webView()).getDownloadListener().onDownloadStart(
                shadowOf(webView()).getLastLoadedUrl(), "test", "", "application/zip", 0);
    }

    private List<JSONObject> answer(int grantResult) {
        // Answers as the permission dialog would, with the request code the service asked with.
        return eventsOf(() -> activity.onRequestPermissionsResult(1, WRITE, new int[]{grantResult}));
    }

    private ShadowDownloadManager.ShadowRequest request(long id) {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(shadowOf(manager).getRequest(id));
    }

    /** Plays the download service: the download ends with the status and says so. */
    private List<JSONObject> complete(long id, int status) {
        request(id).setStatus(status);
        // The completion broadcast names the download id. It is delivered while eventsOf idles the
        // main looper.
        return eventsOf(() -> activity.sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)));
    }

    private static void writeZip(File zip) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // No folder entry for images is written, so extraction must create parent folders
            // itself.
            out.putNextEntry(new ZipEntry("level.json"));
            out.write("{\"rooms\":3}".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("images/door.txt"));
            out.write("door".getBytes(StandardCharsets.UTF_8));
        }
    }
}
