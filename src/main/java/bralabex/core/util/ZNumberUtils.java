/*
 * Number helpers: pattern-based formatting through Spring's NumberStyleFormatter using the locale
 * held by LocaleContextHolder, lenient conversion of objects into Integer, Long, Double or
 * BigDecimal, comparison of doubles after rounding to a decimal scale, and human-readable byte
 * sizes. Formatting converges on format(formatter, number), which turns null into an empty string;
 * every parseX call goes through parseNumber; every comparison ends in compare(double, double,
 * int). Only constants are shared.
 */
package bralabex.core.util;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.format.number.AbstractNumberFormatter;
import org.springframework.format.number.NumberStyleFormatter;

public abstract class ZNumberUtils {
	public static final long SIZE_KB = 1024;
	public static final long SIZE_M = 1024 * 1024;
	/**
	 * Computed in int arithmetic; 1073741824 is 2^30, which still fits below Integer.MAX_VALUE
	 * before widening to long.
	 */
	public static final long SIZE_G = 1024 * 1024 * 1024;
	public static final String PATTERN_CURRENCY2 = "#,##0.00";
	public static final String PATTERN_CURRENCY0 = "#,##0";
	public static final String PATTERN_SCALE2 = "0.00";
    
    public static Locale getLocale(){
		return LocaleContextHolder.getLocale();
	}
	
	public static AbstractNumberFormatter getFormatter(String pattern){
		return new NumberStyleFormatter(pattern);
	}
	
	public static String formatToCurrency(Object number){
		return formatToCurrency(number, 2);
	}
	
	public static String formatToCurrency(Object number, int scale){
		// Null passes this check on purpose, since format returns "" for null; a String such as
		// "12" is refused.
		if(number != null && !(number instanceof Number))
			throw new IllegalArgumentException("type of the given number must be : " + Number.class);
		
		return format(getFormatter(getCurrencyPattern(scale)), (Number)number);
	}
	
