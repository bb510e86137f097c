/*
 * Predicate-style callback: eval tests one object and returns whether it meets the condition.
 */
package bralabex.core.util;

public interface Condition<T>
{
	boolean eval(T obj);
}
