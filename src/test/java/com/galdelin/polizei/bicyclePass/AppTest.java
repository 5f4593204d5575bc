package com.galdelin.polizei.bicyclePass;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host set-up: Config.STORAGE_BASE points at a temp folder whose
 * data/com.galdelin.polizei.bicyclePass links to the app's data folder, as on a device.
 */
public abstract class AppTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected File dataDir;
    protected File imageDir;

    @Before
    public void linkStorage() throws Exception {
        dataDir = RuntimeEnvironment.getApplication().getDataDir();
        new File(dataDir, "databases").mkdirs();
        File base = temp.newFolder("base");
        new File(base, "data").mkdirs();
        Files.createSymbolicLink(new File(base, "data/" + BuildConfig.APPLICATION_ID).toPath(), dataDir.toPath());
        Config.STORAGE_BASE = base;
        imageDir = new File(Config.STORAGE_BASE, Config.IMAGE_DIRECTORY);
        imageDir.mkdirs();
        Environment.getExternalStorageDirectory().mkdirs();
    }

    /** Drops the database helper that OpenHelperManager keeps across tests. */
    @After
    public void releaseHelper() throws Exception {
        Field helper = OpenHelperManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper) helper.get(null)).close();
        }
        helper.set(null, null);
        Field count = OpenHelperManager.class.getDeclaredField("instanceCount");
        count.setAccessible(true);
        count.setInt(null, 0);
    }

    /** Starts MainActivity as the home screen does, from the launcher intent. */
    protected ActivityController<MainActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the bicycle list's footer row "add bicycle", as the user does. */
    protected static void addBicycle(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(list.getCount() - 1);
    }

    /** The texts of all TextViews below the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView) {
            result.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }
}
