/*
 * Opens a bicycle's detail screen from the main list and checks its expandable list of categories,
 * the edit dialogs, the photos, and the PDF and mail exports. open() prepares the owner, the
 * bicycle and its photo files, then stores the activity, its adapter and its list in fields that
 * the other helpers read, so every test except nextPhotoNumber calls it first. row(), flat() and
 * clickRow() turn a group and child index into the visible view and click it, and readPdf() turns
 * the written PDF into searchable text. Started intents and dialogs are read from Robolectric's
 * shadows after each menu click.
 */
package com.galdelin.polizei.bicyclePass.myBicycles.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.galdelin.polizei.bicyclePass.AppTest;
import com.galdelin.polizei.bicyclePass.Config;
import com.galdelin.polizei.bicyclePass.MainActivity;
import com.galdelin.polizei.bicyclePass.R;
import com.galdelin.polizei.bicyclePass.data.models.User;
import com.galdelin.polizei.bicyclePass.db.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBicyclesDetailsActivityTest extends AppTest {

    /** MediaStore.scanFile of the camera's file: uri calls it when the chooser starts. */
    public static class FakeMedia extends ContentProvider {
        public boolean onCreate() { return true; }
        public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Controller of the main activity, kept so that bicycleRow can cycle it through its lifecycle.
     */
    private ActivityController<MainActivity> main;
    /**
     * The uid that the main list passed in the intent's uid extra; photo and PDF file names are
     * built from it.
     */
    private int uid;
    private MyBicyclesDetailsActivity details;
    private BicycleDetailsExpandableListAdapter adapter;
    private ExpandableListView list;

    /** Owner Erika; a bicycle added with the footer row, the given photos stored, its row clicked. */
    private void open(int... photoNumbers) throws Exception {
        // The owner is stored before the bicycle is added, so the PDF and mail exports can show
        // the first name Erika.
        main = launch();
        User user = new User();
        user.setFirstName("Erika");
        OpenHelperManager.getHelper(main.get(), DatabaseHelper.class).getUserDao().createOrUpdate(user);
        OpenHelperManager.releaseHelper();
        addBicycle(main.get());
        ListView bikes = (ListView) main.get().findViewById(android.R.id.list);
        // Clicking row 0 with its item id makes the main activity start the detail screen; that
        // intent is reused to build it.
        bikes.performItemClick(null, 0, bikes.getAdapter().getItemId(0));
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        uid = started.getIntExtra("uid", -1);
        // Photo files are written before the activity is built, so it finds them during setup.
        for (int n : photoNumbers) jpeg(new File(imageDir, "bicycle_" + uid + "_" + n + ".jpg"));
        details = Robolectric.buildActivity(MyBicyclesDetailsActivity.class, started).setup().get();
        adapter = (BicycleDetailsExpandableListAdapter) details.getExpandableListAdapter();
        list = details.getExpandableListView();
        idle();
    }

    private static void jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 300 by 200 JPEG, so decoding works when the activity loads it.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The list's view of a group (child -1) or of a child, its group expanded. */
    private View row(int group, int child) {
        // Expanding first puts the child into the flat list, and setSelection scrolls it into
        // view. getChildAt counts only visible rows, so the index is the flat position minus the
        // first visible one: flat 7 with first visible 5 gives child 2.
        list.expandGroup(group);
        idle();
        int flat = flat(group, child);
        list.setSelection(flat);
        idle();
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private int flat(int group, int child) {
        // Packs the indexes as ExpandableListView does and maps them to the flat position, which
        // counts group headers and the children of expanded groups.
        return list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child));
    }

    private AlertDialog clickRow(int group, int child) {
        // The click goes through the list's item-click handling; the edit dialog it opens is then
        // the latest dialog.
        list.performItemClick(row(group, child), flat(group, child), 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void save(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static EditText field(AlertDialog dialog) {
        return (EditText) dialog.findViewById(R.id.my_bicycles_details_dialog_edittext);
    }

    private void edit(int group, int child, String value) {
        AlertDialog dialog = clickRow(group, child);
        field(dialog).setText(value);
        save(dialog);
    }

    private String message() {
        // Messages are shown by a DialogFragment tagged "dialog"; its message argument is read
        // instead of the rendered text.
        return ((DialogFragment) details.getFragmentManager().findFragmentByTag("dialog")).getArguments().getString("message");
    }

    private File pdfFile() {
        // Path where both exports are expected, named after the uid.
        return new File(Environment.getExternalStorageDirectory(), Config.PDF_DIRECTORY + "/Fahrradpass_" + uid + ".pdf");
    }

    /** The PDF's bytes, then the texts of its deflated page streams, a line each. */
    private String readPdf() throws Exception {
        byte[] bytes = Files.readAllBytes(pdfFile().toPath());
        // ISO-8859-1 maps each byte to one char, so match offsets in the string are byte offsets
        // into the array.
        StringBuilder pdf = new StringBuilder(new String(bytes, ISO_8859_1));
        // Each content stream's dictionary ends with its filter and length just before the stream
        // keyword; the length gives how many compressed bytes follow.
        Matcher stream = Pattern.compile("/FlateDecode\n/Length (\\d+)\n>>\nstream\n").matcher(pdf.toString());
        while (stream.find()) {
            byte[] page = new InflaterInputStream(new ByteArrayInputStream(bytes, stream.end(), Integer.parseInt(stream.group(1)))).readAllBytes();
            // Text is drawn as hex strings in angle brackets; each is decoded and appended on its
            // own line, so a label followed by its value reads as label, newline, value.
            Matcher hex = Pattern.compile("<([0-9A-F]+)>").matcher(new String(page, ISO_8859_1));
            while (hex.find()) pdf.append(new String(HexFormat.of().parseHex(hex.group(1)), ISO_8859_1)).append('\n');
        }
        return pdf.toString();
    }

    /** The bicycles tab's first row, back on MainActivity. */
    private View bicycleRow() {
        // Stopping and restarting the main activity makes its list reload, so the row shows what
        // the detail screen saved.
        main.pause().stop().restart().resume();
        ListView bikes = (ListView) main.get().findViewById(android.R.id.list);
        return bikes.getAdapter().getView(0, null, bikes);
    }

    private Intent choosePhoto() {
        Robolectric.buildContentProvider(FakeMedia.class).create("media");
        shadowOf(details).clickMenuItem(R.id.add_photo);
        // The photo choice is started for a result; its intent is the chooser that the tests later
        // hand back to receiveResult.
        return shadowOf(details).getNextStartedActivityForResult().intent;
    }

    private static int shown(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty parts, so the part count minus one is the number of
        // occurrences: "aXbX" split on X gives a, b and an empty part, so 2; quote makes the part
        // literal.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private Intent sent(int menuItem) {
        shadowOf(details).clickMenuItem(menuItem);
        // Mail menu items start a chooser; the send intent is its EXTRA_INTENT.
        return shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsCategoriesRowsArrowsAndInfo() throws Exception {
        open();
        String groups = "";
        // Each group as its name and child count; the photo group has no child rows.
        for (int i = 0; i < adapter.getGroupCount(); i++) groups += adapter.getGroup(i) + " " + adapter.getChildrenCount(i) + ", ";
        assertEquals("Fotos 0, Rahmennummer 1, Codiernummer 1, Fahrraddaten 6, Fahrradbeschreibung 20, Zubehör 5, "
                + "Sonstiges Zubehör 1, Beschädigungen 1, ", groups);
        // Group 3 child 1 shows its label upper-cased and the no-value text as its value.
        assertEquals(Arrays.asList("HERSTELLER", "keine Angabe"), texts(row(3, 1)));

        // row() has expanded group 1, so it shows the down arrow.
        assertEquals(View.VISIBLE, shown(row(1, -1), R.id.my_bicycles_details_list_groupcell_arrow_down));
        list.collapseGroup(1);
        idle();
        // The header is fetched again after collapsing, from the list's current children.
        View group = list.getChildAt(flat(1, -1) - list.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, shown(group, R.id.my_bicycles_details_list_groupcell_arrow));
        assertEquals(View.GONE, shown(group, R.id.my_bicycles_details_list_groupcell_arrow_down));

        // Group 1's info button opens SimpleTextActivity with the frame number info text; group 3
        // has no info button.
        group.findViewById(R.id.my_bicycles_details_list_groupcell_info_button).performClick();
        Intent info = shadowOf(details).getNextStartedActivity();
        assertEquals(SimpleTextActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(details.getString(R.string.framenumber_info), info.getStringExtra("content"));
        assertEquals(View.GONE, shown(row(3, -1), R.id.my_bicycles_details_list_groupcell_info_button));
    }

    @Test
    public void editsValuesAndListFollows() throws Exception {
        open();
        // Children 1 and 2 of group 3 take the manufacturer and the model that the main row joins.
        edit(3, 1, "Gazelle");
        edit(3, 2, "Chamonix");
        assertEquals("Gazelle", texts(row(3, 1)).get(1));
        ((Spinner) row(3, 0).findViewById(R.id.my_bicycles_details_list_cell_value)).setSelection(4);
        idle();
        // The home menu item finishes the screen.
        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
        // the bicycles tab reads the stored values again
        assertEquals(Arrays.asList("E-Bike", "Gazelle Chamonix"), texts(bicycleRow()));
    }

    /** A photo from the gallery. */
    @Test
    public void addsPhotoFromGallery() throws Exception {
        open();
        Intent chooser = choosePhoto();
        // The chooser offers camera capture as its first extra intent beside the picker.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());
        File picture = temp.newFile("picture.jpg");
        jpeg(picture);
        // A result with data is taken as a picked image and copied into the image directory under
        // the next free number, 0 here.
        shadowOf(details).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        assertTrue(new File(imageDir, "bicycle_" + uid + "_0.jpg").exists());
        // The photo group's pager now has one page.
        assertEquals(1, ((ViewPager) row(0, -1).findViewById(R.id.viewPager)).getAdapter().getCount());

        ImageView icon = (ImageView) bicycleRow().findViewById(R.id.myBicycles_list_cell_icon_bike);
        // -1 from getCreatedFromResId means the list icon is no longer the resource drawable but
        // the photo.
        assertEquals(-1, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deletesShownPhoto() throws Exception {
        open(0, 1);
        ViewPager pager = (ViewPager) row(0, -1).findViewById(R.id.viewPager);
        // Page 1 is expected to show file 1, which the confirmed delete removes; file 0 and one
        // page stay.
        pager.setCurrentItem(1);
        shadowOf(details).clickMenuItem(R.id.delete_photo);
        idle();
        save((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("bicycle_" + uid + "_0.jpg"), Arrays.asList(imageDir.list()));
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void showsPdf() throws Exception {
        open(0, 1, 2);
        // The activity starts the view intent only when a viewer resolves for this exact file and
        // type, so one is registered here.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(pdfFile()), "application/pdf"), viewer);
        shadowOf(details).clickMenuItem(R.id.generate_pdf);
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(pdfFile().getPath(), view.getData().getPath());

        // Texts come in drawing order, each on its own line: group heading, row label, value.
        String pdf = readPdf();
        assertTrue(pdf.startsWith("%PDF"));
        for (String text : new String[]{details.getString(R.string.app_name), "Vorname\nErika", "\nRahmennummer\nRahmennummer\nkeine Angabe",
                "Hersteller\nkeine Angabe", "Beschädigungen\nkeine Angabe", "\nFotos\n"}) {
            assertTrue(text, pdf.contains(text));
        }
        // the header image on each page, the three photos on the last
        assertEquals(count(pdf, "/Type /Page\n") - 1 + 3, count(pdf, "/Subtype /Image"));
    }

    @Test
    public void mailsPdf() throws Exception {
        open();
        // The PDF is written before the send intent is built; the subject joins the app name and
        // the type value with a colon.
        Intent send = sent(R.id.mail_pdf);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals(pdfFile().getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(readPdf().contains("Hersteller\n"));
        assertEquals(details.getString(R.string.app_name) + ": " + adapter.getChild(3, 0).getValue(),
                send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void mailsText() throws Exception {
        open();
        Intent send = sent(R.id.mail_text);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The text lists rows as label: value, with each group's name on its own line before them.
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Vorname: Erika\n"));
        assertTrue(text, text.contains("\nRahmennummer\nRahmennummer: keine Angabe\n"));
        assertTrue(text, text.contains("Hersteller: keine Angabe\n"));
    }

    /** Type: spinner, no dialog; other accessories, damage: text area; purchase date: date; else a line. */
    @Test
    public void rowKindPerKey() throws Exception {
        open();
        // Child types are 0 for the spinner, 1 for the text area and 2 for a single line; the date
        // row is checked through its dialog.
        assertEquals(Arrays.asList(0, 2, 1, 1), Arrays.asList(adapter.getChildType(3, 0),
                adapter.getChildType(3, 1), adapter.getChildType(6, 0), adapter.getChildType(7, 0)));
        assertTrue(field(clickRow(3, 1)).isSingleLine());
        // The text-area dialog's field has at least four lines.
        assertEquals(4, field(clickRow(7, 0)).getMinLines());

        AlertDialog date = clickRow(3, 3);
        ((DatePicker) date.findViewById(R.id.my_bicycles_details_dialog_datePicker)).updateDate(2015, 2, 7);
        save(date);
        assertEquals("7.3.2015", adapter.getChild(3, 3).getValue());
    }

    /** Also on recycled rows. */
    @Test
    public void dropShadowOnFirstRowOnly() throws Exception {
        open();
        // Child 1 is inflated fresh with its shadow hidden; passing that same view back for child
        // 0 must make the shadow visible again, so visibility is set on every bind.
        View second = adapter.getChildView(4, 1, false, null, list);
        assertEquals(View.INVISIBLE, shown(second, R.id.my_bicycles_details_list_cell_dropShadow));
        adapter.getChildView(4, 0, false, second, list);
        assertEquals(View.VISIBLE, shown(second, R.id.my_bicycles_details_list_cell_dropShadow));
    }

    @Test
    public void nextPhotoNumber() {
        assertEquals(0, MyBicyclesDetailsActivity.nextPhotoNumber(new ArrayList<File>()));
        // The next number is one more than the highest numeric suffix, and 0 for no files: 0, 10
        // and 9 give 10 + 1 = 11, not the string order in which 9 would win.
        assertEquals(11, MyBicyclesDetailsActivity.nextPhotoNumber(Arrays.asList(
                new File("bicycle_3_0.jpg"), new File("bicycle_3_10.jpg"), new File("bicycle_3_9.jpg"))));
    }

    /** No viewer: the message; no photos: no photo page, only the header images. */
    @Test
    public void pdfWithoutViewerAndWithoutPhotos() throws Exception {
        open();
        // No viewer is registered, so the PDF is still written but the not-found message is shown.
        shadowOf(details).clickMenuItem(R.id.generate_pdf);
        idle();
        assertEquals(details.getString(R.string.myBicycles_details_pdfAppNotFound), message());
        String pdf = readPdf();
        assertFalse(pdf.contains("\nFotos\n"));
        // With no photos, the image count equals the page count and no photo heading is drawn.
        assertEquals(count(pdf, "/Type /Page\n"), count(pdf, "/Subtype /Image"));
    }

    /** The camera's file is stored as next number and removed; without data or file the corrupt message. */
    @Test
    public void cameraPhotoAndCorruptPhoto() throws Exception {
        // Photo 4 already exists, so the next number is 5.
        open(4);
        Intent chooser = choosePhoto();
        File camera = new File(Environment.getExternalStorageDirectory(), "Fahrradpass/camera_temp.jpg");
        jpeg(camera);
        // No result data means the camera wrote to its temp file, which is moved to the next
        // number.
        shadowOf(details).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(new File(imageDir, "bicycle_" + uid + "_5.jpg").exists());
        assertFalse(camera.exists());

        // The same empty result again finds no temp file and shows the corrupt-photo message; only
        // photos 4 and 5 remain.
        shadowOf(details).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        assertEquals(details.getString(R.string.myBicycles_details_photos_corrupt_error), message());
        assertEquals(2, imageDir.list().length);
    }
}
