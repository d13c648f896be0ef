/*
 * Opens a date-picker dialog preset to today shifted by difAnio years, and reports the chosen date
 * to an optional DateFragmentInterface delegate together with this fragment's tag. The inner
 * CustomDatePickerDialog hides the calendar view and, below HONEYCOMB, limits choices by hand to a
 * stored maximum date. setDifAnio and setDelegate must be called before the dialog is created for
 * them to take effect.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.brirolio.brirolioMovil.Objects.DateFragmentInterface;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {
    /**
     * Optional: while it is null, chosen dates are dropped.
     */
    private DateFragmentInterface delegate;
    public Date startingDate;

    /**
     * Year offset applied to today's date; with -18 the picker opens on the same day and month
     * eighteen years earlier.
     */
    private int difAnio=0;

    public void setDelegate(DateFragmentInterface _delegate) {
        this.delegate = _delegate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, difAnio);
        int year = c.get(Calendar.YEAR);

        int month = c.get(Calendar.MONTH);

        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        CustomDatePickerDialog datePicker = new CustomDatePickerDialog(getActivity(), this, year, month, day);
        if (startingDate != null) {
            Calendar selectionCalendar = Calendar.getInstance();
        }
        return datePicker;
    }

    /**
     * The month is zero-based, as in Calendar. Passing getTag() lets one delegate tell several
     * pickers apart.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (this.delegate!=null) {
            this.delegate.chosenDate(year, month, day,this.getTag());
        }
        Log.e("cambia ", "cambia ");
    }

    public void setCurrentDate(Date date) {
    }

    public class CustomDatePickerDialog extends DatePickerDialog {

        int minYear, minMonth, minDay;
        /**
         * Filled only by setMaxDate below HONEYCOMB; otherwise they keep their default of 0.
         */
        int maxYear, maxMonth, maxDay;

        public CustomDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {

            super(context, callBack, year, monthOfYear, dayOfMonth);

            // Shows only the spinners, hiding the calendar widget.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                this.getDatePicker().setCalendarViewShown(false);
            }
        }

        public void setMinDate() {
        }

        /**
         * From HONEYCOMB on, the platform enforces the limit; older versions store its year, month
         * and day for the checks in onDateChanged.
         */
        public void setMaxDate(long maxDate) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                this.getDatePicker().setMaxDate(maxDate);
            }
            else {
                // Sin soporte nativo: guardar el límite para validarlo a mano
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(maxDate);
                maxYear = c.get(Calendar.YEAR);
                maxMonth = c.get(Calendar.MONTH);
                maxDay = c.get(Calendar.DAY_OF_MONTH);
            }
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month,int day) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                super.onDateChanged(view, year, month, day);
            } else {
                if (year > maxYear) {

                    view.updateDate(maxYear, maxMonth, maxDay);
                }
                if (month > maxMonth && year == maxYear) {

                    view.updateDate(maxYear, maxMonth, maxDay);
                }
                if (day > maxDay && year == maxYear && month == maxMonth) {
                    view.updateDate(maxYear, maxMonth, maxDay);
                }
            }
        }

        /**
         * Checks the maximum first, then the minimum. The first bound broken moves the picker to
         * that bound and returns; otherwise the picker is set to the given date.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {

            if (year > maxYear) {

                view.updateDate(maxYear, maxMonth, maxDay);
                return;
            }
            if (month > maxMonth && year == maxYear) {

                view.updateDate(maxYear, maxMonth, maxDay);
                return;
            }
            if (day > maxDay && year == maxYear && month == maxMonth) {

                view.updateDate(maxYear, maxMonth, maxDay);
                return;
            }
            if(year < minYear){
                view.updateDate(minYear, minMonth, minDay);
                return;
            }
            if(month < minMonth && year == minYear){
                view.updateDate(minYear, minMonth, minDay);
                return;
            }
            if(day < minDay && year == minYear && month == minMonth){
                view.updateDate(minYear, minMonth, minDay);
                return;
            }

            view.updateDate(year, month, day);
        }
    }

    public int getDifAnio() {
        return difAnio;
    }

    /**
     * Read in onCreateDialog, so it must be set before the dialog is shown.
     */
    public void setDifAnio(int difAnio) {
        this.difAnio = difAnio;
    }
}
