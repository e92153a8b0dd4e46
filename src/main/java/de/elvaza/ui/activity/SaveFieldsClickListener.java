/*
 * Reads the flags in fieldChecked against imageEntries by index, so both arrays must line up
 * position for position.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.elvaza.R;

import java.util.ArrayList;

/**
 * Saves the checked image fields as a comma-joined preference, then reloads the images and the
 * layout that shows them.
 */
class SaveFieldsClickListener implements DialogInterface.OnClickListener {

    final Gallery gallery;

    SaveFieldsClickListener(Gallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArrayList<String> selected = new ArrayList<String>();
        for (int index = 0; index < gallery.fieldChecked.length; index++) {
            if (gallery.fieldChecked[index]) {
                selected.add(gallery.imageEntries[index].name);
            }
        }
        // With nothing checked, the click does nothing and the dialog stays open. For checked
        // names a and c the stored value is a,c.
        if (selected.size() > 0) {
            SharedPreferences.Editor editor = gallery.prefs.edit();
            editor.putString(gallery.getString(R.string.prefkey_selected_image_fields), TextUtils.join(",", selected.toArray(new String[0])));
            // commit finishes writing before the reload and the view update run.
            editor.commit();
            gallery.reloadImages();
            gallery.updateViewState();
            dialog.dismiss();
        }
    }

}
