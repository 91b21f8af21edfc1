/*
 * Holds a per-thread GMT date formatter, because SimpleDateFormat instances must not be shared
 * between threads. At class load it also formats one fixed instant into httpDate and builds a set
 * of allowed token characters.
 */
package net.jalvovia.header;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class HttpDates {
    public static final ThreadLocal threadLocalDateFormat;
    public static final String httpDate;
    public static final BitSet tokenChars;

    static {
        threadLocalDateFormat = new ThreadLocal() {
            @Override
            public final Object initialValue() {
                // Locale.US keeps day and month names in English whatever the device locale is.
                DateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                return format;
            }
        };
        DateFormat warningDateFormatter = (DateFormat) threadLocalDateFormat.get();
        // The instant is 10 seconds after the epoch, so the string is "Thu, 01-Jan-1970 00:00:10
        // GMT".
        httpDate = warningDateFormatter.format(new Date(10000L));
        // The set ends up holding 64 characters: 10 digits, 26 lowercase letters, 26 uppercase
        // letters, '.' and '-'.
        BitSet bitSet = new BitSet(128);
        tokenChars = bitSet;
        for (int i = '0'; i <= '9'; i = (char) (i + 1)) {
            bitSet.set(i);
        }
        for (int i = 'a'; i <= 'z'; i = (char) (i + 1)) {
            bitSet.set(i);
        }
        for (int i = 'A'; i <= 'Z'; i = (char) (i + 1)) {
            bitSet.set(i);
        }
        bitSet.set('.');
        bitSet.set('-');
    }
}
