/*
 * Multi-choice click listener bound to a gallery; each check change is accepted without changing
 * any state.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final Gallery gallery;

    MultiChoiceListener(Gallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    }

}
