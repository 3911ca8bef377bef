package app.sdk.core.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The server's date format, and the formats that the feedback list shows dates in, for one locale.
 */
public final class DateUtil {
    /**
     * The server writes UTC instants, e.g. 2026-12-16T18:56:51Z.
     */
    public final SimpleDateFormat mServerDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    public final SimpleDateFormat mDayFormat;
    public final SimpleDateFormat mYearFormat;
    public final SimpleDateFormat mDisplayDateFormatOnlyTime;
    public final SimpleDateFormat mDisplayDateFormat;
    public final SimpleDateFormat mDisplayDateFormatWithYear;

    public DateUtil(Locale locale) {
        mServerDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mDayFormat = new SimpleDateFormat("yyyyMMdd", locale);
        mYearFormat = new SimpleDateFormat("yyyy", locale);
        mDisplayDateFormatOnlyTime = new SimpleDateFormat("HH:mm", locale);
        mDisplayDateFormat = new SimpleDateFormat("MMM d, HH:mm", locale);
        mDisplayDateFormatWithYear = new SimpleDateFormat("MMM d, yyyy, HH:mm", locale);
    }
}
