/*
 * Exercises the image gallery opened from the main screen's Gallery button: a horizontal strip of
 * record images with a title line and an alphabetical index strip, a grid mode, and a dialog that
 * chooses which image columns feed it. Records are inserted directly through DatabaseHelper with
 * single-colour PNG files, so a loaded thumbnail is recognised by its centre pixel. Thumbnails
 * load on the AsyncTask thread pool, so tests poll with waitFor, which sleeps and drains the main
 * looper. touch simulates taps, long presses and drags, and steps the clock so that the strip's
 * scrolling settles. Every opened gallery is recorded so that tearDown can destroy those still
 * alive.
 */
package de.elvaza.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import de.elvaza.AppUtils;
import de.elvaza.R;
import de.elvaza.database.ColumnType;
import de.elvaza.database.DatabaseHelper;
import de.elvaza.database.model.ImageRecord;
import de.elvaza.database.model.ColumnSpec;
import de.elvaza.database.model.ColumnWithValue;
import de.elvaza.database.model.ValueMap;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each controller built by openGallery, kept for tearDown.
     */
    private final List<ActivityController<Gallery>> galleries = new ArrayList<>();

    @Before
    public void setUp() {
        // as the platform does for targetSdk 10
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Robolectric reports no free memory, which sizes the bitmap caches to one image
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 256 << 20 bytes = 256 MiB reported as available memory.
        memory.availMem = 256L << 20;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @After
    public void tearDown() {
        // A test may already have destroyed its gallery; destroying it again is skipped.
        for (ActivityController<Gallery> gallery : galleries) {
            if (!gallery.get().isDestroyed()) {
                gallery.pause().stop().destroy();
            }
        }
    }

    private String png(String name, int color) throws Exception {
        return png(name, color, 30);
    }

    private String png(String name, int color, int width) throws Exception {
        // Always 20 px high; the width can vary so that images whose pixels Robolectric does not
        // draw can still be told apart.
        Bitmap bitmap = Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The absolute path is the value stored in the record's image column.
        return file.getAbsolutePath();
    }

    /** Inserts a record; values are column/value pairs after the title. */
    private long record(String title, String... values) {
        DatabaseHelper db = new DatabaseHelper(context);
        // The raw map is keyed by column name, so each value is cast to ColumnSpec.
        HashMap columns = db.getColumnMap();
        ValueMap record = db.newRecord();
        record.putValue("title", new ColumnWithValue((ColumnSpec) columns.get("title"), title));
        // values must come in name/value pairs; an odd count runs past the end of the array.
        for (int i = 0; i < values.length; i += 2) {
            record.putValue(values[i], new ColumnWithValue((ColumnSpec) columns.get(values[i]), values[i + 1]));
        }
        // The returned row id is compared with the "ID" extra of the detail intent.
        long id = db.insertRecord(record);
        db.close();
        return id;
    }

    private static void idle() {
        // Runs every main-looper task that is due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 400 times, 50 ms apart (20 s), idling each time, then asserts the condition
        // once more so that a timeout fails the test.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly; returns the first match in
     * child order, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Main startMain() {
        // The package's launch intent, so Main starts as it does from the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("de.elvaza");
        return Robolectric.buildActivity(Main.class, launch).setup().get();
    }

    /** Main's Gallery button, then the gallery from the started intent. */
    private Gallery openGallery() {
        Main main = startMain();
        find(main.getWindow().getDecorView(), main.getString(R.string.main_button_gallery)).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The Gallery button must start the Gallery activity; the intent is then used to build it.
        assertEquals(Gallery.class.getName(), intent.getComponent().getClassName());
        ActivityController<Gallery> controller = Robolectric.buildActivity(Gallery.class, intent).setup();
        galleries.add(controller);
        // Idling lets the first layout and the thumbnail requests it posts run before the test
        // looks at the screen.
        idle();
        return controller.get();
    }

    /** A finger on the item at position, held for holdMs, lifted dy lower. */
    private static void touch(AdapterView<?> view, int position, long holdMs, int dy) {
        // Children are indexed from the first visible position, so the item at position must be on
        // screen.
        View child = view.getChildAt(position - view.getFirstVisiblePosition());
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding advances the main-looper clock by holdMs: 1000 ms is long enough for a long
        // press, while 0 gives a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        // A non-zero dy adds a move of dy pixels before the finger lifts, making a drag that
        // scrolls.
        if (dy != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        // a Gallery scrolls by re-posting itself, so time has to pass between its steps
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most 300 queued tasks one at a time, advancing the clock 10 ms before each, so
        // that at most 3 s of animation time passes.
        for (int i = 0; i < 300 && !looper.isIdle(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            looper.runOneTask();
        }
        idle();
    }

    private static Menu menu(Gallery gallery) {
        // The PopupMenu only supplies a Menu instance for the gallery to fill; it is never shown.
        Menu menu = new PopupMenu(gallery, gallery.titleView).getMenu();
        gallery.onCreateOptionsMenu(menu);
        gallery.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static void pick(Gallery gallery, int id) {
        gallery.onOptionsItemSelected(menu(gallery).findItem(id));
        idle();
    }

    private static Bitmap shown(View view) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        // Returns null for a missing or recycled bitmap, so that pixel checks never read a
        // recycled image.
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    private static int centerPixel(View view) {
        Bitmap bitmap = shown(view);
        // 0 when nothing is shown, which differs from every opaque colour used in these tests.
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static String titles(Gallery gallery) {
        StringBuilder titles = new StringBuilder();
        // Titles in the gallery's own record order, joined by spaces.
        for (ImageRecord entry : gallery.imageRecords) {
            titles.append(entry.title).append(' ');
        }
        return titles.toString().trim();
    }

    private static String indexTexts(Gallery gallery) {
        StringBuilder texts = new StringBuilder();
        for (View view : gallery.indexViews) {
            texts.append(((TextView) view).getText()).append(' ');
        }
        return texts.toString().trim();
    }

    private static int visibility(Gallery gallery, int id) {
        return gallery.findViewById(id).getVisibility();
    }

    @Test
    public void galleryButtonToastsWithoutImageColumnElseOpensGallery() {
        // The first open succeeds while the cover image column still exists.
        openGallery();

        DatabaseHelper db = new DatabaseHelper(context);
        assertTrue(db.removeColumn((ColumnSpec) db.getColumnMap().get("cover")));
        db.close();
        Main main = startMain();
        find(main.getWindow().getDecorView(), main.getString(R.string.main_button_gallery)).performClick();
        // Without any image column, the Gallery button toasts instead of starting the gallery.
        assertEquals(main.getString(R.string.main_toast_no_image_column), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void galleryStripShowsSortedImagesTitleIndexAndOpensDetail() throws Exception {
        long zelda = record("zelda", "cover", png("z.png", Color.RED));
        record("Asteroids", "cover", png("a.png", Color.GREEN));
        record("mario", "cover", png("m.png", Color.BLUE));
        record("Metroid", "cover", png("m2.png", Color.YELLOW));
        // Tetris has no image and is left out; the rest are sorted regardless of case.
        record("Tetris");
        Gallery gallery = openGallery();

        assertEquals(View.VISIBLE, visibility(gallery, R.id.gallery_layout_for_gallery));
        assertEquals(View.GONE, visibility(gallery, R.id.gallery_layout_for_no_images));
        assertEquals("Asteroids mario Metroid zelda", titles(gallery));
        // Start mark, one upper-case label per first letter present, then the end mark; mario and
        // Metroid share M.
        assertEquals("|\u00AB A M Z \u00BB|", indexTexts(gallery));
        assertEquals("Asteroids", gallery.titleView.getText().toString());
        AdapterView<?> images = gallery.imageGallery;
        // The first two strip children must show the green and the blue thumbnails once their
        // loads finish.
        waitFor(() -> centerPixel(images.getChildAt(0)) == Color.GREEN && centerPixel(images.getChildAt(1)) == Color.BLUE);

        // a tap on the next image selects it and moves the index to its (lower-case) letter
        touch(images, 1, 0, 0);
        assertEquals("mario", gallery.titleView.getText().toString());
        assertEquals("M", ((TextView) gallery.indexGallery.getSelectedView()).getText().toString());

        // labelPositions maps a label to its position in the index strip; tapping Z selects zelda,
        // image 3.
        touch(gallery.indexGallery, gallery.labelPositions.get("Z"), 0, 0);
        assertEquals(3, images.getSelectedItemPosition());
        assertEquals("zelda", gallery.titleView.getText().toString());

        // A 1000 ms hold on an image is a long press, which starts the detail screen with the
        // record id.
        touch(images, 3, 1000, 0);
        Intent detail = shadowOf(gallery).getNextStartedActivity();
        assertEquals(zelda, detail.getLongExtra("ID", -1));
        Detail shown = Robolectric.buildActivity(Detail.class, detail).setup().get();
        assertTrue(find(shown.getWindow().getDecorView(), "zelda") != null);
    }

    @Test
    public void gridModeShowsTitledImagesLoadsOnScrollAndStaysOnNextStart() throws Exception {
        // beta is 24 px wide and Alpha 30 px, so the grid cells can be identified by bitmap width;
        // Alpha sorts first.
        long beta = record("beta", "cover", png("b.png", Color.RED, 24));
        record("Alpha", "cover", png("a.png", Color.GREEN, 30));
        Gallery gallery = openGallery();
        waitFor(() -> centerPixel(gallery.imageGallery.getChildAt(0)) == Color.GREEN
                && centerPixel(gallery.imageGallery.getChildAt(1)) == Color.RED);
        pick(gallery, R.id.gallery_switch_view_mode);

        assertEquals(View.VISIBLE, visibility(gallery, R.id.gallery_layout_for_gridview));
        assertEquals(View.GONE, visibility(gallery, R.id.gallery_layout_for_gallery));
        AdapterView<?> grid = gallery.findViewById(R.id.gridview);
        assertEquals(2, grid.getChildCount());
        View[] cells = {grid.getChildAt(0), grid.getChildAt(1)};
        assertTrue(find(cells[0], "Alpha") != null && find(cells[1], "beta") != null);
        // their corners are drawn on a Canvas, which Robolectric leaves blank: told apart by width
        assertEquals(30, shown(cells[0].findViewById(R.id.gridview_item_image)).getWidth());
        assertEquals(24, shown(cells[1].findViewById(R.id.gridview_item_image)).getWidth());

        // The grid cache stays empty until a scroll; the 100 px drag then loads both cells.
        assertTrue(gallery.gridCache.isEmpty());
        touch(grid, 0, 0, 100);
        waitFor(() -> gallery.gridCache.size() == 2);
        // A new down and a 100 px move without an up begin another scroll, which must cancel
        // pending loads and empty gridTasks.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 105, 0));
        assertTrue("a scroll forgets the cancelled loads", gallery.gridTasks.isEmpty());

        // A long press on cell 1 opens beta's detail.
        touch(grid, 1, 1000, 0);
        assertEquals(beta, shadowOf(gallery).getNextStartedActivity().getLongExtra("ID", -1));

        // The first gallery is destroyed so that the reopened one starts from the saved view mode.
        galleries.get(0).pause().stop().destroy();
        Gallery again = openGallery();
        assertEquals(View.VISIBLE, visibility(again, R.id.gallery_layout_for_gridview));
        assertEquals(View.GONE, visibility(again, R.id.gallery_layout_for_gallery));
        // In grid mode, the switch item offers the gallery view.
        assertEquals(again.getString(R.string.gallery_gallery_view),
                menu(again).findItem(R.id.gallery_switch_view_mode).getTitle().toString());
    }

    private static String dialogItems(ListView list) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Each item is followed by "+" if checked or "-" if not, for example Cover+ Back-
            // Box-.
            items.append(list.getAdapter().getItem(i)).append(list.isItemChecked(i) ? "+ " : "- ");
        }
        return items.toString().trim();
    }

    /** Taps the given rows of the field dialog, then OK. */
    private static void tickAndSave(AlertDialog dialog, int... rows) {
        ListView list = dialog.getListView();
        for (int row : rows) {
            // Each tap toggles the row's check; the row number serves as both the position and the
            // id.
            list.performItemClick(list.getChildAt(row), row, row);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void choosingImageFieldsSavesTheTickedOnesAndReloads() throws Exception {
        DatabaseHelper db = new DatabaseHelper(context);
        db.addColumn(new ColumnSpec("back", ColumnType.image, null, null, "Back", 20, true, true, true, ""), false);
        db.addColumn(new ColumnSpec("secret", ColumnType.image, null, null, "Secret", 21, false, true, true, ""), false);
        // Secret is created with the first boolean set to false and is not offered in the dialog,
        // which lists only Cover, Back and Box.
        db.addColumn(new ColumnSpec("box", ColumnType.image, null, null, "Box", 22, true, true, true, ""), false);
        db.close();
        record("Asteroids", "cover", png("c.png", Color.RED));
        record("beta", "back", png("bb.png", Color.BLUE));
        record("Alpha", "back", png("ab.png", Color.GREEN), "secret", png("as.png", Color.BLACK));
        Gallery gallery = openGallery();
        assertEquals("Asteroids", gallery.titleView.getText().toString());

        pick(gallery, R.id.gallery_choose_image_fields);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String cover = gallery.getString(R.string.column_label_cover);
        // At the start only Cover is ticked.
        assertEquals(cover + "+ Back- Box-", dialogItems(dialog.getListView()));
        // Row 1 ticks Back and row 0 unticks Cover, so only "back" is saved.
        tickAndSave(dialog, 1, 0);

        assertEquals("back", gallery.prefs.getString(gallery.getString(R.string.prefkey_selected_image_fields), null));
        // Only records with a Back image remain, so Asteroids drops out and Alpha comes first.
        assertEquals("Alpha beta", titles(gallery));
        // the selected position now holds another record, and the title follows it
        assertEquals("Alpha", gallery.titleView.getText().toString());
        AdapterView<?> images = gallery.imageGallery;
        waitFor(() -> centerPixel(images.getChildAt(0)) == Color.GREEN && centerPixel(images.getChildAt(1)) == Color.BLUE);

        pick(gallery, R.id.gallery_switch_view_mode);
        pick(gallery, R.id.gallery_choose_image_fields);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog opened in grid mode shows the saved choice, with Back ticked.
        assertEquals(cover + "- Back+ Box-", dialogItems(dialog.getListView()));
        // Row 2 ticks Box and row 1 unticks Back; no record has a Box image, so the no-images
        // layout replaces the grid.
        tickAndSave(dialog, 2, 1);
        assertEquals(View.VISIBLE, visibility(gallery, R.id.gallery_layout_for_no_images));
        assertEquals(View.GONE, visibility(gallery, R.id.gallery_layout_for_gridview));
    }

    @Test
    public void savedFieldsNoLongerImageColumnsAreDroppedAndNoTickSavesNothing() throws Exception {
        record("beta", "cover", png("b.png", Color.RED));
        String key = context.getString(R.string.prefkey_selected_image_fields);
        // "gone" is not a column; the gallery still loads using cover alone.
        AppUtils.getDefaultPreferences(context).edit().putString(key, "gone,cover").commit();
        Gallery gallery = openGallery();
        assertEquals("beta", titles(gallery));

        pick(gallery, R.id.gallery_choose_image_fields);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cover is ticked from the saved string.
        assertTrue(dialog.getListView().isItemChecked(0));
        tickAndSave(dialog, 0);
        // Unticking the only box and saving leaves the saved string unchanged, so the gallery
        // still shows beta.
        assertEquals("gone,cover", gallery.prefs.getString(key, null));
        assertEquals("beta", titles(gallery));
    }

    @Test
    public void indexEndMarksJumpToTheFirstAndLastRecord() throws Exception {
        record("beta", "cover", png("b.png", Color.BLUE));
        // 2048 sorts before beta, and its index label is the digit 2.
        record("2048", "cover", png("2.png", Color.RED));
        Gallery gallery = openGallery();
        assertEquals("|\u00AB 2 B \u00BB|", indexTexts(gallery));
        // Selecting beta moves the index to B and brings both end marks, at positions 0 and 3,
        // into view for the taps below.
        touch(gallery.imageGallery, 1, 0, 0); // the index follows to B, with both marks in view

        // The start mark selects the first record and the end mark selects the last one.
        touch(gallery.indexGallery, 0, 0, 0);
        assertEquals(0, gallery.imageGallery.getSelectedItemPosition());
        assertEquals("2048", gallery.titleView.getText().toString());
        touch(gallery.indexGallery, 3, 0, 0);
        assertEquals(1, gallery.imageGallery.getSelectedItemPosition());
        assertEquals("beta", gallery.titleView.getText().toString());
    }

    @Test
    public void resumeAfterTheLastRecordWasDeletedLoadsOnlyTheRecordsLeft() throws Exception {
        record("Asteroids", "cover", png("a.png", Color.GREEN));
        record("mario", "cover", png("m.png", Color.BLUE));
        long zelda = record("zelda", "cover", png("z.png", Color.RED));
        Gallery gallery = openGallery();
        // Selects zelda, the last of the three records.
        gallery.imageGallery.setSelection(2);
        idle();

        galleries.get(0).pause();
        DatabaseHelper db = new DatabaseHelper(context);
        // zelda is deleted while the gallery is paused, so the resume has to reload.
        db.deleteRecord(zelda);
        db.close();
        // the strip keeps its old children until its next layout, as when a queued task ends first
        ShadowChoreographer.setPaused(true);
        galleries.get(0).resume();
        gallery.loadVisibleGalleryThumbnails();
        ShadowChoreographer.setPaused(false);
        // Unpausing and running 100 ms of the main looper lets the layout and the reload finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals("Asteroids mario", titles(gallery));
        // The selection falls back to mario, the last record left.
        assertEquals("mario", gallery.titleView.getText().toString());
        AdapterView<?> images = gallery.imageGallery;
        // The strip must end with exactly two children, showing green and blue.
        waitFor(() -> images.getChildCount() == 2
                && centerPixel(images.getChildAt(0)) == Color.GREEN && centerPixel(images.getChildAt(1)) == Color.BLUE);
    }

    @Test
    public void noImagesLayoutWhenNoRecordHasAnImage() {
        record("Tetris");
        Gallery gallery = openGallery();
        assertEquals(View.VISIBLE, visibility(gallery, R.id.gallery_layout_for_no_images));
        assertEquals(View.GONE, visibility(gallery, R.id.gallery_layout_for_gallery));
        // With no images, the no-images layout is shown and the index holds only the two end
        // marks.
        assertEquals("|\u00AB \u00BB|", indexTexts(gallery));
    }
}
