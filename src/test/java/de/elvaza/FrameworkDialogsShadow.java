package de.elvaza;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * Android's showDialog(id, args) builds the dialog with onCreateDialog(id, args), which every
 * screen here implements; Robolectric's calls onCreateDialog(id) only. This runs Android's own
 * code (removeDialog too). Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class FrameworkDialogsShadow extends ShadowActivity {

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        // @Direct skips this shadow and runs Activity's real showDialog, which builds the dialog
        // with onCreateDialog(id, args).
        return Reflector.reflector(ActivityDirect.class, realActivity).showDialog(id, args);
    }

    @Implementation
    protected void removeDialog(int id) {
        // removeDialog goes to the real code as well, so it removes the dialogs the real
        // showDialog kept.
        Reflector.reflector(ActivityDirect.class, realActivity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface ActivityDirect {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void removeDialog(int id);
    }
}
