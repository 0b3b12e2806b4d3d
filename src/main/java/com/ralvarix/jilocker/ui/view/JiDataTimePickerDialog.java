/*
 * Built exactly like DatePickerDialog. myShow is the call that opens it: it caps the date at the
 * moment of the call and lets a tap outside the dialog close it.
 */
package com.ralvarix.jilocker.ui.view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Birthday picker. Callers use the inherited OnDateSetListener; months are zero-based as in
 * DatePickerDialog.
 */
public class JiDataTimePickerDialog extends DatePickerDialog {

    public JiDataTimePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
                                  int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
    }

    /**
     * A birthday cannot lie in the future, so today is the latest date offered.
     */
    public void myShow() {
        getDatePicker().setMaxDate(System.currentTimeMillis());
        setCanceledOnTouchOutside(true);
        show();
    }
}
