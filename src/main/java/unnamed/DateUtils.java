/*
 * Converts between epoch-millisecond times and strings using a SimpleDateFormat pattern given by
 * the caller; each call first builds a new formatter into one shared static field.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    private static SimpleDateFormat formatter;

    public static String formatDate(Long time, String format) {
        Date date = new Date(time);
        formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

    public static Date parseDate(String date, String format) throws ParseException {
        formatter = new SimpleDateFormat(format);
        return formatter.parse(date);
    }
}
