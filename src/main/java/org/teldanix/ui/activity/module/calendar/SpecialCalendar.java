/*
 * Supplies Gregorian calendar facts for the month grid: a leap-year test, month lengths and the
 * weekday of a month's first day. getDaysOfMonth and getWeekdayOfMonth also store their results in
 * fields. For a month that matches no case, getDaysOfMonth returns the previous call's value.
 */
package org.teldanix.ui.activity.module.calendar;

import java.util.Calendar;

public class SpecialCalendar {

    private int daysOfMonth = 0;
    private int dayOfWeek = 0;

    /**
     * month runs 1 to 12; February is 29 when isLeapyear is true and 28 otherwise.
     */
    public int getDaysOfMonth(boolean isLeapyear, int month) {

        switch (month) {
        case 1:
        case 3:
        case 5:
        case 7:
        case 8:
        case 10:
        case 12:
            daysOfMonth = 31;
            break;
        case 4:
        case 6:
        case 9:
        case 11:
            daysOfMonth = 30;
            break;
        case 2:
            if (isLeapyear) {
                daysOfMonth = 29;
            } else {
                daysOfMonth = 28;
            }
        }

        return daysOfMonth;

    }

    /**
     * Returns the weekday of the first day of the month, 0 being Sunday.
     */
    public int getWeekdayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, so month 3 becomes 2; the day is pinned to 1.
        cal.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from 1 to 7, so subtracting 1 gives 0 to 6.
        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;

        return dayOfWeek;
    }

    /**
     * Years divisible by 400 are leap (2000), other century years are not (1900), and other years
     * divisible by 4 are (2024).
     */
    public boolean isLeapYear(int year) {
        if (year % 100 == 0 && year % 400 == 0) {
            return true;
        } else if (year % 100 != 0 && year % 4 == 0) {
            return true;
        } else {
            return false;
        }
    }


}
