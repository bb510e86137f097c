/*
 * Maps string keys to TypedValue entries, each of which keeps a value as its runtime class plus a
 * text form, so the map can be marshaled as XML with the class written as an attribute through
 * ClassAdapter. put wraps a value, and getTypedValue rebuilds it from the text by the recorded
 * class, either through a ConversionService or through built-in parsing for a fixed set of types.
 * The backing map is created lazily.
 */
package bralabex.core.xml;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.springframework.core.convert.ConversionService;

import bralabex.core.util.DatetimeScale;
import bralabex.core.util.ZStringUtils;

/**
 * {@link Map} like data structure, allow user to use different type ({@link String}, {@link Boolean}, {@link Double}, {@link Date}...) as value<br>
 * internally, will store {@link TypedValue}, to be marshaled as XML
 */
public class TypedMap {
	private Map<String, TypedValue> map;

	public TypedMap() {
	}

	public Map<String, TypedValue> getMap() {
		return map;
	}

	public void setMap(final Map<String, TypedValue> map) {
		this.map = map;
	}

	@Override
	public String toString() {
		// isEmpty also covers a null map, so an instance that was never filled prints "[]" and
		// does not throw.
		return isEmpty() ? "[]" : map.toString();
	}

	public boolean isEmpty() {
		return map == null || map.isEmpty();
	}

	/**
	 * put goes through here, so the first put on a fresh instance works without calling setMap; a
	 * repeated key replaces the earlier entry.
	 */
	public Map<String, TypedValue> ensureMap() {
		if (map == null) {
			map = new HashMap<String, TypedValue>(8);
		}

		return map;
	}

	public TypedMap put(final String key, final Object value) {
		ensureMap().put(key, new TypedValue(value));

		return this;
	}

	////////////////////////////////////////////
	// TypedValue
	////////////////////////////////////////////

	public static class TypedValue {
		private Class<?> type;
		private String text;

		public TypedValue() {

		}

		public TypedValue(final Object value) {
			setTypedValue(value);
		}

		@Override
		public String toString() {
			return getText();
		}

		@XmlAttribute
		@XmlJavaTypeAdapter(ClassAdapter.class)
		public Class<?> getType() {
			return type;
		}

		public void setType(final Class<?> type) {
			this.type = type;
		}

		public String getText() {
			return text;
		}

		public void setText(final String text) {
			this.text = text;
		}

		//
		// helper method
		//

		public Object getTypedValue(final ConversionService conversionService) {
			if (conversionService == null) {
				return getTypedValue();
			} else {
				// With a service given, conversion goes wholly through it and skips the built-in
				// type branches below.
				return conversionService.convert(text, type);
			}
		}

		@XmlTransient
		public Object getTypedValue() {
			// String is tested before the empty check, so empty text of type String comes back as
			// "" rather than null.
			if (type == String.class) {
				return text;
			} else if (ZStringUtils.isEmpty(text)) {
				return null;
			} else if (type == Double.class) {
				return Double.parseDouble(text);
			} else if (type == Integer.class) {
				return Integer.parseInt(text);
			} else if (type == Date.class) {
				return DatetimeScale.SECOND.truncate(text);
			} else if (type == Boolean.class) {
				return Boolean.parseBoolean(text);
			} else {
				// Any other recorded type, such as Long, ends here.
				throw new UnsupportedOperationException(String.format("could not convert String[%s] to [%s]", text, type));
			}
		}

		public void setTypedValue(final Object value) {
			setTypedValue(value, null);
		}

		public void setTypedValue(final Object value, final ConversionService conversionService) {
			if (value == null) {
				throw new IllegalArgumentException("[value] can not be null");
			}

			// For example, put("n", 5) stores Integer with text "5", which getTypedValue turns
			// back into the Integer 5.
			type = value.getClass();
			if (conversionService == null) {
				// Dates are written with the SECOND scale, the same scale the Date branch of
				// getTypedValue reads with.
				if (value instanceof Date) {
					text = DatetimeScale.SECOND.format((Date) value);
				} else {
					text = value.toString();
				}
			} else {
				text = conversionService.convert(value, String.class);
			}
		}

	}
}
