/*
 * Reports the picker dialog's calendar to its listener, if one is set, whenever the dialog is
 * dismissed, whatever closed it.
 */
package com.ixvabex.library.app;

import android.content.DialogInterface;

class DateTimeDismissListener implements DialogInterface.OnDismissListener {
    final DateTimePickerDialog dialog;

    DateTimeDismissListener(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onDateTimeSet(this.dialog.calendar);
        }
    }
}
