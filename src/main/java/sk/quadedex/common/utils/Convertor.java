package sk.quadedex.common.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversions of values to the text shown in the windows.
 */
public class Convertor {

    /** Date and time as shown in tables and fields. */
    public static final DateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    /**
     * Returns the date and time as text, or an empty string for no date.
     */
    public static String dateTimeToString(Date date) {
        if (date == null) {
            return "";
        }
        synchronized (dateTimeFormat) {
            return dateTimeFormat.format(date);
        }
    }
}
