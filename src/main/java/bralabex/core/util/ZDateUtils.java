/*
 * Converts between the date forms the program meets: strings, Date, Calendar, epoch millis and the
 * java.time types. Most conversions go through parse, which sends each input type to its own
 * branch; strings go to doParseString. doParseString tries the patterns from DatetimeScale in
 * order and can also report which scale matched, which toCalendar uses. Every format or parse call
 * gets a fresh SimpleDateFormat from getFormat, and all java.time conversions use the system
 * default zone. The quarter, day-count, age and millis helpers build on these conversions.
 */
package bralabex.core.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

import org.springframework.util.Assert;

/**
 * Utils class for date and time
 */
public abstract class ZDateUtils
{
    /**
     * Being both abstract and private-constructed, the class cannot be instantiated, and no
     * subclass outside it can call this constructor.
     */
    private ZDateUtils()
    {
    }

    /**
     * Int arithmetic 1000 * 60 = 60,000 fits easily before widening to long.
     */
    public static final long MILLIS_MINUTE = 1000 * 60;
    public static final long MILLIS_HOUR   = 60 * MILLIS_MINUTE;
    /**
     * 24 * 3,600,000 = 86,400,000 milliseconds.
     */
    public static final long MILLIS_DAY    = 24 * MILLIS_HOUR;

    public static final String TIME_ZONE_CHN = "GMT+8";

    public static final String PATTERN_YEAR_TO_SECOND = "yyyy-M-d H:mm:ss";
    public static final String PATTERN_YEAR_TO_MINUTE = "yyyy-M-d H:mm";
    public static final String PATTERN_YEAR_TO_HOUR   = "yyyy-M-d H";
    public static final String PATTERN_YEAR_TO_DAY    = "yyyy-M-d";
    public static final String PATTERN_YEAR_TO_MONTH  = "yyyy-M";
    public static final String PATTERN_YEAR_TO_YEAR   = "yyyy";
    public static final String C_PATTERN_YEAR_TO_DAY_2 = "yyyyMMdd";


    public static Date now()
    {
        return new Date();
    }

    public static DateFormat getFormat(String pattern)
    {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // callers or threads.
        return new SimpleDateFormat(pattern);
    }

    public static long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    /**
     * Calendar.getInstance uses the default zone and locale, so the same millis can give different
     * field values on different machines.
     */
    public static Calendar createCalendar(long millis)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static DatetimeScale getScale(String scaleString)
    {
        // The name is upper-cased before valueOf, so "day" and "DAY" both resolve; an unknown name
        // throws IllegalArgumentException, and null throws NullPointerException.
        return DatetimeScale.valueOf(scaleString.toUpperCase());
    }

    public static Date parseString(String dateInString)
    {
        // The cast holds because fetchScale=false makes doParseString return only a Date or null.
        return (Date) doParseString(dateInString, false);
    }

    private static Object doParseString(String dateInString, boolean fetchScale)
    {

        if (dateInString == null || dateInString.isEmpty())
        {
            return null;
        }

        // Without a colon (a colon at index 0 doesn't count), the first two patterns are skipped;
        // index i in getPatterns is paired with DatetimeScale.values()[i].
        int startPatternIndex = dateInString.indexOf(':') > 0 ? 0 : 2;

        // no space in the string: skip one more pattern
        if (startPatternIndex == 2 && dateInString.indexOf(' ') < 0)
        {
            startPatternIndex += 1;
        }

        final String[] patterns = DatetimeScale.getPatterns();

        // DateFormat.parse(String) need not consume the whole text, so the first pattern that
        // parses a leading part of the string wins, which makes the start index and the pattern
        // order matter.
        for (int i = startPatternIndex; i < patterns.length; i++)
        {
            try
            {
                final Date date = ZDateUtils.getFormat(patterns[i]).parse(dateInString);

                // With fetchScale, a two-element array {Date, DatetimeScale} is returned, which
                // toCalendar unpacks.
                if (fetchScale == false)
                    return date;
                else
                    return new Object[] {date, DatetimeScale.values()[i]};

            }
            catch (Exception e)
            {
                // try the next pattern
            }
        }

        // Reached only when every pattern from the start index has thrown.
        throw new IllegalArgumentException("unsupported date in pattern : " + dateInString);
    }


