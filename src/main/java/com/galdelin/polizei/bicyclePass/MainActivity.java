/*
 * Main screen of the bicycle-pass app: it shows the tabbed pages and backs up or restores the
 * app's data, namely the database file polizei_bicyclepass.sql plus the files in
 * Config.IMAGE_DIRECTORY whose names contain bicycle_, packed as one zip archive. Exports are
 * written to a dated file in the Fahrradpass folder on external storage, and from there can be
 * sent to Dropbox or, as Base64 text, to Google Drive. Imports come from the local file picker,
 * from a file the activity was started with, from a chosen Dropbox entry or from a picked Drive
 * file, and each goes through importData or importFileIntoDB, which unpack the archive, move the
 * database file into place and restart the process. The cloud flows take two steps: a menu item
 * records the wanted direction in dropboxTypeAction or googleDriveTypeAction and starts sign-in,
 * and onResume or onActivityResult takes that direction up again once sign-in returns.
 */
package com.galdelin.polizei.bicyclePass;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.android.logger.Log;
import com.android.logger.LogWrapper;
import com.android.logger.MessageOnlyLogFilter;
import com.android.view.SlidingTabLayout;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.galdelin.polizei.bicyclePass.db.DatabaseHelper;
import com.galdelin.polizei.bicyclePass.dialog.MessageDialogFragment;
import com.galdelin.polizei.bicyclePass.filesystem.FileChooser;
import com.galdelin.polizei.bicyclePass.filesystem.FileOption;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;

import util.zip.ZipUtil;

import static android.content.ContentValues.TAG;

/**
 * Also implements AsyncComplex.TaskCompleted, so the Dropbox folder listing started in
 * importDropBox comes back through onTaskComplete.
 */
public class MainActivity extends Activity implements AsyncComplex.TaskCompleted {

    /**
     * Log tag built from the class name; the statically imported TAG, taken from ContentValues, is
     * used alongside it in the cloud callbacks.
     */
    private static final String LOG = MainActivity.class.getName();
    private static int BUFFER_SIZE = 8192;
    private ViewPager viewPager;

    private DriveFile mImportFile;
    private DriveFolder mAppFolder;


    static {
        // Runs once when the class is loaded, so the ORMLite helper class is registered before
        // getHelper can ask OpenHelperManager for it.
        OpenHelperManager.setOpenHelperClass(DatabaseHelper.class);
    }

    /**
     * Filled lazily by getHelper on its first call.
     */
    private DatabaseHelper databaseHelper = null;
    private boolean store = false;
    private String fileName = "";
    private String path = "";

    private final String EXPORT_NAME_UP = "ExportDataUp.fpass";
    private final String EXPORT_NAME_DOWN = "ExportDataDown.fpass";
    private SlidingTabLayout slidingTabLayout;
    /**
     * Direction of the pending Dropbox transfer ("import" or "export"), set from the menu before
     * the OAuth screen opens, then read and cleared in onResume once it returns.
     */
    private String dropboxTypeAction;
    /**
     * Request code for the Google sign-in activity, matched in onActivityResult; it is boxed, so
     * the comparison there unboxes it.
     */
    private final Integer RC_SIGN_IN = 1;
    Task<GoogleSignInAccount> getAccountTask;
    GoogleApiClient googleApiClient;
    /**
     * Direction of the pending Google Drive transfer, set from the menu and read in
     * updateViewWithGoogleSignInAccountTask after sign-in succeeds.
     */
    private String googleDriveTypeAction;


    /**
     * Set only after a successful Google sign-in; importDataDrive uses it to open the Drive file
     * picker, so it is null until then.
     */
    private DriveClient mDriveClient;

    /**
     * Also set after sign-in; loadCurrentFile reads Drive files through it and exportDataDrive
     * creates them through it.
     */
    private DriveResourceClient mDriveResourceClient;


