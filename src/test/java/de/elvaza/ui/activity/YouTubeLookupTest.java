/*
 * Tests the YouTube lookup screen, opened from Detail and run through the shared Web rule, as in
 * the Wikipedia tests. The search URL is a Data API query carrying the term, a result limit from
 * preferences and a key parameter. Clicking a hit opens the video's watch page, or a vnd.youtube
 * URI when an installed activity handles that scheme.
 */
package de.elvaza.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.elvaza.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class YouTubeLookupTest {
    @Rule
    public final DetailLookupTest.Web web = new DetailLookupTest.Web();

    /**
     * Runs the pending lookup before returning, so the list is already filled.
     */
    private YouTube searchFromDetail(String title) {
        DetailLookupTest.setNetwork(true);
        Detail detail = DetailLookupTest.startDetail(title);
        DetailLookupTest.pick(detail, R.id.detail_youtube);
        YouTube youTube = Robolectric.buildActivity(YouTube.class, shadowOf(detail).getNextStartedActivity())
            .setup().get();
        web.search(youTube);
        return youTube;
    }

    @Test
    public void searchesTitleAndOpensVideoPage() {
        YouTube youTube = searchFromDetail("Tetris");
        assertEquals("Tetris", ((EditText) youTube.findViewById(R.id.externalcontent_search)).getText().toString());
        // The limit comes from the default of 10, and the title becomes the q parameter at the
        // end.
        assertEquals("[/youtube/v3/search?part=snippet&type=video&maxResults=10&key=YOUR_API_KEY&q=Tetris]",
            web.requests.toString());
        ListView list = youTube.getListView();
        assertEquals(2, list.getChildCount());
        assertEquals("Tetris video 0", ((TextView) list.getChildAt(0).findViewById(R.id.externalcontent_row_title)).getText());
        assertEquals("Tetris video 1", ((TextView) list.getChildAt(1).findViewById(R.id.externalcontent_row_title)).getText());

        // The second row's video id is vid1, and with no app for vnd.youtube it opens as a web
        // watch URL.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(youTube).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.youtube.com/watch?v=vid1", opened.getDataString());
    }

    @Test
    public void opensVideoInAppForVndYoutubeWhenInstalled() {
        // Registers a player activity whose filter takes ACTION_VIEW with the vnd.youtube scheme.
        // The DEFAULT category is needed for an implicit intent to resolve to it.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName player = new ComponentName("com.google.android.youtube", "com.google.android.youtube.Player");
        pm.addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("vnd.youtube");
        pm.addIntentFilterForActivity(player, filter);

        YouTube youTube = searchFromDetail("Tetris");
        ListView list = youTube.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // With a handler present, the first hit opens as vnd.youtube:vid0 instead of the https
        // page.
        assertEquals("vnd.youtube:vid0", shadowOf(youTube).getNextStartedActivity().getDataString());
    }

    @Test
    public void buildsDataApiSearchUrlAndFallsBackOnBadLimit() {
        // A limit of -1 falls back to 10, while 5 below is used as given.
        DetailLookupTest.setPref(R.string.prefkey_youtube_result_limit, -1);
        YouTube youTube = Robolectric.buildActivity(YouTube.class).setup().get();
        // The term is appended as given, already encoded.
        assertEquals("https://www.googleapis.com/youtube/v3/search?part=snippet&type=video&maxResults=10"
            + "&key=YOUR_API_KEY&q=Pac%20Man", youTube.buildUrl("Pac%20Man"));

        DetailLookupTest.setPref(R.string.prefkey_youtube_result_limit, 5);
        youTube = Robolectric.buildActivity(YouTube.class).setup().get();
        assertEquals("https://www.googleapis.com/youtube/v3/search?part=snippet&type=video&maxResults=5"
            + "&key=YOUR_API_KEY&q=Doom", youTube.buildUrl("Doom"));
    }
}