    /**
     * Null gives null, and an empty string also gives null via doParseString; Long values are read
     * as epoch milliseconds.
     */
    public static Date parse(Object dateLikeObject)
    {
        if (dateLikeObject == null)
        {
            return null;
        }
        else if (dateLikeObject instanceof String)
        {
            return parseString((String) dateLikeObject);
        }
        else if (dateLikeObject instanceof Date)
        {
            return (Date) dateLikeObject;
        }
        else if (dateLikeObject instanceof Calendar)
        {
            return ((Calendar) dateLikeObject).getTime();
        }
        else if (dateLikeObject instanceof Long)
        {
            return new Date((Long) dateLikeObject);
        }
        else if (dateLikeObject instanceof LocalDate)
        {
            return toDate((LocalDate) dateLikeObject);
        }
        else
        {
            throw new UnsupportedOperationException(String.format("Could not convert [%s : %s] to Date",
                dateLikeObject.toString(), dateLikeObject.getClass().getSimpleName()));
        }
    }


    /**
     * Any failure, including a null string or pattern, comes back as IllegalArgumentException
     * naming both inputs.
     */
    public static Date parseString(String dateInString, String pattern)
    {
        try
        {
            return ZDateUtils.getFormat(pattern).parse(dateInString);
        }
        catch (Exception exception)
        {
            throw new IllegalArgumentException(String.format("failed to get Date from String['%s'] with pattern '%s'",
                dateInString, pattern));
        }
    }

    public static String formatNow()
    {
        return formatNow(PATTERN_YEAR_TO_SECOND);
    }


    public static String formatNow(String pattern)
    {
        return ZDateUtils.getFormat(pattern).format(new Date());
    }


    public static String format(Date date, String pattern)
    {
        return ZDateUtils.getFormat(pattern).format(date);
    }


    public static String format(long millis)
    {
        return format(millis, PATTERN_YEAR_TO_SECOND);
    }


    /**
     * The millis go through a Calendar in the default zone before formatting.
     */
    public static String format(long millis, String pattern)
    {
        return format(createCalendar(millis).getTime(), pattern);
    }



    public static Calendar toCalendar(final Object obj)
    {
        if (obj == null || ZStringUtils.isEmpty(obj))
        {
            return null;
        }

        if (obj instanceof Date)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((Date) obj);
            return calendar;
        }

        else if (obj instanceof String)
        {
            String str = (String) obj;

            // Uses the scale-reporting parse so the Calendar can be cut to the precision the
            // string actually carried.
            Object[] parts = (Object[]) ZDateUtils.doParseString(str, true);
            Date date = (Date) parts[0];
            DatetimeScale scale = (DatetimeScale) parts[1];

            // The matched scale's truncate is applied before the Calendar is built.
            date = scale.truncate(date);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            return calendar;
        }

        else if (obj instanceof Calendar)
        {
            // The caller's Calendar is returned as the same instance, so later changes to it are
            // shared.
            return (Calendar) obj;
        }

