package de.elvaza.ui.activity;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;

/** Robolectric's showDialog(int, Bundle) skips onCreateDialog(int, Bundle); Android's runs it. */
@Implements(Activity.class)
public class FieldDialogShadow extends ShadowActivity {
    @RealObject private Activity activity;

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(Direct.class, activity).showDialog(id, args);
    }

    @ForType(value = Activity.class, direct = true)
    interface Direct {
        boolean showDialog(int id, Bundle args);
    }
}
