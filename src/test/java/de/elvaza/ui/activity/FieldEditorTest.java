/*
 * Exercises the Field editor as reached from Customize: adding a field, editing one, deleting one,
 * and how the chosen type switches the default-value inputs. Customize is kept as an
 * ActivityController and moved by hand through pause/stop, restart, result delivery and resume
 * around each editor visit. The tests therefore see its list as it stands after returning. Values
 * are read back through DatabaseHelper to check that existing records got the default or kept
 * their other columns.
 */
package de.elvaza.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import de.elvaza.R;
import de.elvaza.database.DatabaseHelper;
import de.elvaza.database.model.ColumnSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FieldEditorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<Customize> customize() {
        ActivityController<Customize> controller = Robolectric.buildActivity(Customize.class,
                new Intent(context, Customize.class)).setup();
        idle();
        return controller;
    }

    /** Starts the editor Customize asked for, Customize going to the back. */
    private static Field editor(ActivityController<Customize> customize, Intent intent) {
        // Pausing and stopping Customize first lets the later restart and resume run its return
        // path.
        customize.pause().stop();
        Field field = Robolectric.buildActivity(Field.class, intent).setup().get();
        idle();
        return field;
    }

    /** Customize back in front after the editor closed. */
    private static void back(ActivityController<Customize> customize, Intent request, Field field) {
        customize.restart();
        // Only the add flow was started for a result; edits pass null and skip result delivery.
        if (request != null) {
            // Forwards the editor's result code and intent between restart and resume.
            shadowOf(customize.get()).receiveResult(request, shadowOf(field).getResultCode(), shadowOf(field).getResultIntent());
        }
        customize.resume();
        idle();
    }

    private static Field tapRow(ActivityController<Customize> customize, int position) {
        ListView list = customize.get().getListView();
        // The child index equals the position here because the list is still at the top.
        list.performItemClick(list.getChildAt(position), position, position);
        return editor(customize, shadowOf(customize.get()).getNextStartedActivity());
    }

    private String value(long id, String column) {
        DatabaseHelper db = new DatabaseHelper(context);
        Object value = db.getRecord(id).getValue(column);
        db.close();
        // Values are cast to String; a dropped column comes back null, as in "Zelda RPG null".
        return (String) value;
    }

    @Test
    public void newFieldGetsItsDefaultAndShowsLastInCustomize() {
        long zelda = MainTest.addRecord(context, "Zelda");
        MainTest.addRecord(context, "Mario");
        ActivityController<Customize> customize = customize();
        ((ViewGroup) customize.get().findViewById(R.id.customize_save_button).getParent()).getChildAt(1).performClick();
        Intent request = shadowOf(customize.get()).getNextStartedActivityForResult().intent;
        Field field = editor(customize, request);
        assertTrue(field.getTitle().toString().endsWith("New field"));

        View save = field.findViewById(R.id.field_save_button);
        EditText label = field.findViewById(R.id.field_label);
        // A label made only of spaces keeps Save disabled.
        label.setText("  ");
        assertFalse(save.isEnabled());
        label.setText("Condition");
        assertTrue(save.isEnabled());
        ((EditText) field.findViewById(R.id.field_defaultvalue_text)).setText("Like new");
        // Ticks the retro option, so existing records also get the default, as Zelda's value shows
        // below.
        field.findViewById(R.id.field_defaultvalue_retro).performClick();
        save.performClick();
        assertEquals("Field added.", ShadowToast.getTextOfLatestToast());
        assertTrue(field.isFinishing());

        back(customize, request, field);
        ListView list = customize.get().getListView();
        int last = list.getCount() - 1;
        ColumnSpec added = (ColumnSpec) list.getItemAtPosition(last);
        assertEquals("Condition", added.label);
        // Nine fields already exist, so the new one gets position 9 and the list smooth-scrolls to
        // it.
        assertEquals(9, added.position);
        assertEquals(last, shadowOf(list).getSmoothScrolledPosition());
        assertEquals("Like new", value(zelda, added.name));
    }

    @Test
    public void editFieldThenDeleteItKeepsOtherValues() {
        long zelda = MainTest.addRecord(context, "Zelda");
        DatabaseHelper db = new DatabaseHelper(context);
        // Gives every record genre and platform values for the later checks.
        db.getWritableDatabase().execSQL("UPDATE " + db.getSchema().getTableName() + " SET genre = 'RPG', platform = 'SNES'");
        db.close();

        ActivityController<Customize> customize = customize();
        // Row 2 is Genre.
        Field field = tapRow(customize, 2);
        assertTrue(field.getTitle().toString().endsWith("Edit field"));
        EditText label = field.findViewById(R.id.field_label);
        EditText defaultText = field.findViewById(R.id.field_defaultvalue_text);
        Spinner type = field.findViewById(R.id.field_type);
        assertEquals("Genre", label.getText().toString());
        assertEquals("Text", type.getSelectedItem().toString());
        // The type of an existing field is shown but cannot be changed.
        assertFalse(type.isEnabled());
        label.setText("Style");
        defaultText.setText("Action game");
        field.findViewById(R.id.field_save_button).performClick();
        assertEquals("Field updated.", ShadowToast.getTextOfLatestToast());
        back(customize, null, field);

        // Back in Customize, the edited default shows without saving the order.
        assertEquals("Action game", ((ColumnSpec) customize.get().getListView().getItemAtPosition(2)).defaultValue);

        // Row 3 is Platform.
        field = tapRow(customize, 3);
        // The second child of the action row is the delete button.
        View delete = ((ViewGroup) field.findViewById(R.id.field_action_tablerow)).getChildAt(1);
        delete.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(field.getString(R.string.field_alert_delete_field), shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(field.isFinishing());
        // Declining leaves the editor open and the data intact.
        assertEquals("SNES", value(zelda, "platform"));

        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Field deleted.", ShadowToast.getTextOfLatestToast());
        back(customize, null, field);
        ListView list = customize.get().getListView();
        assertEquals("Style", ((ColumnSpec) list.getItemAtPosition(2)).label);
        assertEquals("Edition", ((ColumnSpec) list.getItemAtPosition(3)).label);
        // Platform is gone, and genre keeps RPG under its new label.
        assertEquals("Zelda RPG null", value(zelda, "title") + " " + value(zelda, "genre") + " " + value(zelda, "platform"));
        // getColumnIndex returning -1 shows the platform column itself was dropped from the table.
        assertEquals(-1, new DatabaseHelper(context).getReadableDatabase().rawQuery("SELECT * FROM "
                + db.getSchema().getTableName(), null).getColumnIndex("platform"));
    }

    @Test
    public void typeShowsItsDefaultInputAndYesNoDefaultsToNo() {
        long zelda = MainTest.addRecord(context, "Zelda");
        // Opens Field with no extras, as for a new field.
        Field field = Robolectric.buildActivity(Field.class, new Intent(context, Field.class)).setup().get();
        Spinner type = field.findViewById(R.id.field_type);
        String shown = "";
        // Walks the five types in spinner order; substring(19) strips the "field_defaultvalue_"
        // prefix from each resource name.
        for (int i = 0; i < 5; i++) {
            type.setSelection(i);
            idle();
            shown += type.getSelectedItem() + ":";
            for (int input : new int[] {R.id.field_defaultvalue_text, R.id.field_defaultvalue_bool,
                    R.id.field_defaultvalue_real, R.id.field_defaultvalue_none, R.id.field_defaultvalue_retro}) {
                shown += field.findViewById(input).isShown() ? field.getResources().getResourceEntryName(input).substring(19) + " " : "";
            }
        }
        // Image and Date show only the "none" view; the other types show their own input plus
        // retro.
        assertEquals("Text:text retro Yes/No:bool retro Image:none Number:real retro Date:none ", shown);

        type.setSelection(1);
        idle();
        ((EditText) field.findViewById(R.id.field_label)).setText("Owned");
        // Clicking bool ticks the default for new records, while retro stays unticked. Zelda
        // therefore gets 0 and a new record gets 1.
        field.findViewById(R.id.field_defaultvalue_bool).performClick();
        field.findViewById(R.id.field_save_button).performClick();
        // The result intent's data carries the generated column name.
        String name = shadowOf(field).getResultIntent().getData().toString();
        assertEquals("0", value(zelda, name));
        assertEquals("new records take the ticked default", "1", new DatabaseHelper(context).newRecord().getValue(name));
    }
}
