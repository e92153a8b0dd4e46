/*
 * Checks that tapping the cover on a record's Detail screen opens the Image screen. The Image
 * screen shows the cover in a WebView with built-in zoom, loaded through loadDataWithBaseURL as
 * HTML with an img tag that points at the file.
 */
package de.elvaza.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;

import de.elvaza.R;

@RunWith(RobolectricTestRunner.class)
public class ImageScreenTest {

    @Test
    public void tappingDetailImageShowsItInZoomableWebView() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Adds games with a cover file named cover.png in the files directory and opens the Detail
        // screen for them.
        Detail detail = DetailRecordTest.open(DetailRecordTest.addGamesWithCover(context));
        // Row 1 of the detail list holds the image, and tapping it starts the Image activity.
        detail.getListView().getChildAt(1).findViewById(R.id.detail_row_imageview).performClick();
        Image image = Robolectric.buildActivity(Image.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("GameCollection » Image", image.getTitle().toString());

        WebView web = image.findViewById(R.id.image);
        assertTrue(web.getSettings().getBuiltInZoomControls());
        File cover = new File(context.getFilesDir(), "cover.png");
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // The base URL is the directory that holds the cover, and the img tag uses the file's
        // absolute path.
        assertEquals("file://" + cover.getParent(), page.baseUrl);
        assertEquals("text/html", page.mimeType);
        assertTrue(page.data, page.data.contains("<img src=\"" + cover.getAbsolutePath() + "\""));
    }
}
