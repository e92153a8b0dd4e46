/*
 * Tests the Wikipedia lookup screen, opened from Detail's menu with the record's title as the
 * search term. The shared Web rule from DetailLookupTest collects the queued lookups in tasks and
 * the requested paths in requests. Its search call lets the queued lookup finish, and until then
 * the list shows "Searching…". Hits fill the list, and a click opens the article in the language
 * set in preferences. A new term clears the list and searches again. buildUrl and buildArticleUrl
 * take their language and result limit from preferences, and a failed request yields an empty
 * list.
 */
package de.elvaza.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.elvaza.R;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WikipediaLookupTest {
    /**
     * The rule is a field so the runner sets it up around every test.
     */
    @Rule
    public final DetailLookupTest.Web web = new DetailLookupTest.Web();

    private Wikipedia openFromDetail(String title) {
        // The network is reported as available so Detail offers the lookup.
        DetailLookupTest.setNetwork(true);
        Detail detail = DetailLookupTest.startDetail(title);
        DetailLookupTest.pick(detail, R.id.detail_wikipedia);
        Intent next = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(Wikipedia.class, next).setup().get();
    }

    private static String row(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.externalcontent_row_title)).getText().toString();
    }

    @Test
    public void searchesTitleAndOpensArticleInSettingsLanguage() {
        DetailLookupTest.setPref(R.string.prefkey_wikipedia_language, "de");
        Wikipedia wiki = openFromDetail("Super Mario");
        assertEquals("Super Mario", ((EditText) wiki.findViewById(R.id.externalcontent_search)).getText().toString());
        // Opening the screen queues exactly one lookup, which stays pending until web.search runs
        // it.
        assertEquals(1, web.tasks.size());
        assertEquals("Searching…", wiki.emptyText.getText().toString());

        web.search(wiki);
        // Only the path and query are recorded, and the space in the title is sent as %20.
        assertEquals("[/w/api.php?action=opensearch&limit=10&format=json&search=Super%20Mario]", web.requests.toString());
        ListView list = wiki.getListView();
        assertEquals(2, list.getChildCount());
        assertEquals("Super Mario", row(list, 0));
        assertEquals("Super Mario (film)", row(list, 1));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(wiki).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The article URL puts the hit's title in as it is, spaces included, on the host for the
        // "de" language.
        assertEquals("https://de.wikipedia.org/wiki/Super Mario (film)", opened.getDataString());
    }

    @Test
    public void newSearchClearsListAndNoHitsShowNoResultsText() {
        Wikipedia wiki = openFromDetail("Zelda");
        web.search(wiki);
        assertEquals(2, wiki.getListView().getCount());

        ((EditText) wiki.findViewById(R.id.externalcontent_search)).setText("Nothing like it");
        // Changing the search text empties the list at once and shows the searching text with a
        // visible progress bar.
        assertEquals(0, wiki.getListView().getCount());
        assertEquals("Searching…", wiki.emptyText.getText().toString());
        assertEquals(View.VISIBLE, wiki.emptyProgressBar.getVisibility());

        // The reply for this term has no hits, so the empty text turns to "No results." and the
        // progress bar is hidden.
        web.search(wiki);
        assertEquals(0, wiki.getListView().getCount());
        assertEquals("No results.", wiki.emptyText.getText().toString());
        assertEquals(View.GONE, wiki.emptyProgressBar.getVisibility());
    }

    @Test
    public void buildsOpensearchUrlFromSettingsAndFallsBackOnBadLimit() {
        DetailLookupTest.setPref(R.string.prefkey_wikipedia_language, "fr");
        // A limit of 0 falls back to 10, while 3 below is used as given.
        DetailLookupTest.setPref(R.string.prefkey_wikipedia_result_limit, 0);
        // Built without an intent, so no search starts and only the URL builders are used.
        Wikipedia wiki = Robolectric.buildActivity(Wikipedia.class).setup().get();
        // buildUrl takes the term already encoded and inserts it unchanged.
        assertEquals("https://fr.wikipedia.org/w/api.php?action=opensearch&limit=10&format=json&search=Mario%20Kart",
            wiki.buildUrl("Mario%20Kart"));
        assertEquals("https://fr.wikipedia.org/wiki/Mario Kart", wiki.buildArticleUrl("Mario Kart"));

        DetailLookupTest.setPref(R.string.prefkey_wikipedia_result_limit, 3);
        wiki = Robolectric.buildActivity(Wikipedia.class).setup().get();
        assertEquals("https://fr.wikipedia.org/w/api.php?action=opensearch&limit=3&format=json&search=Doom",
            wiki.buildUrl("Doom"));
    }

    @Test
    public void failedHttpsRequestYieldsNoItems() throws Exception {
        Wikipedia wiki = Robolectric.buildActivity(Wikipedia.class).setup().get();
        int closedPort;
        // Binding to port 0 takes a free loopback port, and closing the socket leaves nothing
        // listening on it, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Swaps only the scheme and host, keeping the path and query that buildUrl made.
        String url = wiki.buildUrl("Doom").replaceFirst("^https://[^/]+", "https://127.0.0.1:" + closedPort);
        // The failed request must end in an empty list rather than an exception.
        assertTrue(wiki.fetchItems(new DefaultHttpClient(), url).isEmpty());
    }
}
