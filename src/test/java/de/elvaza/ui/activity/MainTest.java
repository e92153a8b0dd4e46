/*
 * Tests Main's speech bubble on an empty database and with records. With records, the bubble's
 * latest and random entries are links that start Detail. addRecord is shared with MainMenuTest and
 * SettingsTest; it stores a record whose title field is set and returns the record's id from
 * ListActivityTest.add.
 */
package de.elvaza.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import de.elvaza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    static long addRecord(Context context, String title) {
        return ListActivityTest.add("title", title);
    }

    @Test
    public void speechBubbleShowsDefaultTextOnEmptyDatabase() {
        Main main = MainMenuTest.launch().get();
        TextView bubble = main.findViewById(R.id.main_speech_bubble_text);
        // The default text resource contains markup tags, which are stripped before comparing. The
        // bubble's object replacement characters, U+FFFC, which hold non-text spans, are removed
        // as well.
        assertEquals(main.getString(R.string.main_speech_bubble_default).replaceAll("<[^>]*>", "").trim(),
                bubble.getText().toString().replace("\uFFFC", "").trim());
    }

    @Test
    public void speechBubbleLinksLatestAndRandomRecordsToDetail() {
        Context context = RuntimeEnvironment.getApplication();
        addRecord(context, "Alpha");
        addRecord(context, "Beta");
        long latest = addRecord(context, "Gamma");

        Main main = MainMenuTest.launch().get();
        TextView bubble = main.findViewById(R.id.main_speech_bubble_text);
        String text = bubble.getText().toString();
        assertTrue(text, text.contains(main.getString(R.string.main_speechbubble_latest_game_entry)));
        assertTrue(text, text.contains(main.getString(R.string.main_speechbubble_randomly_picked_game)));
        URLSpan[] links = ((Spanned) bubble.getText()).getSpans(0, text.length(), URLSpan.class);
        // Two links are expected: one for the latest entry and one for the random pick.
        assertEquals(2, links.length);
        assertEquals("Detail://?ID=" + latest, links[0].getURL().replace(Detail.class.getName(), "Detail"));

        // Clicking the link must start an intent that the package manager resolves to the Detail
        // activity.
        links[0].onClick(bubble);
        Intent opened = shadowOf(main).getNextStartedActivity();
        ResolveInfo target = main.getPackageManager().resolveActivity(opened, 0);
        assertNotNull(target);
        assertEquals(Detail.class.getName(), target.activityInfo.name);
    }
}
