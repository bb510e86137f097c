/*
 * Callback whose isAcceptable decides whether one object passes the filter.
 */
package bralabex.core.util;

public interface Filter<T>
{
	boolean isAcceptable(T obj);
}
