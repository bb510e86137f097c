/*
 * Reads typed values from a Spring ApplicationContext's Environment through Spring Boot's Binder,
 * and returns a fallback when nothing is bound under the name.
 */
package bralabex.core.util;

import org.springframework.boot.context.properties.bind.BindResult;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.ApplicationContext;

public abstract class SpringContextUtils
{
	private SpringContextUtils()
	{
	}

	public static <T> T resolveProperty(ApplicationContext context, String name, Class<T> targetClass)
	{
		// Passes a null fallback, so an unbound property yields null.
		return resolveProperty(context, name, targetClass, null);
	}

	public static <T> T resolveProperty(ApplicationContext context, String name, Class<T> targetClass, T fallbackValue)
	{
		// A new Binder is built over the environment's property sources on each call.
		BindResult<T> result = Binder.get(context.getEnvironment()).bind(name, targetClass);
		return result.isBound() ? result.get() : fallbackValue;
	}
}
