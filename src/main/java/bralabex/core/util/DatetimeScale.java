/*
 * Date-time granularities from seconds up to years, each tied to a Calendar field and a
 * SimpleDateFormat pattern. truncate clears every field finer than the chosen scale, and parse,
 * truncate(String) and compare all build on it. format looks up the pattern by ordinal in a lazily
 * built static array. Field get, set and add work on a Calendar from ZDateUtils.toCalendar, and
 * MONTH shifts by one so callers see months 1 to 12. The declaration order matters: truncate uses
 * ordinals to find the finer scales, and the pattern indexes follow the ordinals.
 */
package bralabex.core.util;

import java.util.Calendar;
import java.util.Date;

import org.springframework.util.Assert;

/**
 * 这个枚举类型依据日期时间结构的大小，从小到大地定义了支持时分秒的 {@link #SECOND}、{@link #MINUTE}、{@link #HOUR}，
 * 还有三种常见的日期成员 {@link #DAY}、{@link #MONTH}、{@link #YEAR}。对于不同的日期成员，可以根据需要进行如下操作：
 * <li>按照时间强度来比较两个时间日期 ({@link #compare(Date, Date)})</li>
 * <li>对日期成员进行加减操作 ({@link #add(Date, int)})</li>
 * <li>将日期成员格式化为字符串 ({@link #format(Date)})</li>
 * <li>将日期成员从字符串解析 ({@link #parse(String)})</li>
 */
public enum DatetimeScale
{
	SECOND
	{
		@Override
		public int getCalendarField()
		{
			return Calendar.SECOND;
		}

		@Override
		public String getPattern()
		{
			return "yyyy-M-d H:mm:ss";
		}

		@Override
		public boolean isSet(Calendar calendar)
		{
			// Set here means a nonzero value rather than Calendar.isSet, so a time at exactly zero
			// seconds reports false.
			return getFieldValue(calendar) > 0;
		}
	},
	MINUTE
	{
		@Override
		public int getCalendarField()
		{
			return Calendar.MINUTE;
		}

		@Override
		public String getPattern()
		{
			return "yyyy-M-d H:mm";
		}

		@Override
		public boolean isSet(Calendar calendar)
		{
			// A minute counts as set if either it or the second is nonzero, so 10:00:30 gives true
			// for MINUTE.
			if (getFieldValue(calendar) > 0)
			{
				return true;
			}
			return SECOND.getFieldValue(calendar) > 0;
		}
	},
	HOUR
	{
		@Override
		public int getCalendarField()
		{
			return Calendar.HOUR_OF_DAY;
		}

		@Override
		public String getPattern()
		{
			return "yyyy-M-d H";
		}

		@Override
		public boolean isSet(Calendar calendar)
		{
			// HOUR checks the hour, minute and second, so only exact midnight returns false.
			if (getFieldValue(calendar) > 0)
			{
				return true;
			}
			if (MINUTE.getFieldValue(calendar) > 0)
			{
				return true;
			}
			return SECOND.getFieldValue(calendar) > 0;
		}
	},
	DAY
	{
		@Override
		public int getCalendarField()
		{
			return Calendar.DATE;
		}

		@Override
		public String getPattern()
		{
			return "yyyy-M-d";
		}

		// Days start at 1, so truncating to MONTH or YEAR moves the date to the first day instead
		// of writing the base clear's 0.
		@Override
		protected void clear(Calendar calendar)
		{
			calendar.set(getCalendarField(), 1);
		}
	},
	MONTH
	{
		@Override
		public int getCalendarField()
		{
			return Calendar.MONTH;
		}

		@Override
		public String getPattern()
		{
			return "yyyy-M";
		}

		@Override
		public Integer getFieldValue(Date date)
		{
			// Calendar.MONTH is zero-based, so the value is shifted into 1..12; the third month
			// reads as 2+1 = 3. getFieldValue(Calendar) is not overridden and still returns the
			// zero-based value.
			return super.getFieldValue(date) + 1;
		}

		@Override
		protected void doSetFieldValue(Calendar calendar, int value)
		{
			// This reverses the shift: a value of 3 writes 2, the third month.
			calendar.set(getCalendarField(), value - 1);
		}
	},
	YEAR
	{
		@Override
		public int getCalendarField()
		{
			return Calendar.YEAR;
		}

		@Override
		public String getPattern()
		{
			return "yyyy";
		}
	};

	/**
	 * 返回该日期粒度对应 {@link Calendar} 字段 (Calendar.YEAR、Calendar.MONTH 之类的)
	 * @return
	 */
	abstract public int getCalendarField();

	/**
	 * 返回日期粒度对应的日期时间格式化字符串，具体可参考 {@link java.text.SimpleDateFormat}
	 * @return
	 */
	abstract public String getPattern();

