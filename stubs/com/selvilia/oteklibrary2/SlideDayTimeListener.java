/*
 * Stand-in for the maker's helper library com.selvilia.oteklibrary2: the callback of a
 * weekday-and-time picker.
 */
package com.selvilia.oteklibrary2;

public abstract class SlideDayTimeListener {
    public abstract void onDayTimeSet(int day, int hour, int minute);

    public void onDayTimeCancel() {
    }
}
