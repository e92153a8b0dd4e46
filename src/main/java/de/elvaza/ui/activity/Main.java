/*
 * Start screen of the app, with a speech bubble, navigation buttons and an options menu. onCreate
 * opens the database and preferences, applies the logo font, and calls checkAppVersion, which
 * clears the saved filters when the stored last-run version is below 3 and then stores the current
 * version code. On every resume the speech bubble is rebuilt from up to three HTML entries with
 * record links: the newest record, the last viewed record, and a random record that stays the same
 * for one day. onStart shows a one-time analytics notice. The buttons and menu items start other
 * activities or show dialogs, and the gallery is refused with a toast when the database has no
 * image column.
 */
package de.elvaza.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.elvaza.AnalyticsManager;
import de.elvaza.AppUtils;
import de.elvaza.R;
import de.elvaza.database.DatabaseHelper;
import de.elvaza.database.model.ValueMap;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Main extends Activity {
  private DatabaseHelper database;
  private com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
  /**
   * Replaced with a fresh toast in startGalleryActivity each time it is shown.
   */
  private Toast toast;
  /**
   * Passed to Html.fromHtml to supply the images referenced in the speech bubble's HTML.
   */
  private Html.ImageGetter imageGetter = new MainEmoticonImageGetter( this );
  private SharedPreferences preferences;
  private SharedPreferences.Editor preferencesEditor;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);

    analytics = AnalyticsManager.getTracker(this);

    database = new DatabaseHelper(this);
    preferences = AppUtils.getDefaultPreferences(this);
    preferencesEditor = preferences.edit();
    toast = AppUtils.makeCenteredToast(this);

    TextView txtAppName = (TextView) findViewById( R.id.main_app_name);
    txtAppName.setTypeface(Typeface.createFromAsset(this.getAssets(), "DroidLogo.ttf"));

    checkAppVersion();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    database.close();
    analytics.dispatch();
  }

  @Override
  protected void onResume() {
    super.onResume();

    analytics.trackPageView("/" + this.getLocalClassName());

    // Rebuilding on each resume means that records added, viewed or deleted on other screens are
    // reflected when the user returns.
    updateSpeechBubble();
  }

  public boolean onCreateOptionsMenu(Menu aMenu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.main_menu, aMenu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem anItem) {
    boolean actionTriggered = false;
    Intent intent;

    switch (anItem.getItemId()) {
      case R.id.main_menu_customize:
        intent = new Intent( this, Customize.class );
        startActivity( intent );
        actionTriggered = true;
        break;
      case R.id.main_menu_settings:
        intent = new Intent( this, Settings.class );
        startActivity( intent );
        actionTriggered = true;
        break;
      case R.id.main_menu_help:
        analytics.trackEvent("ui_interaction", "help_viewed", this.getLocalClassName(), 0);

        showHelpDialog();
        actionTriggered = true;
        break;
      case R.id.main_menu_info:
        analytics.trackEvent("ui_interaction", "info_viewed", this.getLocalClassName(), 0);

        showInfoDialog();
        actionTriggered = true;
        break;
      default:
        actionTriggered = super.onOptionsItemSelected( anItem );
    }
    return actionTriggered;
  }

  /**
   * Zeichnet die Sprechblase
   */
  private void updateSpeechBubble() {
    // Each entry is an HTML fragment; the entries are later joined with blank lines between them.
    ArrayList entries = new ArrayList();

    int gameCount = database.count();

    // Neuester Eintrag
    if (gameCount > 0) {
      // Called only when at least one record exists, so there is a newest id to fetch.
      long recordId = database.getLatestId();
      ValueMap record = database.getRecord( recordId );
      entries.add(getString(R.string.main_speechbubble_latest_game_entry) + "<br>"
          + Detail.buildRecordLink(recordId, (String) record.getValue("title")));
    }

    // Zuletzt betrachteter Eintrag
    long lastViewedRecordId = preferences.getLong( getString( R.string.prefkey_last_viewed_game_id ), Long.MIN_VALUE );
    // Long.MIN_VALUE is the default that means no id was stored, and hasRecord skips a record that
    // has since been deleted.
    if (lastViewedRecordId != Long.MIN_VALUE && database.hasRecord(lastViewedRecordId)) {
      ValueMap record = database.getRecord(lastViewedRecordId);
      entries.add(getString(R.string.main_speechbubble_last_viewed_game) + "<br>"
          + Detail.buildRecordLink(lastViewedRecordId, (String) record.getValue("title")));
    }

    // Zufällige Auswahl
    if (gameCount >= 3) {
      // Today's date in the default locale format; the comparison is plain string equality, so a
      // change in the date format alone also triggers a new pick.
      String pickDate = DateFormat.getDateInstance().format( new Date() );
      // Fehlt eine gespeicherte Auswahl oder stammt sie von einem anderen Tag,
      // wird ein zufälliger Eintrag gewählt und das Datum gespeichert.
      if (!preferences.contains( getString( R.string.prefkey_last_random_pick_date ) ) || !preferences.contains( getString( R.string.prefkey_last_random_pick_id ) )
          || !database.hasRecord( preferences.getLong( getString( R.string.prefkey_last_random_pick_id ), Long.MIN_VALUE ) )) {
        // Makes a new pick when either key is missing or the stored record no longer exists, and
        // stores today's date with it.
        preferencesEditor.putString( getString( R.string.prefkey_last_random_pick_date ), pickDate );
        preferencesEditor.putLong( getString( R.string.prefkey_last_random_pick_id ), database.getRandomId() );
        preferencesEditor.commit();
      }
      // Makes a new pick when the stored date is not today. For example, a date from yesterday
      // gets a new random id; on the same day the id is kept, so the pick stays stable until the
      // date changes.
      if (!pickDate.equals(preferences.getString(getString(R.string.prefkey_last_random_pick_date), pickDate))) {
        preferencesEditor.putString( getString( R.string.prefkey_last_random_pick_date ), pickDate );
        preferencesEditor.putLong( getString( R.string.prefkey_last_random_pick_id ), database.getRandomId() );
        preferencesEditor.commit();
      }
      // After the two checks above the id key is always set, so the stored pick is what gets
      // shown.
      long randomRecordId =
          preferences.getLong(getString(R.string.prefkey_last_random_pick_id), database.getRandomId());
      ValueMap record = database.getRecord(randomRecordId);
      entries.add(getString(R.string.main_speechbubble_randomly_picked_game) + "<br>"
          + Detail.buildRecordLink(randomRecordId, (String) record.getValue("title")));
    }

    // Reached only when the database is empty and no last-viewed record remains, so the bubble
    // still shows a default text.
    if (entries.size() == 0) {
      entries.add(getString(R.string.main_speech_bubble_default));
    }

    TextView speech = (TextView) findViewById( R.id.main_speech_bubble_text );
    speech.setText(Html.fromHtml(TextUtils.join("<br><br>", entries), imageGetter, null));
    // LinkMovementMethod makes the record links in the HTML tappable.
    speech.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Analytics-Info zeigen, falls noch nicht geschehen
    if (!preferences.contains( getString( R.string.prefkey_analytics_activated ) )) {
      // Only whether the key exists is checked; it is written right after the notice is shown, so
      // the notice appears once.
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getString(R.string.main_google_analytics_info_text))
          .setCancelable(false).setIcon(R.drawable.ic_dialog_alert)
          .setTitle(getString(R.string.main_google_analytics_info_title))
          .setNeutralButton(getString(android.R.string.yes), new MainCancelListener(this));
      AlertDialog alert = builder.create();
      alert.show();

      preferencesEditor.putBoolean( getString( R.string.prefkey_analytics_activated ), true );
      preferencesEditor.commit();
    }
  }

  /**
   * Zeigt den Hilfedialog an
   */
  private void showHelpDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.main_dialog_help_title));
    builder.setMessage(Html.fromHtml(getString(R.string.main_dialog_help_text)));
    builder.setPositiveButton(android.R.string.ok, new MainDismissListener(this));
    Dialog dialog = builder.create();
    dialog.show();

    // Auto-Linkify
    Linkify.addLinks((TextView)dialog.findViewById(android.R.id.message), Linkify.ALL);
  }

  private void showInfoDialog() {
    // Remains empty if the package lookup fails, and then the title ends in a trailing space.
    String version = "";
    try {
      version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setIcon(R.drawable.icon);
    builder.setTitle(getString(R.string.app_name) + " " + version);
    builder.setMessage(Html.fromHtml(getString(R.string.main_dialog_info_text)));
    builder.setPositiveButton(android.R.string.ok, new MainDismissDialogListener(this));
    Dialog dialog = builder.create();
    dialog.show();

    // Auto-Linkify
    Linkify.addLinks((TextView)dialog.findViewById(android.R.id.message), Linkify.ALL);
  }

  private void checkAppVersion() {
    int currentVersion;
    try {
      currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // Nicht registriert
      currentVersion = 0;
    }
    // The default of 2 means that a missing value also counts as below 3; stored 2 clears the
    // saved filters, stored 5 keeps them. A failed lookup stores 0.
    int lastVersion = preferences.getInt(getString(R.string.prefkey_last_run_appversion), 2);
    if (lastVersion < 3) {
      preferencesEditor.putString(getString(R.string.prefkey_saved_filters), "");
    }
    preferencesEditor.putInt(getString(R.string.prefkey_last_run_appversion), currentVersion);
    preferencesEditor.commit();
  }

  /**
   * The View parameter lets this method serve as an onClick handler from the layout.
   */
  public void startAddActivity(View button) {
    Intent intent = new Intent( this, Add.class );
    startActivity(intent);
  }

  public void startListActivity(View button) {
    Intent intent = new Intent( this, List.class );
    startActivity(intent);
  }

  public void startGalleryActivity(View button) {
    if (database.getFirstImageColumn() == null) {
      // The previous toast is cancelled and a new one made, so repeated taps do not stack
      // messages.
      toast.cancel();
      toast = AppUtils.makeCenteredToast(this);
      toast.setText(R.string.main_toast_no_image_column);
      toast.show();
    } else {
      Intent intent = new Intent( this, Gallery.class );
      startActivity(intent);
    }
  }

  public void startStatisticsActivity(View button) {
    Intent intent = new Intent( this, Statistics.class );
    startActivity(intent);
  }
}
