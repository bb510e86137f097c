/*
 * Set of strings backed by a commons-collections PatriciaTrie whose keys are the elements and
 * whose values are all one constant. The set operations delegate to the trie, and prefixSet
 * returns the elements that start with a given prefix.
 */
package bralabex.core.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections4.trie.PatriciaTrie;

/**
 * 具有快速前缀查找功能的字符串集合，基于前缀树（Prefix Tree、Trie Tree）实现
 */
public class StringPatriciaTrieSet extends AbstractSet<String>
{
	/**
	 * Every key maps to this one object, so remove can test for it by identity.
	 */
	private static final Object CONST_VALUE = Boolean.TRUE;

	private PatriciaTrie<Object> trie = new PatriciaTrie<>();

	public StringPatriciaTrieSet()
	{
	}

	public StringPatriciaTrieSet(String[] strings)
	{
		this();
		// A null array is ignored.
		this.addAll(strings);
	}

	public StringPatriciaTrieSet(Collection<String> strings)
	{
		this();
		if (strings != null)
		{
			this.addAll(strings);
		}
	}

	/**
	 * @param prefix
	 * @return 前缀匹配的结果
	 */
	public Set<String> prefixSet(String prefix)
	{
		// The key set is a view of the trie, so later changes under the prefix appear in it and
		// removals through it change this set.
		return trie.prefixMap(prefix).keySet();
	}

	public void addAll(String[] strings)
	{
		if (strings != null)
		{
			for (String s : strings)
			{
				this.add(s);
			}
		}
	}

	@Override
	public Iterator<String> iterator()
	{
		return trie.keySet().iterator();
	}

	@Override
	public int size()
	{
		return trie.size();
	}

	@Override
	public boolean isEmpty()
	{
		return trie.isEmpty();
	}

	@Override
	public boolean contains(Object o)
	{
		return trie.containsKey(o);
	}

	@Override
	public boolean add(String e)
	{
		// put returns the previous value, which is null only for a new key, so a duplicate returns
		// false.
		if (trie.put(e, CONST_VALUE) == null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean remove(Object o)
	{
		// The trie returns the mapped value, or null when the key is absent, so only a present
		// element yields true.
		if (trie.remove(o) == CONST_VALUE)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void clear()
	{
		trie.clear();
	}
}
