/*
 * Drives the filter screen under Robolectric: a column and an operator are chosen through its two
 * spinners, the value view is filled, rules are added with the add button, and each result is read
 * back as the laid-out rule rows plus the saved preference string. One test goes from the game
 * list to the filter screen and back, and checks that the list is narrowed. The others check which
 * operators and value input each column type gets, and how rules are switched, deleted, cleared
 * and reloaded. The unqualified helpers (add, fromMain, idle, laidOut, byText, shown, contextMenu)
 * come from the static import of ListActivityTest.
 */
package de.elvaza.ui.activity;

import static de.elvaza.ui.activity.ListActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.view.*;
import android.widget.*;

import de.elvaza.AppUtils;
import de.elvaza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * Expected rules() output for a single switched-off rating rule. The saved form of a rule
     * reads active;column;operator;value, and several rules are joined by '#', as the first test's
     * expectations show.
     */
    private static final String OFF = "[ ] \"Rating\" is greater than \"3\" | false;rating;greaterThan;3";
    /**
     * Positions in the column spinner, passed straight to setSelection; positions 0 and 4 are not
     * used by these tests.
     */
    private static final int COVER = 1, GENRE = 2, PLATFORM = 3, PURCHASED = 5, COMPLETED = 6, RATING = 7;

    /** The rule rows, "[x]" for a rule that is on, then the saved form. */
    private static String rules(Filter f) {
        // Child 0 of the laid-out list is the header row, which has no rule controls, so the loop
        // starts at 1.
        ListView lv = laidOut(f);
        String text = "";
        for (int i = 1; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            text += (((CheckBox) row.findViewById(R.id.filter_active)).isChecked() ? "[x] " : "[ ] ")
                    + ((TextView) row.findViewById(R.id.filter_filtertext)).getText() + " | ";
        }
        // The "-" default shows when the saved-filters key is absent, as after clear all; an empty
        // stored string adds nothing.
        return text + AppUtils.getDefaultPreferences(f).getString("prefkey_saved_filters", "-");
    }

    /** Picks a column and an operator; tells the operators offered and the value input. */
    private static String pick(Filter f, int column, int operator) throws InterruptedException {
        ((Spinner) f.findViewById(R.id.filter_column)).setSelection(column);
        // Idling after the column change lets the spinner listener rebuild the operator spinner
        // and the value view before the operator is chosen; without it the operator list would
        // still be the old column's.
        idle();
        Spinner s = f.findViewById(R.id.filter_operator);
        s.setSelection(operator);
        idle();
        String text = "";
        // Each operator label is followed by a comma, then the value view's resource entry name, "
        // on" or " off" from isEnabled, and " suggest" only while the suggestion button is
        // visible.
        for (int i = 0; i < s.getCount(); i++) text += s.getItemAtPosition(i) + ",";
        return text + f.getResources().getResourceEntryName(f.valueView.getId()) + (f.valueView.isEnabled() ? " on" : " off")
                + (f.suggestionButton.getVisibility() == View.VISIBLE ? " suggest" : "");
    }

    /**
     * Idles after the click so work that the click posted to the main looper finishes before the
     * next assertion.
     */
    private static void click(View view) throws InterruptedException {
        view.performClick();
        idle();
    }

    private static void addRule(Filter f) throws InterruptedException {
        click(byText(f, R.string.button_add_filter));
    }

    @Test
    public void filterRulesAreAddedSwitchedSavedAndApplied() throws Exception {
        // Only Alpha and Gamma are Action games, and Gamma has no completed value, so an active
        // genre rule alone keeps Alpha and Gamma.
        add("title", "Alpha", "genre", "Action", "completed", "1");
        add("title", "Beta", "genre", "Puzzle", "completed", "1");
        add("title", "Gamma", "genre", "Action");
        ActivityController<List> listController = Robolectric.buildActivity(List.class, fromMain()).setup();
        List list = listController.get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.list_filter));
        // The filter screen is built from the intent the list started for its filter menu item;
        // the list is then paused and stopped as if covered by it.
        ActivityController<Filter> controller = Robolectric.buildActivity(Filter.class, shadowOf(list).getNextStartedActivity()).setup();
        listController.pause().stop();
        Filter f = controller.get();

        pick(f, GENRE, 0);
        addRule(f);
        // Adding with no value entered adds no rule: no row is shown and the saved string is
        // empty.
        assertEquals("", rules(f));
        click(f.suggestionButton);
        ShadowAlertDialog suggestions = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Clicking "Action" in the suggestion dialog fills the value view, so the next add creates
        // a genre rule.
        suggestions.clickOnItem(Arrays.asList(suggestions.getItems()).indexOf("Action"));
        addRule(f);
        // The second add with the same column, operator and value adds no duplicate: the expected
        // text below holds one genre rule.
        addRule(f);
        pick(f, COMPLETED, 0);
        ((CheckBox) f.valueView).setChecked(true);
        addRule(f);
        assertEquals("[x] \"Genre\" contains \"Action\" | [x] \"Completed\" is Yes | true;genre;like;Action#true;completed;equals;1", rules(f));
        // Child 2 is the Completed row (child 0 is the header); toggling its active box flips the
        // saved flag of that rule to false.
        click(laidOut(f).getChildAt(2).findViewById(R.id.filter_active));
        assertEquals("[x] \"Genre\" contains \"Action\" | [ ] \"Completed\" is Yes | true;genre;like;Action#false;completed;equals;1", rules(f));

        controller.pause().stop().destroy();
        // On destroy, the screen toasts the number of active rules: here 1, because the Completed
        // rule was switched off.
        assertEquals("1 filters active", ShadowToast.getTextOfLatestToast());
        listController.restart().resume();
        idle();
        // Only the active genre rule applies, so Beta (Puzzle) is dropped and the list is marked
        // as filtered.
        assertEquals("Alpha, Gamma, 2 games (filtered)", shown(list));
    }

    @Test
    public void valueInputAndOperatorsFollowTheColumnType() throws Exception {
        // The single rating of 4.5 becomes the only suggestion offered for the rating column
        // below.
        add("title", "Alpha", "rating", "4.5");
        Filter f = Robolectric.buildActivity(Filter.class).setup().get();
        String numeric = "is,is not,is greater than,is less than,is empty,is not empty,";
        // Platform is a text column with suggestions, but no record has a platform, so the
        // suggestion click only toasts that none are available.
        assertEquals("contains,does not contain,is,is not,is empty,is not empty,filter_value_text on suggest", pick(f, PLATFORM, 0));
        click(f.suggestionButton);
        assertEquals(f.getString(R.string.suggestions_none_available), ShadowToast.getTextOfLatestToast());
        // An image column offers only the empty checks, and its value view is disabled.
        assertEquals("is empty,is not empty,filter_value_image off", pick(f, COVER, 0));
        assertEquals(numeric + "filter_value_timestamp on", pick(f, PURCHASED, 0));
        assertEquals("is,filter_value_bool on", pick(f, COMPLETED, 0));
        assertEquals(numeric + "filter_value_real on suggest", pick(f, RATING, 0));
        click(f.suggestionButton);
        assertEquals("[4.5]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        // Operator 4 of the numeric list is "is empty": the value view is disabled, and the
        // suggestion button stays visible but is disabled.
        assertEquals(numeric + "filter_value_real off suggest", pick(f, RATING, 4));
        assertEquals(false, f.suggestionButton.isEnabled());
    }

    @Test
    public void rulesAreSwitchedDeletedAndClearedAndNotRepeatedAfterReopening() throws Exception {
        ActivityController<Filter> controller = Robolectric.buildActivity(Filter.class).setup();
        Filter f = controller.get();
        // Operator 2 is "is greater than"; the padded value " 3 " is saved trimmed, as "3".
        pick(f, RATING, 2);
        ((EditText) f.valueView).setText(" 3 ");
        addRule(f);
        pick(f, COVER, 0);
        // "is empty" takes no value, so the row text ends with two spaces before the separator and
        // the saved form has no value part.
        addRule(f);
        pick(f, PURCHASED, 3);
        click(f.valueView);
        // Clicking the timestamp value view opens a DatePickerDialog; its months are zero-based,
        // so the month argument 1 is written as 02.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2021, 1, 1);
        click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        addRule(f);
        String date = ((EditText) f.valueView).getText().toString();
        // Only the date and the following space are fixed; the rest of the text is a time, which
        // is why the expected strings below splice in the actual value.
        assertEquals("2021-02-01 ", date.substring(0, 11));
        assertEquals("[x] \"Rating\" is greater than \"3\" | [x] \"Cover\" is empty  | [x] \"Purchased on\" is less than \"" + date
                + "\" | true;rating;greaterThan;3#true;cover;isNull#true;purchased_on;lessThan;" + date, rules(f));

        // Long-pressing the header row must not open a context menu.
        laidOut(f).showContextMenuForChild(f.getListView().getChildAt(0)); // the header: no menu
        contextMenu(f, 1, 1);
        Adapter items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter();
        // The context menu items are read from the latest dialog: on the first rule row the first
        // item is disabled and the second is enabled.
        assertEquals("false true", ((MenuItem) items.getItem(0)).isEnabled() + " " + ((MenuItem) items.getItem(1)).isEnabled());
        contextMenu(f, 3, 2);
        click(laidOut(f).getChildAt(2).findViewById(R.id.filter_deleteimage));
        // After the two context menu actions and the delete button on row 2, only the rating rule
        // remains, and it is switched off.
        assertEquals(OFF, rules(f));

        Menu menu = new RoboMenu(f);
        f.onCreateOptionsMenu(menu);
        f.onPrepareOptionsMenu(menu);
        // With no rule active, activate all is offered and deactivate all is hidden.
        assertEquals("true false", menu.findItem(R.id.filter_activate_all).isVisible() + " " + menu.findItem(R.id.filter_deactivate_all).isVisible());
        f.onOptionsItemSelected(new RoboMenuItem(R.id.filter_activate_all));
        assertEquals("[x] \"Rating\" is greater than \"3\" | true;rating;greaterThan;3", rules(f));
        f.onOptionsItemSelected(new RoboMenuItem(R.id.filter_deactivate_all));
        controller.pause().stop().destroy();
        // With every rule off, destroying the screen shows no toast, unlike the one-active case in
        // the first test.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        f = Robolectric.buildActivity(Filter.class).setup().get();
        pick(f, RATING, 2);
        ((EditText) f.valueView).setText("3");
        addRule(f);
        // The reopened screen reloads the saved rule; adding the same rule again adds no second
        // row and leaves it switched off.
        assertEquals(OFF, rules(f));
        f.onOptionsItemSelected(new RoboMenuItem(R.id.filter_clear_all));
        // Clear all removes the saved key, so the "-" default is shown.
        assertEquals("-", rules(f));
        f.onPrepareOptionsMenu(menu);
        // With no rules left, clear all is hidden from the menu.
        assertEquals(false, menu.findItem(R.id.filter_clear_all).isVisible());
    }
}
