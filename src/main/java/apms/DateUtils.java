/*
 * Date and time helpers built on SimpleDateFormat over compact digit strings: yyyyMMdd dates,
 * kkmmss times and yyyyMMddkkmmss timestamps. Methods that read the current time or format a
 * timestamp use the Asia/Seoul zone, while the parsing methods use the device default zone. The kk
 * pattern counts hours from 1 to 24, so replacePrefix turns a leading "24" into "00" on output and
 * a leading "00" into "24" before parsing.
 */
package apms;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class DateUtils {

    /**
     * Whole days from startDay to endDay, truncated toward zero; two dates two days apart give 2,
     * and swapped give -2. An unparseable input returns 0.
     */
    public static long daysBetween(String startDay, String endDay) {
        long diffDays = 0;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            Date startDt = formatter.parse(startDay);
            Date endDt = formatter.parse(endDay);
            long diff = endDt.getTime() - startDt.getTime();
            diffDays = diff / (24 * 60 * 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diffDays;
    }

    /**
     * Both times share the same date prefix, and a leading "00" hour is rewritten to "24" to suit
     * the kk pattern; for example, timeA 100000 and timeB 101500 give 900. Parse failures return
     * 0.
     */
    public static long secondsBetween(String timeA, String timeB, String date) {
        long diffSeconds = 0;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddkkmmss");
            Date start = formatter.parse(date + replacePrefix(timeA, "00", "24"));
            Date end = formatter.parse(date + replacePrefix(timeB, "00", "24"));
            long diff = end.getTime() - start.getTime();
            diffSeconds = diff / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diffSeconds;
    }

    public static String getCurrentTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat();
        format.applyPattern("yyyyMMddkkmmss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return format.format(Long.valueOf((new Date()).getTime()));
    }

    /**
     * Formats milliseconds since the epoch as Seoul local yyyyMMddkkmmss; a null argument throws
     * when unboxed.
     */
    public static String formatTimestamp(Long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat();
        format.applyPattern("yyyyMMddkkmmss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return format.format(new Date(timestamp));
    }

    public static String getCurrentDate() {
        SimpleDateFormat format = new SimpleDateFormat();
        format.applyPattern("yyyyMMdd");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return format.format(Long.valueOf((new Date()).getTime()));
    }

    /**
     * After the rewrite the hour runs from 00 to 23, so the result is six digits.
     */
    public static String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat();
        format.applyPattern("kkmmss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return replacePrefix(format.format(Long.valueOf((new Date()).getTime())), "24", "00");
    }

    public static String getCurrentHourMinute() {
        SimpleDateFormat format = new SimpleDateFormat();
        format.applyPattern("kkmm");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return replacePrefix(format.format(Long.valueOf((new Date()).getTime())), "24", "00");
    }

    /**
     * Replaces only a match at index 0 and always drops exactly two characters, whatever the
     * prefix length; ("240512","24","00") gives "000512", while "122400" is unchanged because its
     * first "24" is at index 2.
     */
    public static String replacePrefix(String original, String prefix, String newPrefix) {
        int index = original.indexOf(prefix);
        if (index != -1 && index == 0) {
            return newPrefix + original.substring(2);
        }
        return original;
    }

    /**
     * Adds 24 hours in milliseconds and reformats, giving the next calendar day. An unparseable
     * input leaves nextDate null, and the getTime call then throws NullPointerException.
     */
    public static String getNextDate(String curDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date nextDate = null;
        try {
            nextDate = formatter.parse(curDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long curTime = nextDate.getTime(); //Date to mil 형변환
        long tomorrowTime = 1 * 24 * 60 * 60 * 1000; //24 hours, 60 minutes, 60 seconds, 1000 milliseconds
        curTime += tomorrowTime;
        nextDate = new Date(curTime); //Mil to Date 형변환
        String strNextDate = formatter.format(nextDate);
        return strNextDate;
    }

    /**
     * True only when targetDate is strictly later than currentDate1, so equal dates give false; a
     * parse failure is rethrown as a plain Exception whose message embeds the original.
     */
    public static boolean isAfterDate(String currentDate1, String targetDate) throws Exception {
        boolean validResult = false;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");

        try {

            Date current = sdf1.parse(currentDate1);
            Date target = sdf2.parse(targetDate); //yyyyMMdd

            validResult = target.after(current);

        } catch (Exception e) {
            throw new Exception("error " + e);
        }

        if (validResult) {
            return true;
        } else {
            return false;
        }
    }

}
