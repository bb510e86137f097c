package bralabex.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class ZCollectionUtilsTest {

    @Test
    @SuppressWarnings("rawtypes")
    void batches() {
        List<List> batches = ZCollectionUtils.split(new Object[] {"a", "b", "c", "d", "e"}, 2);
        assertEquals(Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("c", "d"), Arrays.asList("e")), batches);
        assertEquals(1, ZCollectionUtils.split(new Object[] {"a", "b"}, 2).size());
        assertTrue(ZCollectionUtils.split(new Object[0], 0).isEmpty());
        assertThrows(IllegalArgumentException.class, () -> ZCollectionUtils.split(new Object[] {"a"}, 0));
    }

    @Test
    void firstAndLastOfListSetMapAndArray() {
        assertEquals("a", ZCollectionUtils.<String>getFirstElement(Arrays.asList("a", "b", "c")));
        assertEquals("c", ZCollectionUtils.<String>getLastElement(Arrays.asList("a", "b", "c")));
        Set<String> set = new LinkedHashSet<>(Arrays.asList("x", "y", "z"));
        assertEquals("x", ZCollectionUtils.<String>getFirstElement(set));
        assertEquals("z", ZCollectionUtils.<String>getLastElement(set));
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("k1", 1);
        map.put("k2", 2);
        assertEquals("k1", ZCollectionUtils.<Map.Entry<String, Integer>>getFirstElement(map).getKey());
        assertEquals(Integer.valueOf(2), ZCollectionUtils.<Map.Entry<String, Integer>>getLastElement(map).getValue());
        assertEquals(Integer.valueOf(3), ZCollectionUtils.<Integer>getLastElement(new Integer[] {1, 2, 3}));

        assertThrows(IllegalArgumentException.class, () -> ZCollectionUtils.getFirstElement(Collections.emptyList()));
        assertThrows(IllegalArgumentException.class, () -> ZCollectionUtils.getLastElement(new String[0]));
        assertThrows(IllegalArgumentException.class, () -> ZCollectionUtils.getFirstElement(Collections.emptyMap()));
        assertThrows(UnsupportedOperationException.class, () -> ZCollectionUtils.getFirstElement(new int[] {1}));
        assertThrows(UnsupportedOperationException.class, () -> ZCollectionUtils.getFirstElement(null));
    }

    @Test
    void append() {
        String[] original = {"a", "b"};
        assertArrayEquals(new String[] {"a", "b", "c", "d"}, ZCollectionUtils.append(original, "c", "d"));
        assertArrayEquals(new String[] {"c"}, ZCollectionUtils.append(null, "c"));
        assertSame(original, ZCollectionUtils.append(original));
    }

    @Test
    void stringSetCopiesArraysAndCollectionsAndRefusesOtherTypes() {
        assertEquals(new TreeSet<>(Arrays.asList("a", "b")), ZCollectionUtils.stringSet(new String[] {"a", "b", "a"}));
        assertEquals(new TreeSet<>(Arrays.asList("a")), ZCollectionUtils.stringSet(new ArrayList<>(Arrays.asList("a", "a"))));
        Set<String> set = new TreeSet<>();
        assertSame(set, ZCollectionUtils.stringSet(set));
        assertTrue(ZCollectionUtils.stringSet(null).isEmpty());
        assertThrows(IllegalArgumentException.class, () -> ZCollectionUtils.stringSet(new Object[] {1}));
    }

    @Test
    void prefixLookup() {
        StringPatriciaTrieSet set = new StringPatriciaTrieSet(new String[] {"abc", "abd", "b", "ab"});
        assertEquals(new TreeSet<>(Arrays.asList("ab", "abc", "abd")), new TreeSet<>(set.prefixSet("ab")));
        assertTrue(set.prefixSet("c").isEmpty());
        assertTrue(set.remove("abc"));
        assertEquals(Arrays.asList("ab", "abd", "b"), new ArrayList<>(set));
    }

    @Test
    @SuppressWarnings("unchecked")
    void ascAndDescSortWithNullsLast() {
        List<Integer> values = new ArrayList<>(Arrays.asList(3, null, 1, 2));
        values.sort(ComparableComparator.ASC);
        assertEquals(Arrays.asList(1, 2, 3, null), values);
        values.sort(ComparableComparator.DESC);
        assertEquals(Arrays.asList(3, 2, 1, null), values);
    }
}