	/**
	 * Lazily filled cache indexed by ordinal. getPatterns hands out this array itself, so writing
	 * into it changes format and getScale for every caller.
	 */
	private static String[] patterns;

	/**
	 * 返回所有的时间日期字符串格式。
	 * 返回的数组下标与日期时间粒度常量的值一一对应：{@link #SECOND} 对应于下标 0， {@link #YEAR} 对应于下标 5
	 * @return
	 */
	public static String[] getPatterns()
	{
		initPatternsIfNeed();
		return patterns;
	}

	private static void initPatternsIfNeed()
	{
		// There is no synchronization, so two threads may both build the array; each builds the
		// same contents.
		if(patterns == null)
		{
			DatetimeScale[] scales = DatetimeScale.values();
			String[] tempPatterns = new String[scales.length];
			for(int i = 0; i < scales.length; i++)
			{
				tempPatterns[i] = scales[i].getPattern();
			}
			patterns = tempPatterns;
		}
	}

	/**
	 * 返回在日期时间格式化字符串对应的日期时间粒度。
	 * patterns 和 scales 就是一一对应关系
	 * @param pattern
	 * @return
	 */
	public static DatetimeScale getScale(String pattern)
	{
		// Linear search in which index tracks the position, so values()[index] is the scale whose
		// pattern matched; "yyyy-M" returns MONTH.
		int index = 0;
		for(String candidate : getPatterns())
		{
			if(candidate.equals(pattern))
			{
				return values()[index];
			}
			index++;
		}
		throw new IllegalArgumentException("no scale maps to pattern : " + pattern);
	}

	public String formatNow()
	{
		return format(new Date());
	}

	public String format(Date date)
	{
		// Uses this scale's cached pattern, in which month and day are not zero-padded.
		return ZDateUtils.format(date, getPatterns()[ordinal()]);
	}

	public Date parse(String dateInString)
	{
		// parse and truncate(String) behave the same: ZDateUtils parses the text, and the result
		// is cut down to this scale.
		return truncate(ZDateUtils.parseString(dateInString));
	}

	public Date truncate(String dateInString)
	{
		return truncate(ZDateUtils.parseString(dateInString));
	}

	public Date truncateNow()
	{
		return truncate(new Date());
	}

	public Date truncate(Date date)
	{
		Assert.notNull(date, "[date] is required");
		Calendar calendar = ZDateUtils.toCalendar(date);

		// 毫秒直接清空
		calendar.set(Calendar.MILLISECOND, 0);

		// 对于比自己低级的日期成员，都需要清空
		for (DatetimeScale item : DatetimeScale.values())
		{
			// Scales are visited in declaration order and the loop stops at this one, so only
			// finer scales are cleared. HOUR clears SECOND and MINUTE; YEAR also sets the day to 1
			// and the month to 0, the first month; SECOND clears only milliseconds.
			if (item.ordinal() >= this.ordinal())
			{
				break;
			}
			item.clear(calendar);
		}
		return calendar.getTime();
	}

	protected void clear(Calendar calendar)
	{
		calendar.set(getCalendarField(), 0);
	}

	public int compare(Date x, Date y)
	{
		// Both dates are truncated first, so at DAY two times on the same date compare as 0.
		return truncate(x).compareTo(truncate(y));
	}

	public int compare(String xDateInString, String yDateInString)
	{
		return this.compare(ZDateUtils.parseString(xDateInString), ZDateUtils.parseString(yDateInString));
	}

	public Integer getFieldValueFromNow()
	{
		return getFieldValue(new Date());
	}

	public Integer getFieldValue(Date date)
	{
		Calendar calendar = ZDateUtils.toCalendar(date);
		return getFieldValue(calendar);
	}

	public Integer getFieldValue(Calendar calendar)
	{
		return calendar.get(getCalendarField());
	}

	public Date setFieldValue(Date date, int value)
	{
		Calendar calendar = ZDateUtils.toCalendar(date);
		doSetFieldValue(calendar, value);
		return calendar.getTime();
	}

	protected void doSetFieldValue(Calendar calendar, int value)
	{
		calendar.set(getCalendarField(), value);
	}

	public Date add(Date date, int delta)
	{
		Calendar calendar = ZDateUtils.toCalendar(date);
		// Calendar.add carries into higher fields, so adding 13 at MONTH advances the year by one
		// and the month by one.
		calendar.add(getCalendarField(), delta);
		return calendar.getTime();
	}

	public boolean isSet(Calendar calendar)
	{
		// The default uses Calendar.isSet, unlike the value-based overrides in SECOND, MINUTE and
		// HOUR.
		return calendar.isSet(getCalendarField());
	}
}
