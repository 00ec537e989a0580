// Stand-in for SpinnerDatePicker's dialog: shows a DatePicker; OK reports the date, Cancel reports the cancel.
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Calendar;

public class DatePickerDialog extends AlertDialog {

    DatePickerDialog(Context context, int theme, OnDateSetListener callback, OnDateCancelListener onCancel,
                     String title, Calendar date, Calendar min) {
        super(context);
        DatePicker picker = new DatePicker(context, theme, date, min);
        // The title stays as given here, with null showing none; the library's dialog, when no
        // custom title is set, shows the chosen date as its title and updates it as the spinners
        // change.
        setTitle(title);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), (dialog, which) -> {
            if (callback != null) callback.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        });
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (dialog, which) -> cancel());
        setOnCancelListener(dialog -> {
            if (onCancel != null) onCancel.onCancelled(picker);
        });
    }

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public interface OnDateCancelListener {
        void onCancelled(DatePicker view);
    }
}
