/*
 * Robolectric tests of cloud backup: the Google Drive export and import through the sign-in and
 * file picker activities, the Dropbox login flow, the two Dropbox tasks against a fake HTTP
 * server, and the dialogs MainActivity shows for a Dropbox listing. Server records the last POST
 * and answers with a fixed status, header and body, and Calls records each task callback in the
 * order it arrives. The task tests call get() to wait for the background work, then idle() so the
 * callback posted to the main looper runs.
 */
package com.galdelin.polizei.bicyclePass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.drive.OpenFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest extends AppTest {

    /**
     * Dropbox file metadata as JSON, used as the upload's response body and the download's result
     * header, naming b.fpass of 3 bytes.
     */
    private static final String METADATA = "{\"name\":\"b.fpass\",\"id\":\"id:a4ayc_80_OEAAAAAAAAAXw\","
            + "\"client_modified\":\"2020-01-02T10:00:00Z\",\"server_modified\":\"2020-01-02T10:00:00Z\","
            + "\"rev\":\"a1c10ce0dd78\",\"size\":3,\"path_lower\":\"/b.fpass\",\"path_display\":\"/b.fpass\"}";
    /**
     * Error body that, sent with status 401, the Dropbox SDK turns into an
     * InvalidAccessTokenException, as the error halves of the task tests assert.
     */
    private static final String AUTH_ERROR = "{\"error_summary\":\"invalid_access_token/\","
            + "\"error\":{\".tag\":\"invalid_access_token\"}}";

    /** Export to the Drive, then import the file the picker hands back. */
    @Test
    public void driveExportThenImport() throws Exception {
        MainActivity main = launch().get();
        File photo = new File(imageDir, "bicycle_1_1.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        File db = new File(dataDir, "databases/polizei_bicyclepass.sql");
        // Database bytes before the export; the import must bring back exactly these.
        byte[] exported = Files.readAllBytes(db.toPath());

        shadowOf(main).clickMenuItem(R.id.export_data_drive);
        signIn(main);
        // The success toast is compared as literal German text, not through a string resource.
        assertEquals("Datei wurde in Google Drive abgelegt!", ShadowToast.getTextOfLatestToast());

        photo.delete();
        File later = new File(imageDir, "bicycle_2_1.jpg");
        later.createNewFile();
        // After the export the photo is deleted, a newer one is added and the database is deleted,
        // so the import has to restore each.
        db.delete();
        shadowOf(main).clickMenuItem(R.id.import_data_drive);
        signIn(main);
        // The picker is started through an IntentSender, so its request code comes from this
        // record and the picker intent from the application's started activities.
        ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        OpenFileActivity picker = Robolectric.buildActivity(OpenFileActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals(1, picker.getListAdapter().getCount());
        // Only the earlier export is offered, under a name ending in -FP-Export.fpass.txt.
        assertTrue(((String) picker.getListAdapter().getItem(0)).endsWith("-FP-Export.fpass.txt"));
        shadowOf(picker.getListView()).performItemClick(0);
        shadowOf(main).callOnActivityResult(request.requestCode,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();

        // The chosen Drive file is saved as Fahrradpass/drive.fpass on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Fahrradpass/drive.fpass").isFile());
        assertArrayEquals(exported, Files.readAllBytes(db.toPath()));
        assertTrue(photo.exists());
        // The newer photo is gone, so the import replaces the image folder rather than adding to
        // it.
        assertFalse(later.exists());
        assertEquals(main.getString(R.string.myBicycles_import_success), message());
    }

    /** Both Dropbox actions start with Dropbox's OAuth screen; the resume that finds the token runs the action once. */
    @Test
    public void dropboxMenuItemStartsAuthActivity() {
        List<Runnable> tasks = new ArrayList<>();
        // Queues each AsyncTask instead of running it, so the list size counts how many tasks
        // MainActivity started.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.export_data_box);
        assertEquals(AuthActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // This resume has no login result yet; the later count of 1 shows it started no task.
        controller.pause().resume();
        // Static result held by the Dropbox AuthActivity class; these extras make up a finished
        // login that MainActivity reads on its next resume.
        AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
                .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, "token").putExtra(AuthActivity.EXTRA_UID, "1");
        try {
            controller.pause().resume();
            assertEquals(1, tasks.size());
            controller.pause().resume();
            launch();
            // Neither a further resume nor a second launch starts another task, so the stored
            // token runs the action only once.
            assertEquals(1, tasks.size());
        } finally {
            // Clears the static result so later tests start without a login.
            AuthActivity.result = null;
        }
    }

    /** The upload: the backup goes to the Dropbox root under its own name, overwriting; errors reach onError. */
    @Test
    public void uploadFileTask() throws Exception {
        File backup = temp.newFile("2020-1-2-FP-Export.fpass");
        Files.write(backup.toPath(), "zip".getBytes());
        Server server = new Server(200, null, METADATA);
        Calls calls = new Calls();
        Context app = RuntimeEnvironment.getApplication();
        new UploadFileTask(app, server.client(), calls).execute(backup.getPath()).get();
        idle();
        assertEquals("https://content.dropboxapi.com/2/files/upload", server.url);
        // The Dropbox-API-Arg JSON puts the file at the root under its own name, in overwrite
        // mode.
        assertTrue(server.arg.contains("\"path\":\"/2020-1-2-FP-Export.fpass\""));
        assertTrue(server.arg.contains("\"mode\":\"overwrite\""));
        assertEquals("zip", server.body.toString());
        // onUploadComplete got the metadata parsed from METADATA, whose name is b.fpass.
        assertEquals(Collections.singletonList("b.fpass"), calls);

        calls.clear();
        new UploadFileTask(app, new Server(401, null, AUTH_ERROR).client(), calls).execute(backup.getPath()).get();
        idle();
        // With status 401 and AUTH_ERROR, the first recorded callback is onError carrying the
        // SDK's exception.
        assertTrue(calls.get(0) instanceof InvalidAccessTokenException);
    }

    /** The download: the chosen entry lands in Fahrradpass under its name; errors reach onError and leave no file. */
    @Test
    public void downloadDropBoxFileTask() throws Exception {
        Metadata entry = FileMetadata.newBuilder("b.fpass", "id:1", new Date(0), new Date(0), "a1c10ce0dd78", 3)
                .withPathLower("/b.fpass").build();
        // For a download the metadata travels in the result header and the file bytes "zip" in the
        // body.
        Server server = new Server(200, METADATA, "zip");
        Calls calls = new Calls();
        Context app = RuntimeEnvironment.getApplication();
        new DownloadDropBoxFileTask(app, server.client(), calls).execute(entry).get();
        idle();
        File file = new File(Environment.getExternalStorageDirectory(), "Fahrradpass/b.fpass");
        assertEquals("https://content.dropboxapi.com/2/files/download", server.url);
        assertTrue(server.arg.contains("\"path\":\"/b.fpass\""));
        // onDownloadComplete receives the written file in Fahrradpass, named after the entry.
        assertEquals(Collections.singletonList(file), calls);
        assertEquals("zip", new String(Files.readAllBytes(file.toPath())));

        calls.clear();
        new DownloadDropBoxFileTask(app, new Server(401, null, AUTH_ERROR).client(), calls).execute(entry).get();
        idle();
        assertTrue(calls.get(0) instanceof InvalidAccessTokenException);
        // A failed download leaves no partial file behind.
        assertFalse(file.exists());
    }

    /** The import: a failed listing gives the cloud error, a listing offers its names. */
    @Test
    public void onTaskComplete() {
        MainActivity main = launch().get();
        // A null listing makes MainActivity show the cloud import error.
        main.onTaskComplete(null);
        idle();
        assertEquals(main.getString(R.string.myBicycles_import_error_cloud), message());

        Date date = new Date(0);
        main.onTaskComplete(new ListFolderResult(Arrays.<Metadata>asList(
                new FileMetadata("a.fpass", "id:1", date, date, "a1c10ce0dd78", 1),
                new FileMetadata("b.fpass", "id:2", date, date, "a1c10ce0dd79", 1)), "cursor", false));
        // A listing opens a dialog whose list shows the entry names in listing order.
        ListAdapter names = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals(Arrays.asList("a.fpass", "b.fpass"), Arrays.asList(names.getItem(0), names.getItem(1)));
    }

    /** Runs the sign-in screen that MainActivity started and hands its result back. */
    private static void signIn(MainActivity main) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        // Feeds the sign-in activity's result code and intent back to MainActivity, then idles so
        // the follow-up step runs.
        shadowOf(main).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle();
    }

    private static String message() {
        // Unlike the version in BackupFileTest this does not idle, so callers idle first.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Records the tasks' callbacks. */
    private static class Calls extends ArrayList<Object> implements UploadFileTask.Callback, DownloadDropBoxFileTask.Callback {
        public void onUploadComplete(FileMetadata result) {
            add(result.getName());
        }

        public void onDownloadComplete(File result) {
            add(result);
        }

        public void onError(Exception e) {
            add(e);
        }
    }

    /** Stands in for Dropbox's server: records the request and answers with the given status, result header and body. */
    private static class Server extends HttpRequestor {
        /**
         * Collects every byte the SDK uploads through the request body.
         */
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final int status;
        final String result;
        final String reply;
        /**
         * URL and Dropbox-API-Arg header of the last POST, kept for the assertions.
         */
        String url;
        String arg;

        Server(int status, String result, String reply) {
            this.status = status;
            this.result = result;
            this.reply = reply;
        }

        DbxClientV2 client() {
            // A client whose requests go to this Server; the token is a fixed string.
            return new DbxClientV2(DbxRequestConfig.newBuilder("test").withHttpRequestor(this).build(), "token");
        }

        @Override
        public Response doGet(String url, Iterable<Header> headers) {
            // Only POST is expected; GET and PUT throw with the URL, so a change of HTTP method
            // shows up as a test failure.
            throw new UnsupportedOperationException(url);
        }

        @Override
        public Uploader startPut(String url, Iterable<Header> headers) {
            throw new UnsupportedOperationException(url);
        }

        @Override
        public Uploader startPost(String url, Iterable<Header> headers) {
            this.url = url;
            for (Header header : headers) {
                // Dropbox sends a call's JSON arguments in this header; the last one seen is kept.
                if (header.getKey().equals("Dropbox-API-Arg")) {
                    arg = header.getValue();
                }
            }
            return new Uploader() {
                public OutputStream getBody() {
                    return body;
                }

                public void close() {
                }

                public void abort() {
                }

                public Response finish() {
                    Map<String, List<String>> headers = new HashMap<>();
                    headers.put("Content-Type", Collections.singletonList("application/json"));
                    // The dropbox-api-result header is added only when a result is given, as the
                    // download needs and the upload does not.
                    if (result != null) {
                        headers.put("dropbox-api-result", Collections.singletonList(result));
                    }
                    return new Response(status, new ByteArrayInputStream(reply.getBytes()), headers);
                }
            };
        }
    }
}
