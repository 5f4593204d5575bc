/*
 * Builds database files by hand with a DatabaseHelper, rewrites their stored version number and
 * then launches the main activity, which opens the database again and must upgrade or downgrade
 * it. SQLiteOpenHelper compares the stored version with the helper's own on open, so the
 * setVersion call before close decides which path runs. Checks read the result through the main
 * list, the DAOs, the raw SQLite file and the photo directory.
 */
package com.galdelin.polizei.bicyclePass.db;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.galdelin.polizei.bicyclePass.AppTest;
import com.galdelin.polizei.bicyclePass.MainActivity;
import com.galdelin.polizei.bicyclePass.data.BicycleFactory;
import com.galdelin.polizei.bicyclePass.data.models.Bicycle;
import com.galdelin.polizei.bicyclePass.data.models.BicycleProperty;
import com.galdelin.polizei.bicyclePass.data.types.CategoryType;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The app opens a version-2 database (upgrade) and a newer one (downgrade). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest extends AppTest {

    @Test
    public void upgradeFromVersion2MovesValuesAndPhotos() throws Exception {
        DatabaseHelper old = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Bicycle bicycle = new Bicycle();
        old.getBicycleDao().create(bicycle);
        oldProperty(old, bicycle, CategoryType.bicycleData, "Hersteller", "Gazelle");
        oldProperty(old, bicycle, CategoryType.otherAccessories, "TextArea", "Korb");
        // Marking the file as version 2 makes the next open run the upgrade.
        old.getWritableDatabase().setVersion(2);
        old.close();
        // Photos named after the old uid, with numbers 1 and 2.
        for (String photo : new String[]{"_1.jpg", "_2.jpg"}) {
            new File(imageDir, "bicycle_" + bicycle.getUid() + photo).createNewFile();
        }

        MainActivity main = launch().get();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The bicycle has no type, so the row shows the no-value text, with the manufacturer as
        // subtitle.
        assertEquals(Arrays.asList("keine Angabe", "Gazelle"), texts(list.getAdapter().getView(0, null, list)));
        List<Bicycle> bicycles = OpenHelperManager.getHelper(main, DatabaseHelper.class).getBicycleDao().queryForAll();
        assertEquals(1, bicycles.size());
        int uid = bicycles.get(0).getUid();
        // The upgrade recreates the bicycle, so its uid changes.
        assertNotEquals(bicycle.getUid(), uid);
        Map<String, String> values = new HashMap<>();
        for (BicycleProperty property : bicycles.get(0).getProperties()) {
            values.put(property.getKey(), property.getValue());
        }
        // The TextArea value now sits under the other-accessories category's name as its key.
        assertEquals("Korb", values.get(CategoryType.otherAccessories.getName()));
        // Both photos are renamed to the new uid and keep their numbers; no other files remain.
        assertEquals(Arrays.asList("bicycle_" + uid + "_1.jpg", "bicycle_" + uid + "_2.jpg"),
                Arrays.asList(imageDir.list()).stream().sorted().toList());
    }

    /** A write that fails halfway through rolls the upgrade back: version 2 stays, and the next start tries again. */
    @Test
    public void failedUpgradeKeepsVersion2() throws Exception {
        DatabaseHelper old = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Bicycle bicycle = new Bicycle();
        old.getBicycleDao().create(bicycle);
        oldProperty(old, bicycle, CategoryType.bicycleData, "Hersteller", "Gazelle");
        SQLiteDatabase db = old.getWritableDatabase();
        db.setVersion(2);
        // The trigger aborts any delete on bicycles, which makes the upgrade fail partway.
        db.execSQL("CREATE TRIGGER failing BEFORE DELETE ON bicycles BEGIN SELECT RAISE(ABORT, 'disk full'); END");
        old.close();

        launch();
        // Flags 0 open the file read-write directly, without the helper.
        db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(old.getDatabaseName()).getPath(), null, 0);
        // The unchanged version and bicycle row show that the upgrade's writes were rolled back
        // together.
        assertEquals(2, db.getVersion());
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "bicycles"));
        // With the trigger gone and the helper released, a new launch runs the upgrade again and
        // succeeds.
        db.execSQL("DROP TRIGGER failing");
        db.close();
        releaseHelper();
        ListView list = (ListView) launch().get().findViewById(android.R.id.list);
        assertEquals(Arrays.asList("keine Angabe", "Gazelle"), texts(list.getAdapter().getView(0, null, list)));
    }

    @Test
    public void downgradeRecreatesEmptyTables() throws Exception {
        DatabaseHelper newer = new DatabaseHelper(RuntimeEnvironment.getApplication());
        BicycleFactory.createBicycle(newer.getBicycleDao(), newer.getBicyclePropertyDao(),
                newer.getCategoryDao(), RuntimeEnvironment.getApplication().getResources());
        // A stored version above the helper's makes the open take the downgrade path.
        newer.getWritableDatabase().setVersion(4);
        newer.close();

        MainActivity main = launch().get();
        assertEquals(1, ((ListView) main.findViewById(android.R.id.list)).getCount()); // the footer only
        // The downgrade drops the bicycle and leaves no properties.
        assertEquals(0, OpenHelperManager.getHelper(main, DatabaseHelper.class).getBicyclePropertyDao().countOf());
    }

    /** A property as version 2 stored it, in the category of that name. */
    private static void oldProperty(DatabaseHelper helper, Bicycle bicycle, CategoryType category, String key, String value)
            throws Exception {
        BicycleProperty property = new BicycleProperty();
        property.setBicycle(bicycle);
        // createCategory supplies the category row for the given type, which the property then
        // references.
        property.setCategory(BicycleFactory.createCategory(helper.getCategoryDao(), category));
        property.setKey(key);
        property.setValue(value);
        helper.getBicyclePropertyDao().create(property);
    }
}
