package com.example.mohsen6558.gasapp;

import java.util.Calendar;

/**
 * Today's date in the Iranian (Solar Hijri) calendar. Months 1 to 6 have 31 days, 7 to 11 have
 * 30, and the twelfth 29, or 30 in a leap year of the 33-year cycle.
 */
public class CalendarTool {

    private final int irYear;
    private final int irMonth;
    private final int irDay;

    public CalendarTool() {
        Calendar today = Calendar.getInstance();
        // 1 Farvardin 1400 fell on 21 March 2021.
        int days = dayNumber(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH)) - dayNumber(2021, 3, 21);
        int year = 1400;
        while (days < 0) {
            year--;
            days += yearLength(year);
        }
        while (days >= yearLength(year)) {
            days -= yearLength(year);
            year++;
        }
        int month = 1;
        while (days >= monthLength(month)) {
            days -= monthLength(month);
            month++;
        }
        irYear = year;
        irMonth = month;
        irDay = days + 1;
    }

    public String getIranianDate() {
        return String.format(java.util.Locale.US, "%d/%02d/%02d", irYear, irMonth, irDay);
    }

    private static int yearLength(int year) {
        return (25 * year + 11) % 33 < 8 ? 366 : 365;
    }

    private static int monthLength(int month) {
        return month <= 6 ? 31 : 30;
    }

    /** Days since 1 March of year 0 in the Gregorian calendar. */
    private static int dayNumber(int year, int month, int day) {
        if (month < 3) {
            year--;
            month += 12;
        }
        return 365 * year + year / 4 - year / 100 + year / 400 + (153 * (month - 3) + 2) / 5 + day - 1;
    }
}
