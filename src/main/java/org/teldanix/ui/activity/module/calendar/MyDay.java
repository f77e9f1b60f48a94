/*
 * One calendar grid cell: its day label and whether it is marked signed.
 */
package org.teldanix.ui.activity.module.calendar;

class MyDay {
    final CalendarAdapter adapter;
    public String date;
    public boolean isSign;

    MyDay(CalendarAdapter calendarAdapter) {
        this.adapter = calendarAdapter;
        this.date = "";
        this.isSign = false;
    }
}
