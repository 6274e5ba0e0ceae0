/*
 * Stand-in for OnDateSetListener of the jzxiang pickerview library (com.jzxiang.pickerview), not
 * served by any registry here. Written from how this app calls it (Setting_tixing implements it).
 */
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
