/*
 * Robolectric tests for the launcher activity Main, covering its options menu, its dialogs and its
 * speech bubble. A first launch must show the usage statistics notice once. The menu must open the
 * Customize and Settings screens and the help and info dialogs. The bubble must name the latest
 * entry, the last viewed record and a daily random pick, which is stored in default preferences
 * and replaced when its record is gone or its date is not today. Activities within one test share
 * the application's database and preferences, so Detail's visit and the seeded preferences shape
 * what Main shows. launch is also called by MainTest.
 */
package de.elvaza.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import de.elvaza.AppUtils;
import de.elvaza.R;
import de.elvaza.database.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Builds Main from the package's launch intent, so it starts as it would from the launcher.
     * setup() carries it through to resumed and visible. The controller is returned so tests can
     * pause and resume it later.
     */
    static ActivityController<Main> launch() {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(Main.class,
                context.getPackageManager().getLaunchIntentForPackage("de.elvaza")).setup();
    }

    /**
     * Needs an alert dialog to be showing already. After the click, the main looper is idled
     * because the dialog's dismissal is queued on it, and only then is isShowing false.
     */
    private static AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    /**
     * Selects a menu item, which must be handled. The intent Main started is then built into the
     * target screen, and that screen's title is returned.
     */
    private static String open(Main main, Menu menu, int item, Class<? extends Activity> screen) {
        assertTrue(main.onOptionsItemSelected(menu.findItem(item)));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup().get().getTitle().toString();
    }

    @Test
    public void firstStartShowsNoticeOnceAndMenuOpensScreensAndDialogs() {
        Main main = launch().get();
        // On the first start, the notice is the latest dialog, and its neutral button closes it.
        AlertDialog notice = answer(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Usage statistics", shadowOf(notice).getTitle());

        // RoboMenu receives the items that onCreateOptionsMenu inflates, so findItem can resolve
        // the menu ids.
        Menu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));
        assertEquals("GameCollection » Customize fields", open(main, menu, R.id.main_menu_customize, Customize.class));
        assertEquals("GameCollection » Settings", open(main, menu, R.id.main_menu_settings, Settings.class));

        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.main_menu_help)));
        AlertDialog help = answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Help", shadowOf(help).getTitle());
        assertTrue(shadowOf(help).getMessage().toString().startsWith("Add enters a new game."));
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.main_menu_info)));
        AlertDialog info = answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("GameCollection 1.0", shadowOf(info).getTitle());

        // Launching again must not show another dialog, because the notice appears only on the
        // first start.
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void speechBubbleShowsLastViewedAndKeepsDailyPickWhileItExists() {
        Context context = RuntimeEnvironment.getApplication();
        long alpha = MainTest.addRecord(context, "Alpha");
        MainTest.addRecord(context, "Beta");
        // Opening Detail for Alpha makes Alpha the record last looked at.
        Robolectric.buildActivity(Detail.class, new Intent(context, Detail.class).putExtra("ID", alpha)).setup();
        ActivityController<Main> main = launch();
        TextView bubble = main.get().findViewById(R.id.main_speech_bubble_text);
        // Beta was added after Alpha, so Beta is the latest entry.
        assertEquals("Your latest entry:\nBeta\n\nYou last looked at:\nAlpha", bubble.getText().toString());

        MainTest.addRecord(context, "Gamma");
        SharedPreferences prefs = AppUtils.getDefaultPreferences(context);
        String dateKey = context.getString(R.string.prefkey_last_random_pick_date);
        // Today's date in the default DateFormat is the string the pick date is compared against.
        String today = java.text.DateFormat.getDateInstance().format(new java.util.Date());
        // Seeds today's pick as Alpha, so resuming must keep Alpha rather than draw at random from
        // three records.
        prefs.edit().putString(dateKey, today).putLong(context.getString(R.string.prefkey_last_random_pick_id), alpha).commit();
        // Pause and resume make Main render the bubble again.
        main.pause().resume();
        assertTrue(bubble.getText().toString().endsWith("Today's random pick from your collection:\nAlpha"));

        // a deleted pick is picked anew (Main crashed on it)
        DatabaseHelper db = new DatabaseHelper(context);
        MainTest.addRecord(context, "Delta");
        // Alpha is deleted while the preferences still point at it as today's pick.
        db.deleteRecord(alpha);
        main.pause().resume();
        // Using alpha as the default means a missing key also fails the next check.
        long pick = prefs.getLong(context.getString(R.string.prefkey_last_random_pick_id), alpha);
        assertNotEquals(alpha, pick);
        assertTrue(db.hasRecord(pick));
        assertFalse(bubble.getText().toString().contains("Alpha"));

        // a pick of another day is replaced and dated today
        prefs.edit().putString(dateKey, "Jan 1, 2000").commit();
        // The stored date is not today, so resuming must draw a new pick and store today's date.
        main.pause().resume();
        assertEquals(today, prefs.getString(dateKey, null));
        db.close();
    }
}
