/*
 * Wraps a java.util.Properties and reads its values as typed objects. get fetches the raw string
 * and then returns it unchanged for String, or hands it to the ConversionService if one was set.
 * Otherwise it falls back to ZDateUtils for Date and ZNumberUtils for numbers and primitives.
 * getInt and getDate require the key to be present.
 */
package bralabex.core.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Properties;

import org.springframework.core.convert.ConversionService;

public class PropertiesWrapper
{
	/**
	 * Either loaded from a file or the caller's own object. A passed-in object is kept as is, so
	 * outside changes show up here, and getProperties exposes it.
	 */
	private final Properties properties;
	private ConversionService conversionService;

	public PropertiesWrapper()
	{
		this(new Properties());
	}

	public PropertiesWrapper(Path filePath) throws IOException
	{
		this.properties = new Properties();
		// try-with-resources closes the stream, and Properties.load reads it as ISO 8859-1 with
		// escapes.
		try (FileInputStream is = new FileInputStream(filePath.toFile()))
		{
			this.properties.load(is);
		}
	}

	public PropertiesWrapper(Properties properties)
	{
		if (properties == null)
		{
			throw new IllegalArgumentException("[properties] is required");
		}
		this.properties = properties;
	}

	@Override
	public String toString()
	{
		return this.properties.toString();
	}

	public void setConversionService(ConversionService conversionService)
	{
		this.conversionService = conversionService;
	}

	public Properties getProperties()
	{
		return properties;
	}

	public String getProperty(String key)
	{
		return this.properties.getProperty(key);
	}

	public <T> T get(String key, Class<T> targetType, boolean required)
	{
		String value = this.properties.getProperty(key);
		// For a missing key, required throws, and an optional primitive throws because null cannot
		// become a primitive. Otherwise the result is null.
		if (value == null)
		{
			if (required)
			{
				throw new IllegalStateException(MessageFormat.format("property[{0}] is required but not found", key));
			}
			else if (targetType.isPrimitive())
			{
				throw new IllegalStateException(MessageFormat.format("property[{0}] is not specified, could not convert null to primitive type {1}", key, targetType.getName()));
			}
			return null;
		}
		if (targetType == String.class)
		{
			return (T) value;
		}
		// Once a ConversionService is set, it handles every non-String type, so the Date and
		// Number fallbacks below are skipped.
		if (this.conversionService != null)
		{
			return this.conversionService.convert(value, targetType);
		}
		if (Date.class.isAssignableFrom(targetType))
		{
			return (T) ZDateUtils.parseString(value);
		}
		// Primitives such as int also reach ZNumberUtils here, with the flag false.
		if (Number.class.isAssignableFrom(targetType) || targetType.isPrimitive())
		{
			return (T) ZNumberUtils.parseNumber(value, targetType, false);
		}
		// Without a conversion service, any other target type is rejected.
		throw new UnsupportedOperationException(MessageFormat.format("could not convert String[{0}] to {1}", value, targetType.getName()));
	}

	public String getString(String key)
	{
		return this.properties.getProperty(key);
	}

	public int getInt(String key)
	{
		// Required is true, so a missing key throws IllegalStateException before the result is
		// unboxed.
		return get(key, int.class, true);
	}

	public Date getDate(String key)
	{
		return get(key, Date.class, true);
	}
}
