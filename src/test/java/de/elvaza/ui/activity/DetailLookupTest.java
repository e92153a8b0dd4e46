/*
 * Tests the Detail screen's lookup menu items: with a network, the search item opens a view intent
 * for a search URL built from the record's title; without one, each item toasts and starts
 * nothing. The Web rule serves canned search, video and image answers from a local HTTP server. It
 * holds AsyncTasks in a list so a test can run them when it chooses. The static helpers for
 * network state, preferences, starting Detail and picking menu items are plain functions;
 * setNetwork is also called from ExportTest.
 */
package de.elvaza.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import de.elvaza.AppUtils;
import de.elvaza.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailLookupTest {

    /** A 127.0.0.1 server answering as the services do ("Nothing..." has no hits); AsyncTasks wait in tasks. */
    static class Web extends ExternalResource {
        /**
         * Every request URI, with its query, in arrival order.
         */
        final List<String> requests = new ArrayList<>();
        /**
         * AsyncTasks captured by the overridden executor; none runs until runTasks.
         */
        final List<Runnable> tasks = new ArrayList<>();
        HttpServer server;

        @Override
        protected void before() throws Exception {
            // Sends every AsyncTask into the list instead of onto a background thread.
            ShadowPausedAsyncTask.overrideExecutor(tasks::add);
            // A 4x4 bitmap compressed once; the same bytes answer every /img/ request.
            Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            // Port 0 lets the system choose a free port; local() and the image URLs read it back
            // from the server address.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            String img = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
            server.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                requests.add(ex.getRequestURI().toString());
                String term = "";
                int start = 0;
                // String.valueOf turns a missing query into the text "null", which matches no
                // parameter, so term stays empty and start stays 0.
                for (String p : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                    String value = URLDecoder.decode(p.substring(p.indexOf('=') + 1), "UTF-8");
                    // search= and q= both set the term; start= offsets the result numbering.
                    if (p.startsWith("search=") || p.startsWith("q=")) term = value;
                    if (p.startsWith("start=")) start = Integer.parseInt(value);
                }
                StringBuilder b = new StringBuilder();
                // Two hits per request, none when the term starts with Nothing. n counts up from
                // start, so start=8 yields results numbered 8 and 9.
                for (int i = 0, n = start; i < (term.startsWith("Nothing") ? 0 : 2); i++, n++) {
                    // The hit shape depends on the path. /w/api.php returns a quoted title, the
                    // second one with " (film)". Paths starting /youtube return an item with an id
                    // and a snippet. Any other path returns an image result with a bold title and
                    // thumbnail and full URLs on this server.
                    b.append(i > 0 ? "," : "").append(path.equals("/w/api.php") ? "'" + term + (i == 0 ? "" : " (film)") + "'"
                        : path.startsWith("/youtube") ? "{'id':{'videoId':'vid" + i + "'},'snippet':{'title':'" + term + " video " + i + "'}}"
                        : "{'title':'<b>" + term + "</b> " + n + "','tbUrl':'" + img + "tb" + n + ".png','unescapedUrl':'" + img + "full" + n + ".png'}");
                }
                // Wraps the hits in the envelope for that path. The image cursor reports page
                // start/8 of two pages, so start=8 is page 1. Single quotes are swapped for double
                // quotes to make the body JSON.
                String body = (path.equals("/w/api.php") ? "['" + term + "',[" + b + "],[],[]]"
                    : path.startsWith("/youtube") ? "{'items':[" + b + "]}"
                    : "{'responseData':{'results':[" + b + "],'cursor':{'currentPageIndex':" + start / 8 + ",'pages':[{},{}]}}}")
                    .replace('\'', '"');
                byte[] bytes = path.startsWith("/img/") ? png.toByteArray() : body.getBytes("UTF-8");
                ex.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }

        @Override
        protected void after() {
            server.stop(0);
        }

        /** The code's own URL, the service's host swapped for this server. */
        String local(String url) {
            // Replaces only the https scheme and host, keeping the path and query, so requests
            // reach this server with the code's own path.
            return url.replaceFirst("^https://[^/]+", "http://127.0.0.1:" + server.getAddress().getPort());
        }

        void runTasks() {
            // Runs pending main-looper work first, since posting to the UI may queue tasks.
            shadowOf(Looper.getMainLooper()).idle();
            while (!tasks.isEmpty()) {
                // Copies and clears before running, because a task or its callbacks can queue
                // more; the loop repeats until a round queues none.
                List<Runnable> now = new ArrayList<>(tasks);
                tasks.clear();
                now.forEach(Runnable::run);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        /** SearchTask's work on the search text, here; the screen's own task (real host) is dropped. */
        void search(AbstractExternalContent screen) {
            // Drops the task the screen queued for the real host, so only the direct fetch below
            // runs.
            tasks.clear();
            String text = ((EditText) screen.findViewById(R.id.externalcontent_search)).getText().toString();
            String url = local(screen.buildUrl(AppUtils.urlEncode(text)));
            // Fetches on the test thread from the redirected URL and hands the items to
            // SearchTask's display step, then idles so the posted UI updates apply.
            new SearchTask(screen).showResults(screen.fetchItems(new DefaultHttpClient(), url));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi network info whose detailed state and connected flag both follow the argument.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
            : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    static void setPref(int key, Object value) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor prefs = AppUtils.getDefaultPreferences(context).edit();
        // key is a string resource id naming the preference; Integer values are stored as ints and
        // anything else is cast to String.
        if (value instanceof Integer) prefs.putInt(context.getString(key), (Integer) value);
        else prefs.putString(context.getString(key), (String) value);
        // commit writes synchronously, so an activity started next reads the value.
        prefs.commit();
    }

    static Detail startDetail(String title) {
        Context context = RuntimeEnvironment.getApplication();
        // Inserts a record through MainTest and passes its id as the ID extra.
        Intent intent = new Intent(context, Detail.class).putExtra("ID", MainTest.addRecord(context, title));
        return Robolectric.buildActivity(Detail.class, intent).setup().get();
    }

    static void pick(Activity activity, int itemId) {
        // Fills a fresh menu through the activity's own onCreateOptionsMenu, so findItem returns
        // the item as the activity defined it.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(itemId));
    }

    @Test
    public void gameFaqsOpensSearchPageForTitle() {
        setNetwork(true);
        Detail detail = startDetail("Super Mario");
        pick(detail, R.id.detail_gamefaqs);
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The space in the title is encoded as %20 in the query.
        assertEquals("https://gamefaqs.gamespot.com/search?game=Super%20Mario", opened.getDataString());
    }

    @Test
    public void lookupsToastInsteadWithoutNetwork() {
        setNetwork(false);
        Detail detail = startDetail("Super Mario");
        for (int item : new int[] {R.id.detail_wikipedia, R.id.detail_youtube, R.id.detail_gamefaqs}) {
            pick(detail, item);
            assertEquals("No internet connection available.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
        // Exactly three toasts, one per item.
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
