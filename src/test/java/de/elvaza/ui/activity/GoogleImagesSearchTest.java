/*
 * Robolectric tests that follow a cover image from the Add screen's source dialog through the
 * GoogleImages search screen and back into the Add row. Searches go to the local server from the
 * DetailLookupTest.Web rule rather than the network. searchLocally does the search task's fetch on
 * the test thread, and web.runTasks then runs the queued work such as thumbnail loads and
 * downloads. The tests cover paging, the view and download choices, the request code kept across
 * recreation, an empty result and a failed download.
 */
package de.elvaza.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvaza.AppUtils;
import de.elvaza.R;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleImagesSearchTest {
    /**
     * Supplies the local HTTP server (web.server), the log of requests it received (web.requests)
     * and a queue of background tasks that run only when web.runTasks is called.
     */
    @Rule
    public final DetailLookupTest.Web web = new DetailLookupTest.Web();

    private static ActivityController<Add> openAdd(String title) {
        // setup() takes the activity through create, start and resume, so the list rows exist; row
        // 0 holds the title that later becomes the search term.
        ActivityController<Add> add = Robolectric.buildActivity(Add.class).setup();
        ((EditText) add.get().getListView().getChildAt(0).findViewById(R.id.add_row_text)).setText(title);
        return add;
    }

    /** The dialog that the screen's showDialog put up. */
    private static AlertDialog shown() {
        // showDialog posts its work to the main looper, so the looper is drained first; otherwise
        // getLatestDialog could return an older dialog or null.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the Cover row's image; returns the source dialog. */
    private static AlertDialog sources(Add add) {
        // Row 1 is the Cover row; its image view opens the dialog that lists the image sources.
        add.getListView().getChildAt(1).findViewById(R.id.add_row_image).performClick();
        return shown();
    }

    private static void chooseSource(Add add, int which) {
        // In the source dialog, index 0 picks from the gallery, 1 takes a photo, 2 searches Google
        // Images and 3 clears the image, as the tests below show.
        shadowOf(sources(add)).clickOnItem(which);
    }

    /** GoogleImagesSearchTask's work on the search box, against the local server. */
    private void searchLocally(GoogleImages images) {
        // Drops any tasks left from earlier steps, so runTasks below runs only the work queued by
        // this search.
        web.tasks.clear();
        String text = ((EditText) images.findViewById(R.id.google_images_search)).getText().toString();
        // The URL is built the same way the screen builds it and then rewritten by web.local so
        // the request reaches the local server.
        String url = web.local(images.buildSearchUrl(AppUtils.urlEncode(text)));
        // Calls fetchResults directly with a new client and hands its result to onSearchDone,
        // which makes the search synchronous in the test.
        new GoogleImagesSearchTask(images).onSearchDone(images.fetchResults(new DefaultHttpClient(), url));
        web.runTasks();
    }

    private static String cell(GridView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.gridview_item_text)).getText().toString();
    }

    private static AlertDialog tapResult(GoogleImages images, int i) {
        GridView grid = images.findViewById(R.id.google_images_gridview);
        // Position and id are both i, so the tap counts as a tap on result i.
        grid.performItemClick(grid.getChildAt(i), i, i);
        return shown();
    }

    @Test
    public void searchFromAddImageChoicePagesAndPutsDownloadIntoRow() throws Exception {
        // With the extra term "cover" in the preferences, the search term "Zelda" is shown as
        // "Zelda cover" in the search box.
        DetailLookupTest.setPref(R.string.prefkey_google_images_additional_term, "cover");
        Add add = openAdd("Zelda").get();
        AlertDialog sources = sources(add);
        // There are four sources, and the third one (index 2) starts the Google Images search.
        assertEquals(4, sources.getListView().getCount());
        assertEquals("Search Google Images", ((TextView) sources.getListView().getChildAt(2)
            .findViewById(R.id.image_source_selection_text)).getText());
        shadowOf(sources).clickOnItem(2);
        ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        // The request code is the index of the chosen source, 2, and the title text is passed in
        // the SEARCH_TERM extra.
        assertEquals(2, started.requestCode);
        assertEquals("Zelda", started.intent.getStringExtra("SEARCH_TERM"));

        GoogleImages images = Robolectric.buildActivity(GoogleImages.class, started.intent).setup().get();
        assertEquals("Zelda cover", ((EditText) images.findViewById(R.id.google_images_search)).getText().toString());
        searchLocally(images);
        GridView grid = images.findViewById(R.id.google_images_gridview);
        assertEquals(2, grid.getChildCount());
        assertEquals("Zelda cover 0", cell(grid, 0));
        assertEquals("Zelda cover 1", cell(grid, 1));
        ImageView thumb = grid.getChildAt(1).findViewById(R.id.gridview_item_image);
        // A result's thumbnail is loaded by a queued task, so its bitmap exists only after
        // searchLocally has run web.runTasks.
        assertEquals(80, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        // On the first page there is no previous page, so only the next-page button is enabled.
        assertFalse(images.previousPageButton.isEnabled());
        assertTrue(images.nextPageButton.isEnabled());

        images.nextPageButton.performClick();
        searchLocally(images);
        // The second page starts at result 8, so its first cell is "Zelda cover 8"; next is
        // disabled there, which means this is the last page the server returns.
        assertEquals("Zelda cover 8", cell(grid, 0));
        assertTrue(images.previousPageButton.isEnabled());
        assertFalse(images.nextPageButton.isEnabled());
        images.previousPageButton.performClick();
        searchLocally(images);
        assertEquals("Zelda cover 1", cell(grid, 1));
        // Passes the whole request log as the failure message, so a wrong start or rsz shows every
        // URL the server received.
        assertTrue(web.requests.toString(), web.requests.get(4).contains("&start=8&rsz=8&"));

        // Item 0 of a result's dialog opens the full image with ACTION_VIEW, using the local form
        // of that result's full-size URL.
        shadowOf(tapResult(images, 1)).clickOnItem(0);
        Intent view = shadowOf(images).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(web.local("https://x/img/full1.png"), view.getDataString());

        // Item 1 downloads the image: the progress dialog stays up until the queued download runs,
        // and then the screen finishes with RESULT_OK.
        shadowOf(tapResult(images, 1)).clickOnItem(1);
        assertTrue(images.progressDialog.isShowing());
        web.runTasks();
        assertFalse(images.progressDialog.isShowing());
        assertTrue(images.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());

        // Gives the result intent back to Add; the downloaded file's path lands in the Cover
        // field, and its bytes must match what the server returns for that URL.
        shadowOf(add).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(images).getResultIntent());
        String path = (String) add.fields[1].value;
        byte[] served = new URL(view.getDataString()).openStream().readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));
        assertTrue(add.findViewById(R.id.add_save_button).isEnabled());
    }

    @Test
    public void otherImageChoicesKeepTheirMeaning() {
        Add add = openAdd("Zelda").get();
        // Sources 0 and 1 start the system picker and the camera with request codes 0 and 1.
        chooseSource(add, 0);
        ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(0, started.requestCode);
        chooseSource(add, 1);
        started = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(1, started.requestCode);

        chooseSource(add, 2);
        // The result extra EXTRA_DOWNLOADED_IMAGE is stored as the Cover field's value.
        add.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("EXTRA_DOWNLOADED_IMAGE", "/tmp/x.png"));
        assertEquals("/tmp/x.png", add.fields[1].value);
        // Choosing source 3 clears the cover, while the title in field 0 stays as it was.
        chooseSource(add, 3);
        assertNull(add.fields[1].value);
        assertEquals("Zelda", add.fields[0].value);
    }

    @Test
    public void resultGoesToRememberedRowAfterRecreationAndCancelLeavesIt() {
        ActivityController<Add> controller = openAdd("Zelda");
        chooseSource(controller.get(), 2);
        // Recreating the activity must not lose the row that asked for the image, because the
        // result arrives in a new instance.
        Add add = controller.recreate().get();
        Intent result = new Intent().putExtra("EXTRA_DOWNLOADED_IMAGE", "/tmp/y.png");
        // A cancelled result leaves the cover empty even when it carries a path.
        add.onActivityResult(2, Activity.RESULT_CANCELED, result);
        assertNull(add.fields[1].value);
        add.onActivityResult(2, Activity.RESULT_OK, result);
        assertEquals("/tmp/y.png", add.fields[1].value);
        assertEquals("Zelda", add.fields[0].value);
    }

    @Test
    public void noHitsHideGridAndPagingAndFailedDownloadToastsAndStays() {
        // "Nothing" is a term for which the local server returns no hits.
        Intent intent = new Intent().putExtra("SEARCH_TERM", "Nothing");
        GoogleImages images = Robolectric.buildActivity(GoogleImages.class, intent).setup().get();
        searchLocally(images);
        // With no hits, the grid, the searching indicator and the page buttons are all hidden.
        assertEquals(View.GONE, images.findViewById(R.id.google_images_gridview).getVisibility());
        assertEquals(View.GONE, images.searchingLayout.getVisibility());
        assertEquals(View.GONE, images.pageButtons.getVisibility());

        // Moves to the next page before typing a new query, so the next assertion shows that a new
        // query goes back to page one.
        images.queryNextPage(null);
        ((EditText) images.findViewById(R.id.google_images_search)).setText("Zelda");
        searchLocally(images);
        GridView grid = images.findViewById(R.id.google_images_gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("a new query starts on its first page", "Zelda 0", cell(grid, 0));
        // Stops the server at once, so the download that follows fails.
        web.server.stop(0);
        shadowOf(tapResult(images, 0)).clickOnItem(1);
        web.runTasks();
        // A failed download shows a toast, closes the progress dialog and leaves the screen open.
        assertEquals("The image could not be downloaded.", ShadowToast.getTextOfLatestToast());
        assertFalse(images.progressDialog.isShowing());
        assertFalse(images.isFinishing());
    }

    @Test
    public void buildsSearchUrlWithPageStartAndSize() {
        GoogleImages images = Robolectric.buildActivity(GoogleImages.class).setup().get();
        // Any "%" in the address is replaced with "-", matching the userip value the screen puts
        // in the URL.
        String ip = AppUtils.getLocalIpAddress().replaceAll("%", "-");
        // The query arrives already encoded and is used as it is; start=0 is the first page and
        // rsz=8 is the page size.
        assertEquals("https://ajax.googleapis.com/ajax/services/search/images?v=1.0&key=YOUR_API_KEY&start=0&rsz=8"
            + "&userip=" + ip + "&q=Metroid%20cover", images.buildSearchUrl("Metroid%20cover"));
    }
}
