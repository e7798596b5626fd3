/*
 * Formats and converts diary timestamps: fixed-pattern date and time strings, the midnight of a
 * day, and the time of day as milliseconds since midnight. The two formatters are shared statics
 * that use the default locale and time zone, as do the calendar-based methods.
 */
package jp.co.mirifen.systems.healthcare.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /**
     * getDate(Context, String) parses with this same pattern, so it reads back strings in this
     * form.
     */
    private static final SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private static final SimpleDateFormat ymdhmFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    /**
     * 日付と曜日(略称)の文字列を返す
     */
    public static String getDateString(Context context, Date d) {
        String date = ymdFormat.format(d);
        // The weekday comes from the platform in the device's language, for example
        // 2011年04月24日(Sun) on an English device.
        return date + "(" +
            DateUtils.formatDateTime(
                    context, d.getTime(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY) + ")";
    }

    public static String getDateTimeString(Context context, Date d) {
        String date = ymdhmFormat.format(d);
        return date;
    }

    /**
     * Throws ParseException when the text does not start with the yyyy年MM月dd日 pattern; the result
     * is midnight of that day.
     */
    public static Date getDate(Context context, String d) throws ParseException {
        return ymdFormat.parse(d);
    }

    /**
     * 指定時間の「日」のミリ秒を返す。（例：2011/04/24 13:24:40 の場合、2011/04/24 00:00:00のミリ秒を返す。）
     * @param mSecond 指定時間(ミリ秒)
     * @return mSecond の日のミリ秒
     */
    public static long getDate(long mSecond) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mSecond);

        // Midnight is taken in the default time zone, so the result depends on the device's zone.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 指定時間の時刻（時・分）を0時からのミリ秒で返す。（例：13:24:40 の場合、13:24 分のミリ秒を返す。）
     * @param mSecond 指定時間(ミリ秒)
     * @return mSecond の時刻のミリ秒
     */
    public static long getTime(long mSecond) {
        Time time = new Time();
        time.set(mSecond);
        long len = 0;
        // Seconds and milliseconds are dropped: 13:24:40 gives (13*60+24)*60000 = 48,240,000.
        len += time.hour * 60;
        len += time.minute;
        len *= 60 * 1000;
        return len;
    }

    /**
     * [HH:mm] 形式の文字列を返す
     * @param mSecond (ミリ秒)
     */
    public static String getStrTime(long mSecond) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // The long is boxed and formatted as milliseconds. 9:05 gives 09:05 here and 9:05 in
        // getStrTimeSingleHour.
        return sdf.format(mSecond);
    }

    public static String getStrTimeSingleHour(long mSecond) {
        SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
        return sdf.format(mSecond);
    }
}
