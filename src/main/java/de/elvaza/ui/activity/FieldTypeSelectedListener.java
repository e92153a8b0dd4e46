/*
 * Reacts to a new field type choice by hiding every type's default-value input and showing only
 * the chosen one. The spinner position indexes field.fieldTypes directly.
 */
package de.elvaza.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;

import de.elvaza.R;

class FieldTypeSelectedListener implements AdapterView.OnItemSelectedListener
{
    final Field field;
    
    FieldTypeSelectedListener(Field field)
    {
        this.field = field;
    }
    
    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long id)
    {
        for (FieldOption option : field.fieldTypes)
        {
            option.view.setVisibility(View.GONE);
        }
        
        FieldOption type = field.fieldTypes.get(pos);
        View defaultView = type.view;
        defaultView.setVisibility(View.VISIBLE);
        
        // When not editing, the field_defaultvalue_retro button is shown only if the chosen input
        // is an EditText or a CheckBox; otherwise it is removed from the layout.
        if (!field.isEditing())
        {
            View defaultBt = field.findViewById(R.id.field_defaultvalue_retro);
            defaultBt.setVisibility(((defaultView instanceof EditText) || (defaultView instanceof CheckBox))? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent)
    {
    }
}