        else
        {
            throw new IllegalArgumentException("can not convert [" + obj.getClass().getName() + "] to Calendar");
        }
    }


    // LocalDate + LocalTime -> Date
    public static Date toDate(LocalDate localDate, LocalTime localTime)
    {
        LocalDateTime localDateTime = LocalDateTime.of(localDate, localTime);
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    // LocalDate -> Date
    public static Date toDate(LocalDate localDate)
    {
        // atStartOfDay in the default zone gives local midnight as an instant.
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    // LocalDateTime -> Date
    public static Date toDate(LocalDateTime localDateTime)
    {
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }


    /**
     * convert the given obj into LocalDate
     */
    public static LocalDate toLocalDate(Object dateLikeObj)
    {
        if (dateLikeObj instanceof LocalDate)
        {
            return (LocalDate) dateLikeObj;
        }

        Date d = parse(dateLikeObj);

        // Null or empty input yields null here because parse returns null for them.
        return d != null ? LocalDate.of(DatetimeScale.YEAR.getFieldValue(d), DatetimeScale.MONTH.getFieldValue(d),
            DatetimeScale.DAY.getFieldValue(d)) : null;
    }


    /**
     * convert the given obj into LocalDateTime
     */
    public static LocalDateTime toLocalDateTime(Object dateLikeObj)
    {
        if (dateLikeObj instanceof LocalDateTime)
        {
            return (LocalDateTime) dateLikeObj;
        }

        Date d = parse(dateLikeObj);

        // There is no null check here: parse returns null for null or empty input, so
        // d.toInstant() then throws NullPointerException.
        return LocalDateTime.ofInstant(d.toInstant(), ZoneId.systemDefault());
    }


    /**
     * get quarter of the given date
     *
     * @return a value in [1, 4]
     */
    public static int getQuarter(Object dateLikeObj)
    {
        Assert.notNull(dateLikeObj, "[dateLikeObj] is required");

        int month = DatetimeScale.MONTH.getFieldValue(parse(dateLikeObj));
        // With a 1-based month, as LocalDate.of in toLocalDate requires, month 5 gives 7 / 3 = 2
        // and month 12 gives 14 / 3 = 4.
        return (2 + month) / 3;
    }


    /**
     * 返回参数日期所在季度的下一个季度的第一天
     * @param dateLikeObj 支持LocalDate、String等
     */
    public static Date getFirstDateOfNextQuarter(Object dateLikeObj)
    {
        Date date = parse(dateLikeObj);
        int curQ = getQuarter(date);
        int nextQ = (curQ == 4) ? 1 : (curQ + 1);
        int curYear = DatetimeScale.YEAR.getFieldValue(date);
        Calendar calendar = Calendar.getInstance();
        if (nextQ == 1)
        {
            // Calendar months count from 0, so quarter 2 starts at month 3 and quarter 3 at
            // month 6.
            calendar.set(curYear + 1, Calendar.JANUARY, 1);
        }
        else
        {
            // calendar.set(year, month, day) leaves hour, minute, second and millisecond at the
            // current time from getInstance, so the result is the first day at the present clock
            // time, not midnight.
            calendar.set(curYear, (nextQ - 1) * 3, 1);
        }

        return calendar.getTime();
    }


    public static int daysBetween(Object startDateInclusive, Object endDateExclusive)
    {
        if (startDateInclusive == null)
        {
            throw new IllegalArgumentException("[startDateInclusive] is required");
        }

        if (endDateExclusive == null)
        {
            throw new IllegalArgumentException("[endDateExclusive] is required");
        }

        LocalDate startDate = toLocalDate(startDateInclusive);
        LocalDate endDate = toLocalDate(endDateExclusive);
        // Compares calendar days only; the 1st to the 4th of a month gives 3, and an end before
        // the start gives a negative count.
        return (int) ChronoUnit.DAYS.between(startDate, endDate);
    }


    /**
     * calculate the age of given birth-date
     *
     * @return (Now - birthDate) in years
     */
    public static int age(Object birthDateObj)
    {
        Assert.notNull(birthDateObj, "[birthDateObj] is required");

        LocalDate birthDate = toLocalDate(birthDateObj);
        // until counts whole years only, so a birthday not yet reached this year is not counted.
        return (int) birthDate.until(LocalDate.now(), ChronoUnit.YEARS);
    }


    /**
     * parse given time-string to millisecond
     * <p>the following units can be used:
     * <p>"s" : second
     * <p>"m" : minute
     * <p>"h" : hour
     *
     * @return a number of milliseconds
     *
     * @throws NullPointerException if the given string is null
     * @throws IllegalArgumentException if the time-unit can not be recognized
     */
    public static long parseMillis(String timeInStr)
    {
        if (timeInStr == null)
            throw new NullPointerException();

        // Trimming and lower-casing let inputs such as " 5S " be read as "5s".
        timeInStr = timeInStr.trim().toLowerCase();

        if (timeInStr.isEmpty())
            throw new IllegalArgumentException("the given string can not be empty");

        int sLen = timeInStr.length();
        char lastChar = timeInStr.charAt(sLen - 1);

        // only has number
        if (Character.isDigit(lastChar))
            return Long.parseLong(timeInStr);


        if (sLen > 1)
        {
            // check number before last-char
            if (Character.isDigit(timeInStr.charAt(sLen - 2)) == false)
                throw new IllegalArgumentException("the char before the last char must be digit. invalid given : " +
                    timeInStr);


            // For "90s" this parses 90, and the switch returns 90 * 1000 = 90,000; "2h" gives 2 *
            // 3,600,000 = 7,200,000.
            final long millis = Long.parseLong(timeInStr.substring(0, sLen - 1));

            switch (lastChar)
            {
                case 's':
                    return millis * 1000L;
                case 'm':
                    return millis * MILLIS_MINUTE;
                case 'h':
                    return millis * MILLIS_HOUR;
                default:
                    throw new IllegalArgumentException(
                        "last non-digit char can be ['s', 'm', 'h']. invalid given : " + lastChar);
            }
        }
        else
        {
            // A single non-digit character, such as "s", has no number in front of it.
            throw new IllegalArgumentException("the string must contain digit, invalid given : " + timeInStr);
        }

    }

}
