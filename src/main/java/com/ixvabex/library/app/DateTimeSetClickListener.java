/*
 * Links a dialog button click listener to a DateTimePickerDialog, which it keeps in a field.
 */
package com.ixvabex.library.app;

import android.content.DialogInterface;

class DateTimeSetClickListener implements DialogInterface.OnClickListener {
    final DateTimePickerDialog dialog;

    DateTimeSetClickListener(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
