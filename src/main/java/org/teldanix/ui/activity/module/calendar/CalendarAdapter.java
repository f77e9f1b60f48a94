/*
 * Lays out one month as a fixed grid of 42 MyDay cells and serves them to an Android adapter view
 * as day-number images. Each constructor settles a year and month and calls getCalendar.
 * getCalendar asks SpecialCalendar for the leap year, the month length and the weekday of day 1,
 * then getweek fills the cells and notes where today falls. getView reads the cells on each draw.
 * setSignStatus marks cells from a list of dates and triggers a redraw, so it must come after the
 * grid is built.
 */
package org.teldanix.ui.activity.module.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalnorio.cupzx.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.teldanix.utils.DateUtil;

public class CalendarAdapter extends BaseAdapter {
    private boolean isLeapyear = false; // 是否为闰年
    private int daysOfMonth = 0; // 某月的天数
    /**
     * Number of leading cells before day 1 in a Monday-first week, 0 to 6; set by getCalendar
     * before getweek reads it.
     */
    private int dayOfWeek = 0; // 具体某一天是星期几
    private int lastDaysOfMonth = 0; // 上一个月的总天数
    private Context context;
    /**
     * Six weeks of seven cells; getweek replaces every entry on each call.
     */
    private MyDay[] dayNumber = new MyDay[42];

    private SpecialCalendar sc = null;
    private Resources res = null;
    private Drawable drawable = null;

    private String currentYear = "";
    private String currentMonth = "";
    private String currentDay = "";

    /**
     * Unpadded pattern, so the system date parts compare equal to String.valueOf of plain ints,
     * e.g. month 3 as "3" rather than "03".
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");

    /**
     * Grid index of today's cell, or -1 when today is not in the shown month; getweek only sets it
     * when a cell matches.
     */
    private int currentFlag = -1;
    private int[] schDateTagFlag = null;
    private String showYear = "";
    private String showMonth = "";
    private String animalsYear = "";
    private String leapMonth = "";
    private String cyclical = "";
    private String sysDate = "";
    private String sys_year = "";
    private String sys_month = "";
    private String sys_day = "";

    final private int DAY_SIZE = 42;


    /**
     * Captures today's date once, as year, month and day strings, so getweek can find today's
     * cell.
     */
    public CalendarAdapter() {
        Date date = new Date();
        sysDate = sdf.format(date);
        sys_year = sysDate.split("-")[0];
        sys_month = sysDate.split("-")[1];
        sys_day = sysDate.split("-")[2];

    }

    /**
     * Shifts month_c by jumpMonth and folds the result into 1..12, carrying whole years: month 11
     * with jump 3 gives 14, so year_c+1 and month 2; month 11 with jump 1 gives 12, which stays in
     * year_c. day_c is kept as given.
     */
    public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
        this();
        this.context = context;
        sc = new SpecialCalendar();
        this.res = rs;

        int stepYear = year_c + jumpYear;
        int stepMonth = month_c + jumpMonth;
        if (stepMonth > 0) {
            // 月份正好是12的倍数时，年份要少算一年
            if (stepMonth % 12 == 0) {
                stepYear = year_c + stepMonth / 12 - 1;
                stepMonth = 12;
            } else {
                stepYear = year_c + stepMonth / 12;
                stepMonth = stepMonth % 12;
            }
        } else {
            // Non-positive totals rely on Java's truncating / and %: a total of -13 gives
            // year_c-1+(-1) = year_c-2 and month -1+12 = 11; a total of 0 gives year_c-1 and month
            // 12.
            stepYear = year_c - 1 + stepMonth / 12;
            stepMonth = stepMonth % 12 + 12;
            if (stepMonth % 12 == 0) {
            }
        }

        currentYear = String.valueOf(stepYear);
        currentMonth = String.valueOf(stepMonth);
        currentDay = String.valueOf(day_c);

