// Stand-in for SpinnerDatePicker's date view: year, month and day NumberPicker spinners that keep the date valid and not before the minimum.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker extends LinearLayout {
    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;
    private final Calendar mMin;

    DatePicker(Context context, int theme, Calendar date, Calendar min) {
        super(context);
        Context themed = theme != 0 ? new ContextThemeWrapper(context, theme) : context;
        mMin = min;
        // The spinners always come in year, month, day order here; the library orders them by the
        // locale's date format.
        mYear = addSpinner(themed);
        mMonth = addSpinner(themed);
        // Months show as the numbers 1 to 12; the library's month spinner shows short month names.
        mMonth.setFormatter(value -> String.valueOf(value + 1));
        mDay = addSpinner(themed);
        update(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker addSpinner(Context context) {
        NumberPicker spinner = new NumberPicker(context);
        spinner.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        spinner.setOnValueChangedListener((picker, oldVal, newVal) -> update(mYear.getValue(), mMonth.getValue(), mDay.getValue()));
        addView(spinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return spinner;
    }

    private void update(int year, int month, int day) {
        Calendar date = new GregorianCalendar(year, month, 1);
        day = Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH));
        date.set(Calendar.DAY_OF_MONTH, day);
        if (mMin != null && date.before(mMin)) date = (Calendar) mMin.clone();
        year = date.get(Calendar.YEAR);
        month = date.get(Calendar.MONTH);
        boolean minYear = mMin != null && year == mMin.get(Calendar.YEAR);
        boolean minMonth = minYear && month == mMin.get(Calendar.MONTH);
        setRange(mYear, mMin != null ? mMin.get(Calendar.YEAR) : year - 100, year + 100, year);
        setRange(mMonth, minYear ? mMin.get(Calendar.MONTH) : 0, 11, month);
        setRange(mDay, minMonth ? mMin.get(Calendar.DAY_OF_MONTH) : 1, date.getActualMaximum(Calendar.DAY_OF_MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    private static void setRange(NumberPicker spinner, int min, int max, int value) {
        spinner.setMinValue(min);
        spinner.setMaxValue(max);
        spinner.setValue(value);
        spinner.setWrapSelectorWheel(false);
    }

    int getYear() {
        return mYear.getValue();
    }

    int getMonth() {
        return mMonth.getValue();
    }

    int getDayOfMonth() {
        return mDay.getValue();
    }
}
