package bralabex.core.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.converter.GenericConverter;
import org.springframework.format.annotation.NumberFormat;
import org.springframework.format.number.AbstractNumberFormatter;

/**
 * 扩展 Spring 对数字类型的转换关系（Extend the supported type conversion types）,提供了对以下类型的支持：
 * <p/>
 * <li>{@link String} -> {@link BigDecimal} </li>
 * <li>{@link String} -> {@link Double} </li>
 * <li>{@link String} -> {@link Integer} </li>
 * <li>{@link String} -> {@link Long} </li>
 * 当 targetType 使用 {@link NumberFormat} 注解时，也可以支持将 value 进行格式化转换
 */
public class NumberConverter implements GenericConverter
{

	/**
	 * Only wrapper targets are registered, so primitive targets are not routed here by Spring.
	 */
	@Override
	public Set<GenericConverter.ConvertiblePair> getConvertibleTypes()
	{
		Set<GenericConverter.ConvertiblePair> pairs = new HashSet<GenericConverter.ConvertiblePair>(5);
		pairs.add(new ConvertiblePair(String.class, BigDecimal.class));
		pairs.add(new ConvertiblePair(String.class, Double.class));
		pairs.add(new ConvertiblePair(String.class, Integer.class));
		pairs.add(new ConvertiblePair(String.class, Long.class));
		return pairs;
	}

	@Override
	public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType)
	{
		Class<?> type = targetType.getType();
		NumberFormat annFormat = targetType.getAnnotation(NumberFormat.class);
		// @NumberFormat is honoured only for String sources. Any other case falls through to plain
		// parsing below.
		if(annFormat != null && source instanceof String)
		{
			try
			{
				AbstractNumberFormatter formatter = ZNumberUtils.getFormatter(annFormat.pattern());
				Number number = formatter.parse((String) source, ZNumberUtils.getLocale());
				return ZNumberUtils.parseNumber(number, type, type.isPrimitive());
			}
			catch (ParseException exception)
			{
				throw new IllegalArgumentException("failed to convert [" + source + "] to " + type);
			}
		}
		return ZNumberUtils.parseNumber(source, type, type.isPrimitive());
	}
}
