/*
 * Orders objects by their own compareTo, through two shared instances for ascending and descending
 * order. Nulls sort after every non-null value in both orders.
 */
package bralabex.core.util;

import java.util.Comparator;

/**
 * 所有被比较的对象一定要实现 {@link Comparable} 接口，
 * 它会按照这个接口中的 {@link Comparable#compareTo(Object)} 的规则来比较。
 * 作为扩展的功能，加入了可以指定是升序还是降序
 */
@SuppressWarnings("rawtypes")
public final class ComparableComparator implements Comparator
{
	public static final ComparableComparator ASC = new ComparableComparator(true);
	public static final ComparableComparator DESC = new ComparableComparator(false);

	private final boolean ascending;
	private final int nullComparisionResult;

	private ComparableComparator(boolean ascending)
	{
		this(ascending, true);
	}

	private ComparableComparator(boolean ascending, boolean nullAtLastPlace)
	{
		this.ascending = ascending;
		this.nullComparisionResult = nullAtLastPlace ? 1 : -1;
	}

	@Override
	public int compare(Object x, Object y)
	{
		if (x == y)
		{
			return 0;
		}
		if (x == null || y == null)
		{
			// The null result is not flipped by the ascending flag, so with nullComparisionResult
			// 1 a null x compares as greater and lands last even in DESC.
			return x == null ? nullComparisionResult : -nullComparisionResult;
		}
		// Non-null arguments must implement Comparable, otherwise the cast throws
		// ClassCastException.
		int r = ((Comparable) x).compareTo(y);
		return ascending ? r : -r;
	}
}