	public static String getCurrencyPattern(int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("[scale] can not be less than 0");
		}
		switch (scale) {
		case 0:
			return ",##0";
		default:
			// Example: scale 3 gives ",##0.000"; the capacity covers the five-character prefix
			// plus one zero per decimal place.
			StringBuilder p = new StringBuilder(scale + 6).append(",##0.");
			for (int i = 0; i < scale; i++) {
				p.append('0');
			}
			return p.toString();
		}
	}
	
	public static String formatToScale2(Number v){
		return format(getFormatter(PATTERN_SCALE2), v);
	}
	
	public static String format(Number number, String pattern){
		return format(getFormatter(pattern), number);
	}
	
	public static String format(AbstractNumberFormatter formatter, Number number){
		if(formatter == null)
			throw new IllegalArgumentException("[formatter] can not be null");
		
		if(number == null)
			return "";
		
		// Grouping and decimal separators follow the current thread's locale, so 1234.5 with
		// "#,##0.00" prints as "1,234.50" under Locale.US.
		return formatter.print(number, LocaleContextHolder.getLocale());
	}
	
	/**
	 * parse a valid decimal number to specified numberClass
	 * */
	public static Object parseNumber(Object v, Class<?> numberClass, boolean zeroIfEmpty){
		String str = null;
		if(v instanceof String)
			str = ((String)v).trim();
		// Other non-numbers, e.g. a Boolean, are parsed from their text and refused as such.
		else if(v != null && !(v instanceof Number))
			str = v.toString().trim();
		
		if(v != null && !"".equals(str)){
			if(v instanceof Number){
				// BigDecimal is built from the text form, so Double 0.1 becomes exactly 0.1 rather
				// than its binary expansion. intValue and longValue truncate, so 3.9 gives 3. A
				// target class outside the four handled returns v unchanged.
				if(numberClass == BigDecimal.class){
					return new BigDecimal(v.toString());
				}else if(numberClass == Integer.class || numberClass == int.class){
					return ((Number)v).intValue();
				}else if(numberClass == Long.class || numberClass == long.class){
					return ((Number)v).longValue();
				}else if(numberClass == Double.class || numberClass == double.class){
					return ((Number)v).doubleValue();
				}else{
					return v;
				}
			}else{
				// Thousands separators are stripped, so "1,234.50" gives BigDecimal 1234.50, but
				// as Integer the remaining "1234.50" throws NumberFormatException.
				if(str.indexOf(',') >= 0){
					str = str.replace(",", "");
				}
				
				if(numberClass == BigDecimal.class){
					return new BigDecimal(str);
				}else if(numberClass == Integer.class || numberClass == int.class){
					return Integer.parseInt(str);
				}else if(numberClass == Long.class || numberClass == long.class){
					return Long.parseLong(str);
				}else if(numberClass == Double.class || numberClass == double.class){
					return Double.parseDouble(str);
				}else{
					throw new IllegalArgumentException(
							"can not convert [" + v.toString() + 
							":" + v.getClass().getName() + 
							"] to " + numberClass.getName());
				}
			}
		}else{ // all are empty
			// Null, blank strings and blank toString results land here. Any target other than
			// Double, BigDecimal and Long, including Integer, gets int 0.
			if(zeroIfEmpty){
				
				if(numberClass == Double.class || numberClass == double.class){
					return 0d;
				}else if(numberClass == BigDecimal.class){
					return BigDecimal.ZERO;
				}else if(numberClass == Long.class || numberClass == long.class){
					return 0l;
				}else{
					return 0;
				}
			}else{
				// Primitive targets still get zero because null cannot unbox into them;
				// float.class and other primitives fall through to int 0.
				if(numberClass.isPrimitive()){
					if(numberClass == double.class)
						return 0d;
					else if(numberClass == Long.class || numberClass == long.class)
						return 0l;
					else
						return 0;
				}
						
				return null;
			}
		}
		
	}
	
	public static Integer parseInteger(Object v) {
		// The flag is passed as zeroIfEmpty, so blank strings also yield zero, not only null.
		return (Integer)parseNumber(v, Integer.class, false);
	}
	
	public static Integer parseInteger(Object v, boolean zeroIfNull) {
		return (Integer)parseNumber(v, Integer.class, zeroIfNull);
	}
	
	public static Long parseLong(Object v){
		return (Long)parseNumber(v, Long.class, false);
	}
	
	public static Long parseLong(Object v, boolean zeroIfNull){
		return (Long)parseNumber(v, Long.class, zeroIfNull);
	}
	
	public static Double parseDouble(Object v){
		return (Double)parseNumber(v, Double.class, false);
	}
	
	public static Double parseDouble(Object v, boolean zeroIfNull){
		return (Double)parseNumber(v, Double.class, zeroIfNull);
	}
	
	public static BigDecimal parseBigDecimal(Object v){
		return (BigDecimal)parseNumber(v, BigDecimal.class, false);
	}
	
	public static BigDecimal parseBigDecimal(Object v, boolean zeroIfNull){
		return (BigDecimal)parseNumber(v, BigDecimal.class, zeroIfNull);
	}
	
	/**
	 * compare double with precision 2
	 * */
	public static int compare(double x, double y){
		return compare(x, y, 2);
	}
	
	public static int compareD(Double x, Double y){
		return compareD(x, y, 2);
	}
	
	public static int compareD(Double x, double y){
		// A null x ranks above any y, matching the three-argument compareD.
		return x != null ? compare(x, y, 2) : 1;
	}
	
	/**
	 * <br/>1.参数相等（地址相同）的情况：<br/><br/>
				-- x == y, 返回 0<br/><br/>
		  <br/>2.参数只有一个为null：<br/><br/>
				-- 若x为null，返回 1<br/>
				-- 若y为null, 返回 -1<br/><br/>
		  <br/>3.scale小于0： 抛 {@link IllegalArgumentException}
	 * @return 如果 (x < y), 则返回 -1 <br/>
	 *         如果 (x == y), 则返回 0 <br/>
	 *         如果 (x > y), 则返回 1
	*/
	public static int compareD(Double x, Double y, int scale){
		// This compares Double references, so both-null gives 0; two distinct objects with equal
		// values fall through to the numeric comparison.
		if(x == y)
			return 0;
		
		if(x == null){
			return 1;
		}
		
		if(y == null){
			return -1;
		}
		
		return compare(x.doubleValue(), y.doubleValue(), scale);
	}
	
	public static int compareD(Double x, double y, int scale){
		return x != null ? compare(x, y, scale) : 1;
	}
	
	/**
	 * @param scale must be >= 0 
	 * @return 如果 (x < y), 则返回 -1 <br/>
			 如果 (x == y), 则返回 0 <br/>
			 如果 (x > y), 则返回 1
	 * */
	public static int compare(double x, double y, int scale){
		if(scale < 0)
			throw new IllegalArgumentException("[scale] must >= 0, but current is " + scale);
		
		double multiple = 1;
		// Both values are scaled, rounded to a long, then scaled back, so compare(1.004, 1.0, 2)
		// rounds 100.4 to 100 and returns 0, while 1.006 rounds to 101 and compares greater.
		if(scale == 2){
			multiple = 100;
		}else if(scale > 0){
			multiple = Math.pow(10, scale);
		}
		
		x = Math.round(x * multiple) / multiple;
		y = Math.round(y * multiple) / multiple;
		
		return Double.compare(x, y);
	}
	
	/**
	 * whether x equals y with specific precision(default 2)
	 * */
	public static boolean equals(Double x, Double y){
		// With scale 2, two nulls count as equal and a single null never equals a value.
		if(compareD(x, y) == 0)
			return true;
		
		return false;
	}
	
	/**
	 * whether x equals y with specific precision 
	 * */
	public static boolean equals(Double x, Double y, int scale){
		if(compareD(x, y, scale) == 0)
			return true;
		
		return false;
	}
	
	/**
	 * whether x(precision 2) equals y
	 * */
	public static boolean equals(Double x, int y){
		// The int is widened to double and chosen by the compareD(Double, double) overload, so a
		// null x is never equal.
		if(compareD(x, y) == 0)
			return true;
		
		return false;
	}
	
	/**
	 * 格式化文件尺寸
	 * */
	public static String formatSize(long size){
		// Each branch divides in double and keeps two decimals: 1536 gives "1.50KB", 3145728 gives
		// "3.00M", and anything under 1024 prints as whole bytes such as "500B".
		if(size >= SIZE_G){
			return new StringBuilder()
					.append(formatToScale2(1d * size / SIZE_G))
					.append("G").toString();
		}else if(size >= SIZE_M){
			return new StringBuilder()
					.append(formatToScale2(1d * size / SIZE_M))
					.append("M").toString();
		}else if(size >= SIZE_KB){
			return new StringBuilder()
					.append(formatToScale2(1d * size / SIZE_KB))
					.append("KB").toString();
		}else{
			return new StringBuilder()
					.append(size)
					.append("B").toString();
		}
	}
	
	public static String getSizeM(int m){
		// SIZE_M is long, so the product does not overflow int: m = 4096 gives "4294967296".
		return Long.toString(SIZE_M * m);
	}
	
	/**
	 * @return {@link BigDecimal#ZERO} when {@code null} 
	 * */
	public static BigDecimal zeroIfNull(BigDecimal v){
		return v != null ? v : BigDecimal.ZERO;
	}
	
	/**
	 * @return 0 when {@code null} 
	 * */
	public static double zeroIfNull(Double v){
		return v != null ? v : 0d;
	}
	
	/**
	 * @return 0 when {@code null} 
	 * */
	public static int zeroIfNull(Integer v){
		return v != null ? v : 0;
	}
	
	/**
	 * @return 0 when {@code null} 
	 * */
	public static long zeroIfNull(Long v){
		return v != null ? v : 0l;
	}
	  
	public static long toLong(byte[] bytes) {
		if(bytes == null || bytes.length == 0)
			return 0;

		// getLong reads the first eight bytes in big-endian order, so {0,0,0,0,0,0,1,0} gives 256;
		// fewer than eight bytes throw BufferUnderflowException and extra bytes are ignored.
		ByteBuffer buffer = ByteBuffer.allocate(bytes.length); 
		buffer.put(bytes); 
		buffer.flip();//need flip 
		return buffer.getLong();
	}
	
	/**
	 * 数字放大倍数之后格式化
	 * @param src 原数字
	 * @param ratio 放大倍数
	 * @param pattern 格式。例如: {@link #PATTERN_SCALE2}
	 * */
	public static String scaleup(Number src, double ratio, String pattern){
		if(src == null)
			return "";
		
		Number product = null;
		// BigDecimal is multiplied through BigDecimal.valueOf(ratio); Double and Integer become a
		// double product, and any other Number type, such as Long, is refused.
		if(src instanceof BigDecimal){
			product = ((BigDecimal)src).multiply(BigDecimal.valueOf(ratio));
		}else if(src instanceof Double){
			product = (Double)src * ratio;
		}else if(src instanceof Integer){
			product = (Integer)src * ratio;
		}else{
			throw new IllegalArgumentException("unsupported type : " + src.getClass());
		}
		
		return getFormatter(pattern).print(product, getLocale());
	}
}
