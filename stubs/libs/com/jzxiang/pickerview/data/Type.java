/*
 * Stand-in for Type of the jzxiang pickerview library (com.jzxiang.pickerview), not served by any
 * registry here. Written from how this app calls it: only Type.HOURS_MINS is used.
 * Each value lists the java.util.Calendar fields the picker shows as wheels.
 */
package com.jzxiang.pickerview.data;

import java.util.Calendar;

public enum Type {
    HOURS_MINS(Calendar.HOUR_OF_DAY, Calendar.MINUTE);

    public final int[] fields;

    Type(int... fields) {
        this.fields = fields;
    }
}