        getCalendar(Integer.parseInt(currentYear), Integer.parseInt(currentMonth));
    }

    public CalendarAdapter(Context context, Resources rs, int year, int month, int day) {
        this();
        this.context = context;
        sc = new SpecialCalendar();
        this.res = rs;
        currentYear = String.valueOf(year);
        currentMonth = String.valueOf(month);
        currentDay = String.valueOf(day);

        getCalendar(Integer.parseInt(currentYear),
                Integer.parseInt(currentMonth));

    }

    /**
     * Cells below dayOfWeek get "0", the next daysOfMonth cells get "1" up to the month length,
     * and the rest get k+1 followed by "0", so the first trailing cell is "10" and the second is
     * "20". Example: day 1 on a Wednesday gives dayOfWeek 2, so cells 0 and 1 are "0" and cell 2
     * is "1".
     */
    private void getweek(int year, int month) {

        int i;
        int preMonthRelax = dayOfWeek; // 第一天之前隔几天

        for (i = 0; i < dayNumber.length; ++i) {
            if (i < preMonthRelax) // 上个月天数
            {
                int j1 = lastDaysOfMonth - preMonthRelax + 1; // 上个月天数第一天
                dayNumber[i] = new MyDay(this);
                dayNumber[i].date = "0";
            } else if (i < daysOfMonth + preMonthRelax) {
                String theday = String.valueOf(i - preMonthRelax + 1);
                dayNumber[i] = new MyDay(this);
                dayNumber[i].date = "" + (i - preMonthRelax + 1);
                // 标记今天所在的位置
                if (sys_year.equals(String.valueOf(year))
                        && sys_month.equals(String.valueOf(month))
                        && sys_day.equals(theday)) {
                    currentFlag = i;
                }
                // Records the month actually built, for callers that read it back through
                // getShowYear and getShowMonth.
                setShowYear(String.valueOf(year));
                setShowMonth(String.valueOf(month));
            } else {

                dayNumber[i] = new MyDay(this);
                int k = i - daysOfMonth - preMonthRelax;
                dayNumber[i].date = (k + 1) + "" + 0;

            }

        }
        // Only logs the cells joined by colons; no state changes here.
        String abc = "";
        for (i = 0; i < dayNumber.length; i++) {
            abc = abc + dayNumber[i] + ":";
        }
        Log.d("DAYNUMBER", abc);
    }

    public String getAnimalsYear() {
        return animalsYear;
    }

    /**
     * Public, so a caller can rebuild the grid for another month; getweek rewrites every cell.
     */
    public void getCalendar(int year, int month) {
        isLeapyear = sc.isLeapYear(year);
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month);
        int weak = sc.getWeekdayOfMonth(year, month);
        // getWeekdayOfMonth counts from Sunday as 0; this turns it into a Monday-first column, so
        // Sunday becomes 6, Monday 0 and Wednesday 2.
        if (weak == 0) {
            dayOfWeek = 6;
        } else {
            dayOfWeek = weak - 1;
        }
        // For January this passes month 0, which matches no case in SpecialCalendar, so it returns
        // the value stored by the call just above.
        lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month - 1);
        Log.d("DAY", isLeapyear + " ======  " + daysOfMonth + "  ============  " + dayOfWeek + "  =========   " + lastDaysOfMonth);
        getweek(year, month);

    }

    @Override
    public int getCount() {
        // Always 42, whatever the month length, so the grid keeps six full rows.
        return dayNumber.length;
    }

    public int getCurrent() {
        return currentFlag;
    }

    public String getCyclical() {
        return cyclical;
    }

    /**
     * Returns "0" for leading cells and e.g. "10" for the first trailing cell; position must be 0
     * to 41.
     */
    public String getDateByClickItem(int position) {
        return dayNumber[position].date;
    }

    /**
     * Index of the last in-month cell, shifted by 7: with dayOfWeek 2 and 31 days this is 39,
     * while the grid index is 32.
     */
    public int getEndPosition() {
        return (7 + dayOfWeek + daysOfMonth) - 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the MyDay cell.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getLeapMonth() {
        return leapMonth;
    }

    public String getShowMonth() {
        return showMonth;
    }

    public String getShowYear() {
        return showYear;
    }

    /**
     * Index of the first in-month cell, shifted by 7, e.g. 9 when dayOfWeek is 2.
     */
    public int getStartPositon() {
        return dayOfWeek + 7;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused; its image and background are set again below, so an earlier
        // cell's state does not show through.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
        }

        ImageView iv_num = (ImageView) convertView.findViewById(R.id.iv_num);
        MyDay day = dayNumber[position];

        // The image is looked up by name, so cell "5" needs a drawable named day5; getIdentifier
        // returns 0 when none exists.
        String dateImageName = "day" + day.date;
        // Signed cells get the today5 background; all others have it removed, since the view may
        // be recycled.
        if (day.isSign) {
            iv_num.setBackgroundResource(R.drawable.today5);
        } else {
            iv_num.setBackgroundResource(0);
        }

        iv_num.setImageResource(context.getResources().getIdentifier(dateImageName, "drawable", context.getPackageName()));

        // 不属于当前月的格子不显示
        if (position >= dayOfWeek && position < daysOfMonth + dayOfWeek) {
            drawable = res.getDrawable(R.drawable.current_day_bgc);
        } else {

            // Out-of-month cells lose their image and background, whatever was set above.
            iv_num.setImageResource(-1);
            iv_num.setBackgroundResource(0);

        }

        if (currentFlag == position) {
            drawable = res.getDrawable(R.drawable.current_day_bgc);
        }


        return convertView;
    }

    public void matchScheduleDate(int year, int month, int day) {

    }

    public void setAnimalsYear(String animalsYear) {
        this.animalsYear = animalsYear;
    }

    public void setCyclical(String cyclical) {
        this.cyclical = cyclical;
    }


    public void setLeapMonth(String leapMonth) {
        this.leapMonth = leapMonth;
    }

    public void setShowMonth(String showMonth) {
        this.showMonth = showMonth;
    }

    public void setShowYear(String showYear) {
        this.showYear = showYear;
    }

    /**
     * Each entry must be a "yyyy-MM-dd" string. Only its day of month is compared with each cell's
     * parsed date, so the year and month are not checked. Flags are only set here and never
     * cleared. A null or empty list just triggers the redraw.
     */
    public void setSignStatus(List list) {
        if (list == null || list.size() <= 0) {

        } else {
            for (int i = 0; i < list.size(); i++) {
                String dateStr = (String) list.get(i);
                Date date = DateUtil.parse(dateStr, "yyyy-MM-dd");
                for (MyDay day : dayNumber) {
                    if (Integer.parseInt(day.date) == date.getDate()) {
                        day.isSign = true;
                    }
                }
            }
        }

        notifyDataSetChanged();
    }
}
