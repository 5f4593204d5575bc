/*
 * Robolectric tests of local backup: exporting from MainActivity's menu into the Fahrradpass
 * folder, importing through the FileChooser activity or through a VIEW intent from another app,
 * and the error dialog on each path. Every check reads the latest alert dialog through message(),
 * which first drains the main looper, and every import goes through yes(), which asserts the
 * warning and confirms it.
 */
package com.galdelin.polizei.bicyclePass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelin.polizei.bicyclePass.filesystem.FileChooser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipFile;

import util.zip.ZipUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupFileTest extends AppTest {

    /**
     * Folder the export writes to; the chooser test expects it listed under the name Fahrradpass.
     */
    private final File exportDir = new File(Environment.getExternalStorageDirectory(), "Fahrradpass");

    /** Export, add a bicycle, lose a photo, import the export through the file chooser. */
    @Test
    public void exportThenImportThroughChooser() throws Exception {
        MainActivity main = launch().get();
        addBicycle(main);
        File photo = new File(imageDir, "bicycle_1_1.jpg");
        // A photo with known bytes, so the import can be shown to bring it back after it is
        // deleted.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});

        shadowOf(main).clickMenuItem(R.id.export_data);
        Calendar c = Calendar.getInstance();
        // Expected export name from today's date without zero padding; Calendar.MONTH counts from
        // 0, hence the +1, so the third day of February gives the suffix -2-3-FP-Export.fpass
        // after the year.
        File export = new File(exportDir, c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.DAY_OF_MONTH) + "-FP-Export.fpass");
        assertEquals(main.getString(R.string.myBicycles_export_success, export.getAbsolutePath()), message());
        byte[] exportedDb;
        try (ZipFile zip = new ZipFile(export)) {
            // Keeps the exported database bytes to compare with the restored database file after
            // the import.
            exportedDb = zip.getInputStream(zip.getEntry("polizei_bicyclepass.sql")).readAllBytes();
        }

        // Changes the state after the export, a second bicycle and a lost photo, which the import
        // has to undo.
        addBicycle(main);
        photo.delete();
        shadowOf(main).clickMenuItem(R.id.import_data);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The chooser is built from the very intent MainActivity asked to start, so it receives
        // the same extras.
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, request.intent).setup().get();
        assertEquals(Arrays.asList("..", export.getName()), headlines(chooser));
        shadowOf(chooser.getListView()).performItemClick(1);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        yes(R.string.myBicycles_import_warning);

        assertEquals(main.getString(R.string.myBicycles_import_success), message());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(photo.toPath()));
        assertArrayEquals(exportedDb, Files.readAllBytes(
                new File(Config.STORAGE_BASE, Config.DATABASE_DIRECTORY + "/polizei_bicyclepass.sql").toPath()));
        // Closes the cached database helper so the next launch opens the imported database file.
        releaseHelper();
        ListView bicycles = (ListView) launch().get().findViewById(android.R.id.list);
        assertEquals(2, bicycles.getCount()); // the exported bicycle and the footer
    }

    /** Another app's VIEW of a .fpass reaches MainActivity, which imports it after the warning. */
    @Test
    public void importsFileOpenedFromOtherApp() throws Exception {
        File backup = new File(temp.getRoot(), "backup.fpass");
        File photo = temp.newFile("bicycle_5_1.jpg");
        ZipUtil.zip(new String[]{photo.getAbsolutePath()}, backup.getAbsolutePath());

        MainActivity main = open(backup);
        // Checks that the manifest routes a VIEW of this file to MainActivity.
        assertEquals(MainActivity.class.getName(), main.getPackageManager().resolveActivity(view(backup), 0).activityInfo.name);
        assertEquals(main.getString(R.string.myBicycles_import_success), message());
        assertTrue(new File(imageDir, photo.getName()).exists());
    }

    /** A rejected file leaves the stored photos as they are. */
    @Test
    public void importRejectsWrongTypeAndBadArchive() throws Exception {
        File photo = new File(imageDir, "bicycle_1_1.jpg");
        assertTrue(photo.createNewFile());
        // The .zip name is refused with the file type error once the warning is confirmed, and the
        // stored photo stays.
        MainActivity main = open(temp.newFile("backup.zip"));
        assertEquals(main.getString(R.string.myBicycles_import_fileType_error), message());
        assertTrue(photo.exists());

        File bad = temp.newFile("bad.fpass");
        Files.write(bad.toPath(), "kein Archiv".getBytes());
        // A .fpass name passes the type check, but bytes that are no zip archive end in the import
        // error.
        open(bad);
        assertEquals(main.getString(R.string.myBicycles_import_error), message());
        assertTrue(photo.exists());
    }

    @Test
    public void exportReportsFolderAndWriteErrors() throws Exception {
        MainActivity main = launch().get();
        // Removing the storage root makes creating the export folder fail.
        Environment.getExternalStorageDirectory().delete();
        shadowOf(main).clickMenuItem(R.id.export_data);
        assertEquals(main.getString(R.string.myBicycles_mkFolder_error), message());

        Environment.getExternalStorageDirectory().mkdirs();
        // A plain file now holds the export folder's path, so writing the export there fails.
        exportDir.createNewFile();
        shadowOf(main).clickMenuItem(R.id.export_data);
        assertEquals(main.getString(R.string.myBicycles_export_error), message());
    }

    /** Folders first, then .fpass files, each by name; ".." except at the root; folders browse, files return. */
    @Test
    public void chooserListsBrowsesAndReturnsFile() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "zeta").mkdir();
        exportDir.mkdir();
        for (String name : new String[]{"b.fpass", "A.fpass", "notiz.txt"}) {
            new File(root, name).createNewFile();
        }
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class,
                new Intent().putExtra("path", root.getAbsolutePath())).setup().get();
        // Folders come before files, notiz.txt is left out, and no ".." row appears because the
        // chooser starts at the storage root.
        assertEquals(Arrays.asList("Fahrradpass", "zeta", "A.fpass", "b.fpass"), headlines(chooser));
        assertEquals(chooser.getResources().getColor(R.color.orange), headline(chooser, 0).getCurrentTextColor());
        // Row 0 (Fahrradpass) is drawn in orange and row 1 (zeta) in dark gray, so these two
        // folders differ in colour.
        assertEquals(chooser.getResources().getColor(R.color.darkGray), headline(chooser, 1).getCurrentTextColor());

        // Clicking the empty zeta folder browses into it, leaving only the ".." row; clicking that
        // row returns to the root, where row 2 is A.fpass.
        shadowOf(chooser.getListView()).performItemClick(1);
        assertEquals(Arrays.asList(".."), headlines(chooser));
        shadowOf(chooser.getListView()).performItemClick(0);
        shadowOf(chooser.getListView()).performItemClick(2);
        // Picking a file ends the chooser with RESULT_OK and the file's path as the result data.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(new File(root, "A.fpass").getAbsolutePath(), shadowOf(chooser).getResultIntent().getData().getPath());
        assertTrue(chooser.isFinishing());
    }

    /** Starts the app as another app opening the file does, and answers the import warning with yes. */
    private MainActivity open(File file) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view(file)).setup().get();
        yes(R.string.myBicycles_import_warning);
        return main;
    }

    private static Intent view(File file) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream");
    }

    private void yes(int expectedMessage) {
        assertEquals(RuntimeEnvironment.getApplication().getString(expectedMessage), message());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the work started by the positive button runs before the caller
        // checks anything.
        idle();
    }

    private static String message() {
        // Idles first so dialogs posted to the main looper exist before the latest one is read.
        idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static TextView headline(FileChooser chooser, int row) {
        ListView list = chooser.getListView();
        return (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.textView_headline);
    }

    private static List<String> headlines(FileChooser chooser) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < chooser.getListView().getAdapter().getCount(); i++) {
            result.add(headline(chooser, i).getText().toString());
        }
        return result;
    }
}