    /**
     * Replaced with a new client on each Drive menu choice.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * ***************************************************************
     * L I F E C Y C L E
     * ****************************************************************
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);


        // Connected here and disconnected in onDestroy; the Drive transfers themselves go through
        // the clients built after sign-in instead.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .build();

        googleApiClient.connect();


        // The title bar layout is inflated without a parent and then handed to the action bar as
        // its custom view.
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.titlebar, null);
        // display a layout that is constructed only of a icon and a title-text
        ActionBar actionBar = getActionBar();
        // Only the custom view is shown; the home icon and the default title are switched off so
        // they don't appear next to it.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(v);

        // initializing the viewPager (swipe)


        String[] labels = getResources().getStringArray(R.array.tabLabels);
        // The label and icon arrays from resources are handed to the pager adapter that builds the
        // pages.
        TypedArray icons = getResources().obtainTypedArray(R.array.tabIcons);
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        this.viewPager.setAdapter(new IconTabFragmentPagerAdapter(getFragmentManager(), this, labels, icons));

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        // Each tab is drawn from the tab_item layout, with its text and icon put into the two
        // given views.
        slidingTabLayout.setCustomTabView(R.layout.tab_item, R.id.titleTextView, R.id.iconImageView);
        slidingTabLayout.setDistributeEvenly(true);
        // Binding the tab strip to the same pager keeps the selected tab and the visible page in
        // step.
        slidingTabLayout.setViewPager(this.viewPager);


        // zeigt die gepunktete Menuleiste
        makeActionOverflowMenuShown();
        // Storage access is needed for the export and import files on external storage, and
        // CALL_PHONE is asked for in the same request; 100 is the request code of this permission
        // request.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CALL_PHONE}, 100
        );


    }


    /**
     * Android lifecycle method
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Start up the logging
        initializeLogging();
        Log.i(LOG, "Ready");
        // Data is present when the activity was started with a file, for example by opening an
        // export file; the import runs only after the user confirms the warning.
        if (getIntent().getData() != null) {

            final File importFile = new File(getIntent().getData().getPath());
            getIntent().setData(null);   // asked once, not again at each start
            String dialogCaption = getResources().getString(R.string.myBicycles_import);
            String dialogText = getResources().getString(R.string.myBicycles_import_warning);
            final MessageDialogFragment dialog = MessageDialogFragment.newInstance(dialogCaption, dialogText, R.string.yes, R.string.no);
            dialog.setPositiveCallback(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface alertDialog, int whichButton) {
                    // The path of the intent's data URI is used directly as the file path.
                    importData(importFile.getAbsolutePath());
                }
            });
            dialog.show(getFragmentManager(), "dialog");

        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the connect() call in onCreate.
        googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_bicycles_menu, menu);
        return true;
    }

    /**
     * The local items run at once; the cloud items only record the direction and start sign-in,
     * and the transfer itself starts when sign-in returns, in onActivityResult for Drive and in
     * onResume for Dropbox.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.import_data:
                importDataRequest();
                return true;
            case R.id.export_data:
                exportData(true);
                return true;
            case R.id.import_data_drive:
                this.googleDriveTypeAction = "import";
                mGoogleSignInClient = signInGoogleDrive();
                // The sign-in result arrives in onActivityResult under RC_SIGN_IN.
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);

                return true;
            case R.id.export_data_drive:
                this.googleDriveTypeAction = "export";
                mGoogleSignInClient = signInGoogleDrive();
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
                return true;
            case R.id.import_data_box:
                this.dropboxTypeAction = "import";
                try {
                    // Opens the Dropbox OAuth screen; when the user comes back, onResume finds the
                    // token and runs the recorded transfer.
                    signInDropBox();
                } catch (Exception e) {

                }
                return true;
            case R.id.export_data_box:
                this.dropboxTypeAction = "export";
                try {
                    signInDropBox();
                } catch (Exception e) {
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks before leaving instead of finishing straight away; only the Yes button calls finish().
     */
    public void onBackPressed() {
        String dialogCaption = getResources().getString(R.string.exitApp);
        String dialogText = "";
        final MessageDialogFragment dialog = MessageDialogFragment.newInstance(dialogCaption, dialogText, R.string.yes, R.string.no);
        dialog.setPositiveCallback(new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface alertDialog, int whichButton) {
                finish();
            }
        });
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Three kinds of result come back here: the local file picker, Google sign-in, and the Drive
     * file picker started with request code 1001 in importDataDrive.
     */
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FileChooser.PICKFILE_REQUEST_CODE && resultCode == RESULT_OK) {
            String dialogCaption = getResources().getString(R.string.myBicycles_import);
            String dialogText = getResources().getString(R.string.myBicycles_import_warning);
            final MessageDialogFragment dialog = MessageDialogFragment.newInstance(dialogCaption, dialogText, R.string.yes, R.string.no);
            dialog.setPositiveCallback(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface alertDialog, int whichButton) {
                    String filePath = data.getDataString();
                    if (filePath.startsWith("file://")) {
                        filePath = filePath.substring(7, filePath.length());
                    }

                    importData(filePath);
                }
            });
            dialog.show(getFragmentManager(), "dialog");
        }
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            // On success this builds the Drive clients and starts the Drive transfer recorded from
            // the menu.
            updateViewWithGoogleSignInAccountTask(getAccountTask);

        }
        // 1001 is the request code used in importDataDrive; the picked file's id comes in the
        // response_drive_id extra.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            DriveId mCurrentDriveId = data.getParcelableExtra("response_drive_id");
            loadCurrentFile(mCurrentDriveId);
        }

    }

    /**
     * Reads a Drive file the user picked, expecting the Base64 text that exportDataDrive writes,
     * decodes it back into an export archive and imports that archive. The metadata is fetched
     * first; if that fails, Tasks.forException carries the failure down the chain to the failure
     * listener, so the file is never opened.
     */
    private void loadCurrentFile(DriveId mCurrentDriveId) {
        Log.d(TAG, "Retrieving...");
        final DriveFile file = mCurrentDriveId.asDriveFile();
        mDriveResourceClient
                .getMetadata(file)
                .continueWithTask(new Continuation<Metadata, Task<DriveContents>>() {


                    @Override
                    public Task<DriveContents> then(@NonNull Task<Metadata> task) {
                        if (task.isSuccessful()) {
                            // Read-only mode is enough, as the contents are only read here.
                            return mDriveResourceClient.openFile(file, DriveFile.MODE_READ_ONLY);
                        } else {
                            return Tasks.forException(task.getException());
                        }
                    }


                })
                .addOnSuccessListener(new OnSuccessListener<DriveContents>() {
                    @Override
                    public void onSuccess(DriveContents driveContents) {
                        try {
                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(driveContents.getInputStream()));
                            StringBuilder builder = new StringBuilder();
                            String line;
                            // readLine drops the line breaks, so the joined text is one continuous
                            // Base64 string; the Base64.DEFAULT encoding in exportDataDrive
                            // inserts such breaks.
                            while ((line = reader.readLine()) != null) {
                                builder.append(line);
                            }
                            reader.close();
                            Log.e("GOOGLEDRIVE", builder.toString());
                            byte[] fileAsByte = Base64.decode(builder.toString(), Base64.DEFAULT);
                            // The decoded archive goes to the fixed name drive.fpass in the
                            // Fahrradpass folder, so each Drive import overwrites the copy from
                            // the one before.
                            File f = new File(Environment.getExternalStorageDirectory() + "/Fahrradpass/drive.fpass");
                            FileUtils.writeByteArrayToFile(f, fileAsByte);
                            // From here on the steps match a local import, done by
                            // importFileIntoDB.
                            importFileIntoDB(f.getAbsolutePath());


                        } catch (Exception e) {
                            // Any exception thrown while reading, decoding or writing ends here
                            // with an error dialog.
                            MessageDialogFragment.newInstance(getResources().getString(R.string.myBicycles_import_drive),
                                    getResources().getString(R.string.myBicycles_import_error), android.R.string.ok).show(getFragmentManager(), "dialog");
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Unable to retrieve file metadata and contents.", e);
                    }
                });
    }

    /**
     * Called from each onStart, so the log chain is rebuilt whenever the activity becomes visible;
     * messages sent to Log pass to the wrapper and then on to the filter.
     */
    public void initializeLogging() {
        // Wraps Android's native log framework.
        LogWrapper logWrapper = new LogWrapper();
        // Using Log, front-end to the logging chain, emulates android.util.log method signatures.
        Log.setLogNode(logWrapper);

        // Filter strips out everything except the message text.
        MessageOnlyLogFilter msgFilter = new MessageOnlyLogFilter();
        logWrapper.setNext(msgFilter);


        Log.i(LOG, "Ready");

        String name = getPackageName();
        Log.e(LOG, "name: " + name);


    }


    /**
     * Zips the database file and the bicycle_ files into a dated archive and returns its absolute
     * path, or an empty string once the folder could not be made or zipping threw. showDialog is
     * true for the menu export and false when Dropbox or Drive upload the result, since those
     * report success themselves.
     */
    public String exportData(boolean showDialog) {
        File extRoot = Config.STORAGE_BASE;
        File path = new File(extRoot, Config.IMAGE_DIRECTORY);

        // listFiles returns null when the image folder is missing or can't be read; the archive
        // then holds only the database file.
        File[] files = path.listFiles();
        Log.i(LOG, "exportData: " + ((files == null) ? " file is null " : " file is not null"));

        ArrayList<String> tmpFileNames = new ArrayList<>();
        // The database file is always the first entry in the list, with any bicycle_ files after
        // it.
        tmpFileNames.add(new File(extRoot, Config.DATABASE_DIRECTORY + "/polizei_bicyclepass.sql").getAbsolutePath());
        if (files != null) {
            for (File file : files) {
                // Only names containing bicycle_ are taken, so other files in the folder stay out
                // of the archive.
                if (file.getName().contains("bicycle_")) {
                    tmpFileNames.add(file.getAbsolutePath());
                }
            }
        }

        Log.i(LOG, "exportData: " + tmpFileNames.size() + " images added to tmpFileNames");
        String[] fileNames = tmpFileNames.toArray(new String[tmpFileNames.size()]);
        File file = new File(Environment.getExternalStorageDirectory() + "/Fahrradpass");
        boolean success = true;
        // mkdir creates only the last folder level; success stays true when the folder already
        // exists.
        if (!file.exists()) {
            success = file.mkdir();
        }

        // folder created or exists
        if (success) {
            try {
                Calendar c = Calendar.getInstance();
                // Calendar months count from zero, hence the +1; %s adds no padding, so the ninth
                // day of the third month gives the parts 3 and 9, not 03 and 09.
                String date = String.format("%s-%s-%s",
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH) + 1,
                        c.get(Calendar.DAY_OF_MONTH));

                // The name depends only on the date, so two exports on the same day target the
                // same path.
                String fileNameEnding = String.format("%s-FP-Export.%s", date, Config.EXPORT_FILE_EXTENSION);
                String exportFilePath = file.getAbsolutePath() + "/" + fileNameEnding;
                ZipUtil.zip(fileNames, exportFilePath);
                Log.i(LOG, "exportData: Zip created. Saved to " + file.getAbsolutePath() + "/" + fileNameEnding);

                if (showDialog) {
                    String dialogCaption = getResources().getString(R.string.myBicycles_export);
                    String dialogText = getResources().getString(R.string.myBicycles_export_success);
                    // The archive path is formatted into the success text.
                    dialogText = String.format(dialogText, exportFilePath);

                    final MessageDialogFragment dialog = MessageDialogFragment.newInstance(dialogCaption, dialogText, android.R.string.ok);
                    dialog.show(getFragmentManager(), "dialog");
                }
                // The cloud uploads take this path as the file to send.
                return exportFilePath;
            } catch (IOException e) {
                String dialogCaption = getResources().getString(R.string.myBicycles_export);
                String dialogText = getResources().getString(R.string.myBicycles_export_error);
                final MessageDialogFragment dialog = MessageDialogFragment.newInstance(dialogCaption, dialogText, android.R.string.ok);
                dialog.show(getFragmentManager(), "dialog");
            }

        } else {
            Log.e(LOG, "exportData: Failed to make folder");
            String dialogCaption = getResources().getString(R.string.myBicycles_export);
            String dialogText = getResources().getString(R.string.myBicycles_mkFolder_error);
            final MessageDialogFragment dialog = MessageDialogFragment.newInstance(dialogCaption, dialogText, android.R.string.ok);
            dialog.show(getFragmentManager(), "dialog");
        }
        // Reached after either failure branch, each of which has already shown its error dialog.
        return "";
    }

    /**
     * Opens the app's own FileChooser at the Fahrradpass export folder, or at the storage root if
     * that folder doesn't exist yet; the pick comes back in onActivityResult.
     */
    public void importDataRequest() {
        File file = new File(Environment.getExternalStorageDirectory() + "/Fahrradpass");
        if (!file.exists()) {
            file = new File(Environment.getExternalStorageDirectory().toString());
        }
        Intent getFile = new Intent(this, FileChooser.class);
        getFile.putExtra("path", file.getAbsolutePath());
        startActivityForResult(getFile, FileChooser.PICKFILE_REQUEST_CODE);
    }

    /**
     * Restores data from a local archive path: it checks the file ending, unpacks through
     * unzipIntoImages, then moves the database file that arrived among the images into the
     * database folder. On success the user is told and, on OK, the app restarts; each failure
     * shows its own error dialog and leaves the process running.
     */
    private void importData(String filePath) {
        try {
            File extRoot = Config.STORAGE_BASE;
            File path = new File(extRoot, Config.IMAGE_DIRECTORY);
            if (!path.exists()) {
                path.mkdir();
            }

            // Paths with any other ending are refused before anything is unpacked.
            if (filePath.endsWith(FileOption.FILE_ENDING)) {
                Log.i(LOG, "import: " + filePath);

                boolean success = unzipIntoImages(filePath, extRoot, path);
                Log.i(LOG, "import success: " + success);
                if (success) {
                    // unzipIntoImages moves the unpacked entries into the image folder, so the
                    // database file lands there first; renaming it moves it to the folder the
                    // database is kept in.
                    File sqlFile = new File(extRoot, Config.IMAGE_DIRECTORY + "/polizei_bicyclepass.sql");

                    File importFile = new File(extRoot, Config.DATABASE_DIRECTORY + "/polizei_bicyclepass.sql");
                    sqlFile.renameTo(importFile);

                    String dialogCaption = getResources().getString(R.string.myBicycles_import);
                    String dialogText = getResources().getString(R.string.myBicycles_import_success);
                    final MessageDialogFragment dialog = MessageDialogFragment.newInstance(dialogCaption, dialogText, android.R.string.ok);
                    dialog.setPositiveCallback(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface alertDialog, int whichButton) {
                            // Restart: an alarm 100 ms from now starts MainActivity again, then
                            // System.exit ends the current process, so the app comes back in a
                            // fresh process with the replaced files. FLAG_CANCEL_CURRENT replaces
                            // any pending intent already held under the same request code.
                            Intent mStartActivity = new Intent(MainActivity.this, MainActivity.class);
                            int mPendingIntentId = 123456;
                            PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager mgr = (AlarmManager) MainActivity.this.getSystemService(Context.ALARM_SERVICE);
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                            System.exit(0);
                        }
                    });
                    dialog.show(getFragmentManager(), "dialog");

                } else {
                    String dialogCaption = getResources().getString(R.string.myBicycles_import);
                    String dialogText = getResources().getString(R.string.myBicycles_import_error);
                    final MessageDialogFragment dialog = MessageDialogFragment.newInstance(dialogCaption, dialogText, android.R.string.ok);
                    dialog.show(getFragmentManager(), "dialog");
                }

            } else {
                String dialogCaption = getResources().getString(R.string.myBicycles_import);
                String dialogText = getResources().getString(R.string.myBicycles_import_fileType_error);
                final MessageDialogFragment dialog = MessageDialogFragment.newInstance(dialogCaption, dialogText, android.R.string.ok);
                dialog.show(getFragmentManager(), "dialog");
            }
        } catch (IOException e) {
            String dialogCaption = getResources().getString(R.string.myBicycles_import);
            String dialogText = getResources().getString(R.string.myBicycles_import_error);
            final MessageDialogFragment dialog = MessageDialogFragment.newInstance(dialogCaption, dialogText, android.R.string.ok);
            dialog.show(getFragmentManager(), "dialog");
        }
    }


    /**
     * The app key comes from resources; onResume reads the token from this sign-in with
     * Auth.getOAuth2Token.
     */
    private void signInDropBox() throws Exception {
        Auth.startOAuth2Authentication(this, getString(R.string.dropbox_app_key));
    }


    /**
     * Builds a fresh local export without a dialog, then uploads that archive with UploadFileTask,
     * using the OAuth token from the sign-in that just finished; success shows a dialog, while
     * errors are only logged.
     */
    private void exportDropBox() {


        String path = exportData(false);
        // Requests go through OkHttp3 with its default client.
        DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("examples-v2-demo")
                .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                .build();
        DbxClientV2 sDbxClient = new DbxClientV2(requestConfig, Auth.getOAuth2Token());
        UploadFileTask task = new UploadFileTask(this, sDbxClient, new UploadFileTask.Callback() {
            @Override
            public void onUploadComplete(FileMetadata result) {
                MessageDialogFragment dialog = MessageDialogFragment.newInstance("Erfolg!", "Datei wurde in Ihre Dropbox gelegt.", android.R.string.ok);
                dialog.show(getFragmentManager(), "dialog");
            }

            @Override
            public void onError(Exception e) {
                Log.e("DROPBOX", e.getMessage());
            }
        });
        task.execute(path);

    }

    /**
     * The listing from AsyncComplex comes back through onTaskComplete, which treats null as
     * failure.
     */
    private void importDropBox() {
        new AsyncComplex(this).execute();
    }

    /**
     * Opens the Drive file picker; its result returns to onActivityResult under request code 1001
     * and is then read by loadCurrentFile. It relies on mDriveClient and is called only from the
     * sign-in success listener, which sets that client first.
     */
    private void importDataDrive() {
        try {
            OpenFileActivityOptions openFileActivityOptions = new OpenFileActivityOptions.Builder()
                    .build();
            mDriveClient
                    .newOpenFileActivityIntentSender(openFileActivityOptions).addOnSuccessListener(new OnSuccessListener<IntentSender>() {
                @Override
                public void onSuccess(IntentSender intentSender) {
                    try {
                        // The null and the zeros mean no fill-in intent and no flag changes for
                        // the picker.
                        startIntentSenderForResult(
                                intentSender, 1001, null, 0, 0, 0);
                    } catch (Exception e) {
                        Log.e("GOOGLEDRIVE", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.i(TAG, "Unable to send intent", e);
        }
    }

    /**
     * Unpacks the archive beside the images first, so that a bad archive leaves them as they are;
     * only when it unpacked are the images replaced by its content.
     */
    private boolean unzipIntoImages(String filePath, File extRoot, File path) throws IOException {
        // Staging folder under the storage base; it is deleted first so that entries left by an
        // earlier import don't mix into this one.
        File unpacked = new File(extRoot, "/data/com.galdelin.polizei.bicyclePass/import");
        FileUtils.deleteQuietly(unpacked);
        unpacked.mkdir();
        // If this returns false, the image folder has not been touched.
        boolean success = ZipUtil.unzip(filePath, unpacked.getAbsolutePath());
        if (success) {
            // The old files go before the move, so files absent from the archive don't survive the
            // import.
            if (path.isDirectory()) {
                File[] files = path.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
            // Each entry of the staging folder is moved by its name into the image folder,
            // replacing the content that was just cleared.
            for (File file : unpacked.listFiles()) {
                file.renameTo(new File(path, file.getName()));
            }
        }
        return success;
    }

    /**
     * Runs the same steps as importData on the archive decoded from Drive; only the success
     * dialog's caption differs.
     */
    private void importFileIntoDB(String filePath) {
        try {
            File extRoot = Config.STORAGE_BASE;
            File path = new File(extRoot, Config.IMAGE_DIRECTORY);
            if (!path.exists()) {
                path.mkdir();
            }



            if (filePath.endsWith(FileOption.FILE_ENDING)) {
                Log.i(LOG, "import: " + filePath);

                boolean success = unzipIntoImages(filePath, extRoot, path);
                Log.i(LOG, "import success: " + success);
                if (success) {
                    File sqlFile = new File(extRoot, Config.IMAGE_DIRECTORY + "/polizei_bicyclepass.sql");

                    File importFile = new File(extRoot, Config.DATABASE_DIRECTORY + "/polizei_bicyclepass.sql");
                    sqlFile.renameTo(importFile);

                    // The Drive caption marks the success as a Drive import; the error dialogs
                    // below use the plain import caption.
                    String dialogCaption = getResources().getString(R.string.myBicycles_import_drive);
                    String dialogText = getResources().getString(R.string.myBicycles_import_success);
                    final MessageDialogFragment dialog = MessageDialogFragment.newInstance(dialogCaption, dialogText, android.R.string.ok);
                    dialog.setPositiveCallback(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface alertDialog, int whichButton) {
                            Intent mStartActivity = new Intent(MainActivity.this, MainActivity.class);
                            int mPendingIntentId = 123456;
                            PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager mgr = (AlarmManager) MainActivity.this.getSystemService(Context.ALARM_SERVICE);
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                            System.exit(0);
                        }
                    });
                    dialog.show(getFragmentManager(), "dialog");

                } else {
                    String dialogCaption = getResources().getString(R.string.myBicycles_import);
                    String dialogText = getResources().getString(R.string.myBicycles_import_error);
                    final MessageDialogFragment dialog = MessageDialogFragment.newInstance(dialogCaption, dialogText, android.R.string.ok);
                    dialog.show(getFragmentManager(), "dialog");
                }

            } else {
                String dialogCaption = getResources().getString(R.string.myBicycles_import);
                String dialogText = getResources().getString(R.string.myBicycles_import_fileType_error);
                final MessageDialogFragment dialog = MessageDialogFragment.newInstance(dialogCaption, dialogText, android.R.string.ok);
                dialog.show(getFragmentManager(), "dialog");
            }
        } catch (IOException e) {
            String dialogCaption = getResources().getString(R.string.myBicycles_import);
            String dialogText = getResources().getString(R.string.myBicycles_import_error);
            final MessageDialogFragment dialog = MessageDialogFragment.newInstance(dialogCaption, dialogText, android.R.string.ok);
            dialog.show(getFragmentManager(), "dialog");
        }
    }

    /**
     * Runs after the Dropbox OAuth screen closes. A non-null token is stored under
     * dropbox_access_token and the recorded direction runs: export when it equals "export" in any
     * letter case, import for any other non-null value. Clearing the direction afterwards keeps
     * later resumes from repeating the transfer, though the token is saved again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String token = Auth.getOAuth2Token();
        if (token != null) {
            prefs.edit().putString("dropbox_access_token", token).apply();
            if ("export".equalsIgnoreCase(this.dropboxTypeAction)) {
                exportDropBox();
            } else if (this.dropboxTypeAction != null) {
                importDropBox();
            }
            this.dropboxTypeAction = null;
        }
    }

    /**
     * Sets ViewConfiguration's private sHasPermanentMenuKey to false through reflection, so the
     * overflow menu is drawn in the action bar; if the field can't be reached, the exception is
     * only logged.
     */
    private void makeActionOverflowMenuShown() {
        //devices with hardware menu button (e.g. Samsung Note) don't show action overflow menu
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            android.util.Log.d(LOG, e.getLocalizedMessage());
        }
    }

    /**
     * Creates the ORMLite helper on the first call and returns that same instance afterwards.
     */
    private DatabaseHelper getHelper() {
        if (this.databaseHelper == null)
            this.databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        return this.databaseHelper;
    }

    /**
     * Long toast, used for the Drive export results.
     */
    protected void showMessage(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Shows the Dropbox entries by name in a single-choice list; tapping one downloads it with
     * DownloadDropBoxFileTask and imports the downloaded file through importData. A null listing
     * shows the cloud error dialog instead.
     */
    @Override
    public void onTaskComplete(ListFolderResult result) {
        if (result == null) {
            MessageDialogFragment.newInstance(getResources().getString(R.string.myBicycles_import_box),
                    getResources().getString(R.string.myBicycles_import_error_cloud), android.R.string.ok).show(getFragmentManager(), "dialog");
            return;
        }

        // names[i] belongs to result.getEntries().get(i), so the tapped index n selects the same
        // entry for the download.
        String[] names = new String[result.getEntries().size()];

        for (int i = 0; i < result.getEntries().size(); i++) {
            names[i] = result.getEntries().get(i).getName();
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
        // -1 means no entry starts out selected.
        adb.setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface d, final int n) {

                DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("examples-v2-demo")
                        .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                        .build();
                DbxClientV2 sDbxClient = new DbxClientV2(requestConfig, Auth.getOAuth2Token());
                DownloadDropBoxFileTask task = new DownloadDropBoxFileTask(MainActivity.this, sDbxClient, new DownloadDropBoxFileTask.Callback() {
                    @Override
                    public void onDownloadComplete(File result) {
                        // The list closes whether or not the download produced a file; a null file
                        // ends the flow without an import.
                        d.dismiss();
                        if (result != null) {
                            importData(result.getAbsolutePath());
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        d.dismiss();

                        Log.e(TAG, "Failed to download file.", e);
                        Toast.makeText(MainActivity.this,
                                "An error has occurred",
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                });

                // The entry object itself, not only its name, is handed to the download task.
                task.execute(result.getEntries().get(n));
            }
        });
        adb.setNegativeButton("Abbrechen", null);
        adb.setTitle("Welches Backup?");
        adb.show();


    }



    /**
     * Uploads the local export to the Drive root folder as Base64 text in a starred text/plain
     * file named after the archive with .txt added. Fetching the root folder and creating empty
     * contents run in parallel, and whenAll waits for both before anything is written.
     */
    private void exportDataDrive() {
        String path = exportData(false);
        final File f = new File(path);
        final String base64String = encodeFileToBase64Binary(f);

        final Task<DriveFolder> rootFolderTask = mDriveResourceClient.getRootFolder();
        final Task<DriveContents> createContentsTask = mDriveResourceClient.createContents();
        Tasks.whenAll(rootFolderTask, createContentsTask)
                .continueWithTask(new Continuation<Void, Task<DriveFile>>() {
                    @Override
                    public Task<DriveFile> then(@NonNull Task<Void> task) throws Exception {
                        // Both tasks have finished by now; getResult throws if one of them failed,
                        // which fails the chain and reaches the failure listener.
                        DriveFolder parent = rootFolderTask.getResult();
                        DriveContents contents = createContentsTask.getResult();
                        OutputStream outputStream = contents.getOutputStream();
                        // try-with-resources closes the writer, which flushes the text into the
                        // Drive contents before createFile commits them.
                        try (Writer writer = new OutputStreamWriter(outputStream)) {


                            writer.write(base64String);
                        }

                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle(f.getName() + ".txt")
                                .setMimeType("text/plain")
                                .setStarred(true)
                                .build();

                        return mDriveResourceClient.createFile(parent, changeSet, contents);
                    }
                })
                .addOnSuccessListener(this,
                        new OnSuccessListener<DriveFile>() {
                            @Override
                            public void onSuccess(DriveFile driveFile) {
                                showMessage("Datei wurde in Google Drive abgelegt!");


                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Unable to create file", e);
                        showMessage(getString(R.string.file_create_error));
                    }
                });


    }

    /**
     * Reads the whole file into one array sized from its length and returns it as Base64.DEFAULT
     * text, which breaks lines every 76 characters; returns null if opening or reading throws.
     */
    private String encodeFileToBase64Binary(File file) {
        String encodedfile = null;
        try (FileInputStream fileInputStreamReader = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            fileInputStreamReader.read(bytes);
            encodedfile = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return encodedfile;
    }

    /**
     * Asks for the Drive file scope on top of the default sign-in, the same scope the
     * GoogleApiClient in onCreate requests.
     */
    private GoogleSignInClient signInGoogleDrive() {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .build();
        return GoogleSignIn.getClient(this, signInOptions);
    }

    /**
     * Once the account task succeeds, builds both Drive clients for that account and then runs the
     * direction recorded in googleDriveTypeAction; a failed or cancelled sign-in is only logged.
     */
    private void updateViewWithGoogleSignInAccountTask(Task<GoogleSignInAccount> getAccountTask) {
        Log.i(TAG, "Update view with sign in account task");
        getAccountTask.addOnSuccessListener(
                new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                        Log.i(TAG, "Sign in success");
                        // Build a drive resource client.
                        mDriveClient = Drive.getDriveClient(getApplicationContext(),
                                googleSignInAccount);
                        mDriveResourceClient =
                                Drive.getDriveResourceClient(getApplicationContext(),
                                        googleSignInAccount);
                        // Compares against the same literal that the menu assigns; any other
                        // value, null included, leads to the import path.
                        if (googleDriveTypeAction == "export") {
                            exportDataDrive();
                        } else {
                            importDataDrive();
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Sign in failed", e);
                    }
                });
    }
}
