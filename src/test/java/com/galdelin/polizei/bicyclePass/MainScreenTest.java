/*
 * Drives the main activity's four pager tabs under Robolectric and checks what each one stores or
 * starts. Tests launch the activity, add bicycles with addBicycle, change stored values directly
 * through the ORMLite DAOs, and then make the list read them again by pausing and resuming. Rows
 * are compared as the lists of texts that texts() collects from a view. idle() is called after
 * each click or page change, before dialogs, pages or started intents are asserted.
 */
package com.galdelin.polizei.bicyclePass;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galdelin.polizei.bicyclePass.data.models.BicycleProperty;
import com.galdelin.polizei.bicyclePass.db.DatabaseHelper;
import com.galdelin.polizei.bicyclePass.info.LegalActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs: bicycles, pass info, owner data, info, and the exit question. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    /**
     * The bicycle list is the activity's android.R.id.list; its adapter ends with a footer row, so
     * one bicycle gives a count of 2.
     */
    private static ListView bicycleList(MainActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Builds the row view fresh from the adapter rather than taking it from the screen, so rows
     * off screen can be read too.
     */
    private static List<String> row(MainActivity activity, int position) {
        ListView list = bicycleList(activity);
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** Sets the value of a stored property of every bicycle with the given key and uid. */
    private static void setValue(MainActivity activity, int uid, String key, String value) throws Exception {
        Dao<BicycleProperty, Integer> dao = OpenHelperManager.getHelper(activity, DatabaseHelper.class).getBicyclePropertyDao();
        // Only properties with a matching key are fetched; they are then filtered by their
        // bicycle's uid, so other bicycles keep their values.
        for (BicycleProperty property : dao.queryForEq("key", key)) {
            if (property.getBicycle().getUid() == uid) {
                property.setValue(value);
                dao.update(property);
            }
        }
        // Each getHelper is paired with releaseHelper, so the helper's usage count returns to
        // where it was.
        OpenHelperManager.releaseHelper();
    }

    /**
     * Pages are switched on the pager itself; idle() then lets the new page build its views.
     */
    private static void showTab(MainActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        idle();
    }

    @Test
    public void addedBicycleIsListedWithAllCategories() throws Exception {
        MainActivity activity = launch().get();
        String noValue = activity.getString(R.string.myBicycles_details_noValue);

        addBicycle(activity);

        // One bicycle row plus the footer row.
        assertEquals(2, bicycleList(activity).getAdapter().getCount());
        // A new bicycle has no type, manufacturer or model, so both texts of its row are the
        // no-value string.
        assertEquals(java.util.Arrays.asList(noValue, noValue), row(activity, 0));
        DatabaseHelper helper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        // Eight categories match the eight groups that the details screen shows for a bicycle.
        assertEquals(8, helper.getCategoryDao().countOf());
        assertEquals(36, helper.getBicyclePropertyDao().countOf());
        OpenHelperManager.releaseHelper();
    }

    /** The list row and the subtitle's rules: join, skip of no-value parts, cut past 35 characters. */
    @Test
    public void listShowsTypeAndManufacturerWithModel() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // The values below address the bicycles by uids 1 to 4, which the test expects rows 0 to 3
        // to show in that order.
        for (int i = 0; i < 4; i++) {
            addBicycle(activity);
        }
        setValue(activity, 1, "Radtyp", "E-Bike");
        setValue(activity, 1, "Hersteller", "Kalkhoff");
        setValue(activity, 1, "Model", "Image 5");
        setValue(activity, 2, "Model", "Image 5");
        // Joined, manufacturer and model give "Eine sehr lange Herstellerbezeichnung X", 39
        // characters, so the subtitle keeps the first 35 and adds three dots.
        setValue(activity, 4, "Hersteller", "Eine sehr lange Herstellerbezeichnung");
        setValue(activity, 4, "Model", "X");
        // A photo file named after uid 1 with number 0 should become row 0's thumbnail.
        Bitmap photo = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(imageDir, "bicycle_1_0.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Pausing and resuming makes the list read again the values written straight to the DAO
        // and the photo on disk.
        controller.pause().resume();
        idle();

        String noValue = activity.getString(R.string.myBicycles_details_noValue);
        assertEquals(java.util.Arrays.asList("E-Bike", "Kalkhoff Image 5"), row(activity, 0));
        // Bicycle 2 has a model but no manufacturer, so the subtitle skips the no-value part and
        // shows only the model.
        assertEquals("Image 5", row(activity, 1).get(1));
        // Bicycle 3 has neither, so the subtitle is the no-value string itself.
        assertEquals(noValue, row(activity, 2).get(1));
        assertEquals("Eine sehr lange Herstellerbezeichnu...", row(activity, 3).get(1));

        ListView list = bicycleList(activity);
        ImageView thumbnail = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.myBicycles_list_cell_icon_bike);
        // Row 0 shows its stored photo as a bitmap; row 1, with no photo, keeps the resource icon.
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        ImageView icon = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.myBicycles_list_cell_icon_bike);
        assertEquals(R.drawable.cell_icon_bike, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** The row's context menu deletes the bicycle and its photos. */
    @Test
    public void contextMenuDeletesBicycleAndPhotos() throws Exception {
        MainActivity activity = launch().get();
        addBicycle(activity);
        addBicycle(activity);
        // Photo files carry the bicycle uid in their names, so deleting bicycle 1 must leave
        // bicycle 2's file.
        File photo = new File(imageDir, "bicycle_1_0.jpg");
        File otherPhoto = new File(imageDir, "bicycle_2_0.jpg");
        assertTrue(photo.createNewFile() && otherPhoto.createNewFile());

        idle();
        ListView list = bicycleList(activity);
        // Child 0 is bicycle 1's row; its context menu shows as an AlertDialog whose first item is
        // the delete entry.
        list.showContextMenuForChild(list.getChildAt(0));
        idle();
        AlertDialog contextMenu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.deleteEntry), contextMenu.getListView().getAdapter().getItem(0).toString());
        shadowOf(contextMenu).clickOnItem(0);
        idle();

        // Three rows shrink to the remaining bicycle plus the footer.
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(photo.exists());
        assertTrue(otherPhoto.exists());

        list.showContextMenuForChild(list.getChildAt(list.getChildCount() - 1)); // the footer row: no menu
        idle();
        // No new dialog means the latest dialog is still the menu shown before.
        assertSame(contextMenu, ShadowDialog.getLatestDialog());
    }

    /** The flyer button opens the flyer address. */
    @Test
    public void passInfoOpensFlyer() {
        MainActivity activity = launch().get();
        showTab(activity, 1);

        activity.findViewById(R.id.passInfo_button_flyer).performClick();

        // The click starts a view intent whose data is the flyer URL string resource.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.passInfo_flyer_url), intent.getDataString());
    }

    /** A field saved on focus loss and one on Done show again when the tab is built anew. */
    @Test
    public void ownerDataIsSavedAndShownAgain() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        showTab(activity, 2);
        // The owner tab builds one row per field: seven rows, the first labelled with the first
        // userData_labels entry.
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.user_data_container);
        assertEquals(7, rows.getChildCount());
        assertEquals(activity.getResources().getStringArray(R.array.userData_labels)[0], texts(rows.getChildAt(0)).get(0));

        // Each field's view id is its row index, so row 0 holds id 0 and row 6 holds id 6.
        EditText firstName = (EditText) rows.getChildAt(0).findViewById(0);
        // Focus is taken and then cleared, so this value is saved on focus loss, with no Done
        // action.
        firstName.requestFocus();
        firstName.setText("Erika");
        firstName.clearFocus();
        EditText email = (EditText) rows.getChildAt(6).findViewById(6);
        email.setText("erika@example.org");
        // The email field is never focused; only the Done editor action saves it.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // A second activity builds the tab from scratch, so the values can only come from storage;
        // text 1 of each row is its value.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        showTab(again, 2);
        LinearLayout newRows = (LinearLayout) again.findViewById(R.id.user_data_container);
        assertEquals("Erika", texts(newRows.getChildAt(0)).get(1));
        assertEquals("erika@example.org", texts(newRows.getChildAt(6)).get(1));
        controller.destroy();
    }

    /** Legal, recommend and the version row. */
    @Test
    public void infoTabOpensLegalAndRecommends() {
        MainActivity activity = launch().get();
        showTab(activity, 3);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The info page's list lives in the fragment that the pager adapter returns for page 3.
        ListView list = (ListView) ((IconTabFragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // The third row's second text is the version string.
        assertEquals("2.1.1", texts(list.getAdapter().getView(2, null, list)).get(1));

        // Row 0 starts LegalActivity; building it from that intent shows that it loads the bundled
        // legal.html asset into its WebView.
        list.performItemClick(null, 0, 0);
        Intent legal = shadowOf(activity).getNextStartedActivity();
        assertEquals(LegalActivity.class.getName(), legal.getComponent().getClassName());
        LegalActivity legalActivity = Robolectric.buildActivity(LegalActivity.class, legal).setup().get();
        WebView webView = (WebView) legalActivity.findViewById(R.id.legal_webView);
        assertEquals("file:///android_asset/legal.html", shadowOf(webView).getLastLoadedUrl());

        // Row 1 starts a chooser wrapping a send intent that carries the recommend text.
        list.performItemClick(null, 1, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.recommendText), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The back key asks; no keeps the app, yes finishes it. */
    @Test
    public void backKeyAsksBeforeExit() {
        MainActivity activity = launch().get();

        // Back does not finish at once: it shows a dialog, and its negative button leaves the
        // activity running.
        activity.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exitApp), shadowOf(dialog).getTitle().toString());
        // The positive button of the exitApp dialog finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
