package com.galdelin.polizei.bicyclePass.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galdelin.polizei.bicyclePass.Config;
import com.galdelin.polizei.bicyclePass.data.BicycleFactory;
import com.galdelin.polizei.bicyclePass.data.models.Bicycle;
import com.galdelin.polizei.bicyclePass.data.models.BicycleProperty;
import com.galdelin.polizei.bicyclePass.data.models.Category;
import com.galdelin.polizei.bicyclePass.data.models.Image;
import com.galdelin.polizei.bicyclePass.data.models.User;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import util.comparator.AlphanumericFileSorting;

/**
 * DatabaseHelper to create databse, upgrade databse and with ORM to read and write into database.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String LOG_TAG = DatabaseHelper.class.getName();
    private static final String DATABASE_NAME = "polizei_bicyclepass.sql";
    /**
     * Raising this value makes the open helper call onUpgrade with the stored and the new version.
     * The migration below runs only when the new version is exactly 3.
     */
    private static final int DATABASE_VERSION = 3;

    // the DAO objects we use to access the tables
    private Dao<Bicycle, Integer> bicycleDao = null;
    private Dao<User, Integer> userDao = null;
    private Dao<BicycleProperty, Integer> bicyclePropertyDao = null;
    private Dao<Category, Integer> categoryDao = null;
    private Dao<Image, Integer> imageDao = null;

    private Context context;

    /**
     * constructor with remembering the application context.
     *
     * @param context application context
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * create database creation with all tables
     *
     * @param sqliteDatabase    database reference
     * @param connectionSource  connection source
     */
    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        // A failure is only logged, so the app keeps running with whatever tables were created
        // before the exception.
        try {
            TableUtils.createTable(connectionSource, Bicycle.class);
            TableUtils.createTable(connectionSource, BicycleProperty.class);
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, Image.class);
            TableUtils.createTable(connectionSource, User.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to create tables", e);
        }
    }

    /**
     * upgrade or downgrade database like with newer BikeDataProperties or newer Category and Category Types
     *
     * @param sqliteDatabase    database reference
     * @param connectionSource  connection source
     * @param oldVer            old Database version
     * @param newVer            new Database version
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        if (newVer > oldVer) {
            // upgrade
            if (newVer == 3) {
                try {
                    // create new complete BikeData structure without values and set the values of the old
                    // property datamodel to the new one
                    // then move images, change path and rename with new bikeID and delete old BikeData

                    // all Bicycles and their Images
                    List<Bicycle> oldBicycles = getBicycleDao().queryForAll();
                    Resources resources = context.getResources();

                    for (Bicycle oldBicycle : oldBicycles) {

                        // properties of old Bicycle
                        Collection<BicycleProperty> oldProperties = oldBicycle.getProperties();

                        // Merge New BicycleData with old BicycleData
                        Bicycle mergedBicycle = BicycleFactory.createBicycle(getBicycleDao(), getBicyclePropertyDao(),
                                getCategoryDao(), resources);
                        // The merged bicycle's uid is needed below to rename its images.
                        getBicycleDao().refresh(mergedBicycle);    // get from Database

                        // New Bicycle Properties
                        Collection<BicycleProperty> mergedProperties = mergedBicycle.getProperties();

                        for (BicycleProperty oldProperty : oldProperties) {
                            // Loads the category's columns so that getName() can be compared.
                            getCategoryDao().refresh(oldProperty.getCategory());

                            for (BicycleProperty mergedProperty : mergedProperties) {
                                getCategoryDao().refresh(mergedProperty.getCategory());

                                boolean equalCatAndKey = false;
                                boolean equalTextAreaValue = false;

                                // An old property with a null key or category name is never
                                // transferred. A null name on the merged side just makes equals
                                // return false.
                                if (oldProperty.getKey() != null && oldProperty.getCategory().getName() != null) {
                                    // compare with key and Category Name
                                    if (oldProperty.getCategory().getName().equals(mergedProperty.getCategory().getName()) &&
                                            oldProperty.getKey().equals(mergedProperty.getKey()))
                                        equalCatAndKey = true;

                                    // special Case TextArea: the key is matched against the category name
                                    if (oldProperty.getKey().equals("TextArea") && oldProperty.getCategory().getName().equals(mergedProperty.getKey()))
                                        equalTextAreaValue = true;
                                }

                                // One old property may fill several merged properties. A later
                                // matching old property overwrites a value set earlier.
                                if (equalCatAndKey || equalTextAreaValue) {
                                    // both properties are the same => copy value of old to new
                                    Log.w(LOG_TAG, "transfer value for " + oldProperty.getKey() + ": " + oldProperty.getValue());
                                    mergedProperty.setValue(oldProperty.getValue());
                                    getBicyclePropertyDao().createOrUpdate(mergedProperty);
                                }
                            }
                        }


                        // move images and delete old BicycleData
                        File imagePath = new File(Config.STORAGE_BASE, Config.IMAGE_DIRECTORY);
                        File[] files = imagePath.listFiles();
                        // listFiles returns null if the directory is missing or cannot be read. In
                        // that case no images are moved.
                        if (files != null) {
                            Arrays.sort(files, new AlphanumericFileSorting());

                            for (File file : files) {
                                String filename = file.getName();
                                // iterate through all images of the old bicycle
                                if (filename.contains("bicycle_" + oldBicycle.getUid() + "_")) {
                                    // At least three parts are required, and anything after a
                                    // third underscore is dropped. For example, "bicycle_1_2.jpg"
                                    // with new uid 7 becomes "bicycle_7_2.jpg".
                                    String[] parts = filename.split("_");
                                    // replace old uid with new uid
                                    parts[1] = String.valueOf(mergedBicycle.getUid());
                                    // new path
                                    File newpath = new File(Config.STORAGE_BASE,
                                            Config.IMAGE_DIRECTORY + "/" + parts[0] + "_" + parts[1] + "_" +
                                                    parts[2]);
                                    // move images
                                    file.renameTo(newpath);
                                }
                            }
                        }

                        // The merged bicycle is saved before the old one is deleted, so its data
                        // stays stored even if the delete throws.
                        getBicycleDao().createOrUpdate(mergedBicycle);
                        // finally now delete the old one
                        getBicycleDao().delete(oldBicycle);
                    }
                } catch (SQLException e) {
                    // Thrown on, so that the open helper rolls the upgrade back and keeps the old
                    // version for the next opening; ORMLite hands it to the callers as an SQLException.
                    throw new android.database.SQLException("Unable to upgrade the database", e);
                }
            }

        } else if (newVer < oldVer) {
            // downgrade
            try {
                TableUtils.dropTable(connectionSource, Bicycle.class, true);
                TableUtils.dropTable(connectionSource, BicycleProperty.class, true);
                TableUtils.dropTable(connectionSource, Category.class, true);
                TableUtils.dropTable(connectionSource, Image.class, true);
                TableUtils.dropTable(connectionSource, User.class, true);
                onCreate(sqliteDatabase, connectionSource);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "Unable to drop tables", e);
            }
        }
    }

    // Android hands a newer stored version to onDowngrade, whose default throws.
    @Override
    public void onDowngrade(SQLiteDatabase sqliteDatabase, int oldVer, int newVer) {
        onUpgrade(sqliteDatabase, oldVer, newVer);
    }

    /**
     * force Upgrade or Downgrade of Database.
     *
     * @param context   application context
     */
    public static void forceDatabaseReload(Context context) {
        // The first getWritableDatabase call runs onCreate or onUpgrade if the stored version
        // differs. The database is then closed and opened again, and closed with its helper.
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.close();
        dbHelper.getWritableDatabase();
        dbHelper.close();
    }

    /**
     * Returns the Database Access Object for the Bicycle class
     *
     * @return The DAO
     * @throws SQLException
     */
    public Dao<Bicycle, Integer> getBicycleDao() throws SQLException {
        // The DAO is created once and cached for the lifetime of this helper instance. The other
        // getters below work the same way.
        if (bicycleDao == null) {
            bicycleDao = getDao(Bicycle.class);
        }
        return bicycleDao;
    }

    /**
     * Returns the Database Access Object for the User class
     *
     * @return The DAO
     * @throws SQLException
     */
    public Dao<User, Integer> getUserDao() throws SQLException {
        if (userDao == null) {
            userDao = getDao(User.class);
        }
        return userDao;
    }

    /**
     * Returns the Database Access Object for the BicycleProperty class
     *
     * @return The DAO
     * @throws SQLException
     */
    public Dao<BicycleProperty, Integer> getBicyclePropertyDao() throws SQLException {
        if (bicyclePropertyDao == null) {
            bicyclePropertyDao = getDao(BicycleProperty.class);
        }
        return bicyclePropertyDao;
    }

    /**
     * Returns the Database Access Object for the Category class
     *
     * @return The DAO
     * @throws SQLException
     */
    public Dao<Category, Integer> getCategoryDao() throws SQLException {
        if (categoryDao == null) {
            categoryDao = getDao(Category.class);
        }
        return categoryDao;
    }

    /**
     * Returns the Database Access Object for the Image class
     *
     * @return The DAO
     * @throws SQLException
     */
    public Dao<Image, Integer> getImageDao() throws SQLException {
        if (imageDao == null) {
            imageDao = getDao(Image.class);
        }
        return imageDao;
    }
}
