/*
 * Two-value enum naming ascending or descending sort order.
 */
package bralabex.core.util;

/**
 * 排序的方向
 */
public enum SortDirection
{
	ASC,DESC;
}
