package bralabex.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class ZDateUtilsTest {

    private static String second(Date date) {
        return DatetimeScale.SECOND.format(date);
    }

    @Test
    void parsePicksTheScaleByTheTextsShape() {
        assertEquals("2024-3-15 10:20:30", second(ZDateUtils.parseString("2024-03-15 10:20:30")));
        assertEquals("2024-3-15 10:20:00", second(ZDateUtils.parseString("2024-3-15 10:20")));
        assertEquals("2024-3-15 10:00:00", second(ZDateUtils.parseString("2024-3-15 10")));
        assertEquals("2024-3-15 0:00:00", second(ZDateUtils.parseString("2024-03-15")));
        assertEquals("2024-3-1 0:00:00", second(ZDateUtils.parseString("2024-03")));
        assertEquals("2024-1-1 0:00:00", second(ZDateUtils.parseString("2024")));
        assertEquals("2024-3-15 10:00:00", second(ZDateUtils.toCalendar("2024-3-15 10").getTime()));
        assertNull(ZDateUtils.parseString(""));
        assertThrows(IllegalArgumentException.class, () -> ZDateUtils.parseString("yesterday"));
        assertEquals(DatetimeScale.MINUTE, DatetimeScale.getScale("yyyy-M-d H:mm"));
        assertThrows(IllegalArgumentException.class, () -> DatetimeScale.getScale("yyyy-MM-dd"));
    }

    @Test
    void formatTruncateAndCompareAtAScale() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MAY, 17, 13, 45, 30);
        calendar.set(Calendar.MILLISECOND, 250);
        Date date = calendar.getTime();
        assertEquals("2024-5-17", DatetimeScale.DAY.format(date));
        assertEquals("20240517", ZDateUtils.format(date, ZDateUtils.C_PATTERN_YEAR_TO_DAY_2));
        assertEquals("2024-5-17 13:00:00", second(DatetimeScale.HOUR.truncate(date)));
        assertEquals("2024-5-1 0:00:00", second(DatetimeScale.MONTH.truncate(date)));
        assertEquals(0, DatetimeScale.SECOND.truncate(date).getTime() % 1000);

        assertEquals(0, DatetimeScale.DAY.compare("2024-5-17 08:00", "2024-5-17 23:00"));
        assertTrue(DatetimeScale.HOUR.compare("2024-5-17 08:00", "2024-5-17 23:00") < 0);
        assertEquals(5, DatetimeScale.MONTH.getFieldValue(date).intValue());
        assertEquals("2024-7-17", DatetimeScale.DAY.format(DatetimeScale.MONTH.setFieldValue(date, 7)));
    }

    @Test
    void addClampsAMonthEnd() {
        assertEquals("2024-2-29", DatetimeScale.DAY.format(DatetimeScale.MONTH.add(ZDateUtils.parseString("2024-01-31"), 1)));
        assertEquals("2023-12-31", DatetimeScale.DAY.format(DatetimeScale.DAY.add(ZDateUtils.parseString("2024-01-01"), -1)));
    }

    @Test
    void quarterAndFirstDayOfTheNextQuarter() {
        assertEquals(1, ZDateUtils.getQuarter("2024-03-31"));
        assertEquals(2, ZDateUtils.getQuarter("2024-04-01"));
        assertEquals(4, ZDateUtils.getQuarter("2024-12-01"));
        assertEquals("2024-7-1", DatetimeScale.DAY.format(ZDateUtils.getFirstDateOfNextQuarter("2024-05-10")));
        assertEquals("2025-1-1", DatetimeScale.DAY.format(ZDateUtils.getFirstDateOfNextQuarter("2024-11-20")));
    }

    @Test
    void daysBetweenIgnoresTheTimeOfDay() {
        assertEquals(60, ZDateUtils.daysBetween("2024-01-01 23:00", "2024-03-01 01:00"));
        assertEquals(-2, ZDateUtils.daysBetween("2024-01-03", "2024-01-01"));
        assertThrows(IllegalArgumentException.class, () -> ZDateUtils.daysBetween(null, "2024-01-01"));
    }

    @Test
    void parseMillisUnitsAndErrors() {
        assertEquals(500L, ZDateUtils.parseMillis("500"));
        assertEquals(5000L, ZDateUtils.parseMillis("5s"));
        assertEquals(120000L, ZDateUtils.parseMillis(" 2M "));
        assertEquals(3600000L, ZDateUtils.parseMillis("1h"));
        assertThrows(NullPointerException.class, () -> ZDateUtils.parseMillis(null));
        assertThrows(IllegalArgumentException.class, () -> ZDateUtils.parseMillis(" "));
        assertThrows(IllegalArgumentException.class, () -> ZDateUtils.parseMillis("5d"));
        assertThrows(IllegalArgumentException.class, () -> ZDateUtils.parseMillis("ms"));
        assertThrows(IllegalArgumentException.class, () -> ZDateUtils.parseMillis("s"));
    }
}
