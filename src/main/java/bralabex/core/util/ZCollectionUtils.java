package bralabex.core.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.trie.PatriciaTrie;

/**
 * Collection and array related utilities
 *
 */
public abstract class ZCollectionUtils {


    /**
     * Zero-length arrays cannot be modified, so this one shared instance can be handed out any
     * number of times.
     */
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    public static final int[] EMPTY_INT_ARRAY = new int[0];
    
    public static final Integer[] EMPTY_INTEGER_ARRAY = new Integer[0];

    /**
     * Return true if {@code array} is null or empty.
     */
    public static <T> boolean isEmpty(final byte[] array) {

        return array == null || array.length == 0;
    }


    /**
     * Return true if {@code array} is null or empty.
     */
    public static <T> boolean isEmpty(final T[] array) {

        return array == null || array.length == 0;
    }


    /**
     * Return true if {@code array} is not null and not empty.
     */
    public static <T> boolean notEmpty(final T[] array) {

        return array != null && array.length > 0;
    }


    /**
     * Returns <tt>true</tt> if the given collection is null or empty<br>
     *
     * @param objs the Collection to be checked for emptiness
     * @return <tt>true</tt> if the collection is empty
     */
    public static boolean isEmpty(final Collection<?> objs) {

        return objs == null || objs.isEmpty();
    }


    /**
     * Returns <tt>true</tt> if the given array is not null and not empty<br>
     *
     * @param array the array to be checked for emptiness
     * @return <tt>true</tt> if the array is not empty
     */
    public static boolean notEmpty(final byte[] array) {

        return array != null && array.length > 0;
    }

    /**
     * Returns <tt>true</tt> if the given collection is not null and not empty<br>
     *
     * @param objs the Collection to be checked for emptiness
     * @return <tt>true</tt> if the collection is not empty
     */
    public static boolean notEmpty(final Collection<?> objs) {

        return objs != null && objs.isEmpty() == false;
    }

    /**
     * Returns <tt>true</tt> if the given map is null or empty<br>
     *
     * @param map the Map to be checked for emptiness
     * @return <tt>true</tt> if the map is null or empty
     */
    public static boolean isEmpty(final Map<?, ?> map) {

        return map == null || map.isEmpty();
    }

    /**
     * Returns <tt>true</tt> if the given map is not null and not empty<br>
     *
     * @param map the Map to be checked for emptiness
     * @return <tt>true</tt> if the map is not empty
     */
    public static boolean notEmpty(final Map<?, ?> map) {
        return map != null && map.isEmpty() == false;
    }

    /**
     * add items into target container
     *
     * @return the first argument
     */
    public static <T> Collection<T> addAll(Collection<T> container, final T[] objsToAdd) {

        if (container == null || objsToAdd == null)
            return container;

        for (T o : objsToAdd) {
            container.add(o);
        }

        return container;
    }


    /**
     * check if and only if the given object exists in array, return <tt>true</tt>. Otherwise return
     * <tt>false</tt>
     *
     * @return true if array contains the given object
     */
    public static <T> boolean contains(T[] array, T target) {

        if (notEmpty(array)) {

            for (T t : array) {

                // The identity check settles the same reference without calling equals, and
                // Objects.equals lets a null target match a null element.
                if (t == target || Objects.equals(t, target))
                    return true;
            }

            return false;

        } else {
            return false;
        }
    }



    /**
     * convert the given object into a list
     *
     * @return the given <tt>something</tt> if it's a list. Or return <tt>Arrays.asList(something)</tt>.
     *         And if <tt>something</tt> is null, return <tt>null</tt>
     */
    public static <T> List<T> toList(Object something, boolean returnNullIfEmpty) {

        List list = null;

        // A List comes back as the same instance, not a copy, so later changes through either
        // reference are shared.
        if (something instanceof List) {
            list = (List) something;
        } else if (something instanceof Object[]) {
            // This list is backed by the array and has a fixed size: writes go through to the
            // array and add or remove throw.
            list = Arrays.asList((Object[]) something);
        } else if (something != null) {
            // Anything that is not an Object[] becomes a one-element list, including a primitive
            // array such as int[].
            list = Arrays.asList(something);
        }

        // A null input returns null whatever this flag is set to.
        if (returnNullIfEmpty) {
            if (list != null && list.isEmpty()) {
                return null;
            }
        }
        return list;
    }


    /**
     * create a empty list with default capacity if the given <tt>list</tt> is null. Or return the <tt>list</tt>
     */
    public static <T> List<T> createIfNull(final List<T> list) {
        return createIfNull(list, 4);
    }


    /**
     * create a empty list with <tt>initialCapacity</tt> if the given <tt>list</tt> is null. Or return the <tt>list</tt>
     */
    public static <T> List<T> createIfNull(final List<T> list, int initialCapacity) {
        if (list == null) {
            return new ArrayList<T>(initialCapacity);
        } else {
            return list;
        }
    }

    /**
     * create a empty set with default param if the given set is null. Or return the set
     */
    public static <T> Set<T> createIfNull(final Set<T> set) {
        return createIfNull(set, 4);
    }


    /**
     * create a empty set with <tt>initialCapacity</tt> if the given <tt>set</tt> is null. Or return the <tt>set</tt>
     */
    public static <T> Set<T> createIfNull(final Set<T> set, int initialCapacity) {
        if (set == null) {
            return new HashSet<T>(initialCapacity);
        } else {
            return set;
        }
    }

    /**
     * convert the given string array to list
     */
    public static List<String> toList(final String[] items) {
        return toList(items, true);
    }


    /**
     * convert the give string array to list
     *
     * @param fixedSizeList if <tt>true</tt> use {@code Arrays.asList(items)}
     *                      otherwise create a new <tt>ArrayList</tt> and add each element into it
     */
    public static List<String> toList(final String[] items, final boolean fixedSizeList) {

        if (items == null || items.length == 0) {
            // The fixed-size branch returns an immutable empty list, while the other branch
            // returns a new mutable one.
            return fixedSizeList ? Collections.<String>emptyList() : new ArrayList<>();

        } else if (fixedSizeList) {

            return Arrays.asList(items);

        } else {

            List<String> list = new ArrayList<String>(items.length);
            return (List<String>) addAll(list, items);
        }
    }



    /**
     * convert the given string collection to string array
     */
    public static String[] toArray(Collection<String> col) {

        // Null and empty input both return the shared empty array, so the result can only be told
        // apart from a real array by its length.
        return col == null || col.isEmpty() ? ZStringUtils.EMPTY_STRING_ARRAY : col.toArray(new String[col.size()]);
    }


    /**
     * convert the given object collection to object array with the given component type
     * <p>if <tt>objs</tt> is null, return null
     *
     * @param objs          source object collection
     * @param componentType the class of array's component type
     *
     * @param <T>           the type of array's component type
     *
     * @return array of <tt>objs</tt>
     */
    public static <T> T[] toArray(final Collection<?> objs, Class<T> componentType) {

        if (objs == null)
            return null;

        if (componentType == Object.class)
            return (T[]) objs.toArray();

        // The runtime type of the array is componentType, so an element of another type throws
        // ArrayStoreException during the copy below.
        T[] result = (T[]) Array.newInstance(componentType, objs.size());
        int i = 0;

        for (Object v : objs) {
            result[i++] = (T) v;
        }

        return result;
    }


    /** convert the given <tt>integers</tt> to <tt>int</tt>[] */
    public static int[] toIntArray(final Collection<Integer> integers) {

        if (integers == null)
            return null;

        if (integers.size() == 0)
            return EMPTY_INT_ARRAY;

        int[] result = new int[integers.size()];
        int index = 0;

        for (Integer i : integers) {
            // Unboxing means a null element throws NullPointerException.
            result[index++] = i;
        }

        return result;
    }

    /**
     * create a map with the given single key-value
     * <p>the map is a instance of HashMap
     *
     * @return a map contains one key-value
     */
    public static <K, V> Map<K, V> toMap(K k, V v) {

        // A capacity of 4 with the default load factor of 0.75 allows 3 entries before a resize,
        // so the two-pair overload below never rehashes.
        final Map<K, V> map = new HashMap<K, V>(4);
        map.put(k, v);
        return map;
    }


    /**
     * create a map with the given two key-value pairs
     * <p>the map is a instance of <tt>HashMap</tt>
     *
     * @return a map contains two key-value pairs
     */
    public static <K, V> Map<K, V> toMap(K k0, V v0, K k1, V v1) {

        Map<K, V> map = toMap(k0, v0);
        // If k1 equals k0, this put replaces the first value and the map holds one entry.
        map.put(k1, v1);
        return map;
    }


    /**
     * convert the given objects to set
     */
    public static <T> Set<T> toSet(T... items) {

        // Only a null varargs array reaches this branch; a single null item gives a set that
        // contains null. Duplicate items collapse into one entry.
        if (items == null)
            return new HashSet<T>(2);

        Set<T> set = new HashSet<T>(items.length);

        for (T e : items)
            set.add(e);

        return set;
    }


    /**
     * return <tt>list</tt> if this list is not null
     *
     * @return the given list, or an empty list if it is null
     */
    public static <T> List<T> emptyIfNull(List<T> list) {

        if (list != null)
            return list;

        // This is the immutable shared empty list, so callers must not add to the result when the
        // input was null.
        return Collections.<T>emptyList();
    }


    /**
     * return <tt>set</tt> if this set is not null
     *
     * @return the given set, or an empty set if it is null
     */
    public static <T> Set<T> emptyIfNull(Set<T> set) {

        if (set != null)
            return set;

        return Collections.<T>emptySet();
    }


    /**
     * return <tt>map</tt> if this map is not null
     *
     * @return the given map, or an empty map if it is null
     */
    public static <K, V> Map<K, V> emptyIfNull(Map<K, V> map) {

        if (map != null)
            return map;

        return Collections.<K, V>emptyMap();
    }


    /**
     * create a map with <tt>String</tt> keys
     */
    public static <V> Map<String, V> stringMap() {
        return new HashMap<String, V>();
    }


    /**
     * create a new set
     */
    public static Set<String> stringSet() {
        return new HashSet<>();
    }


    /**
     * create a set with the given items
     * <p>if <tt>items</tt> is a collection, create HashSet contains whole elements in it
     *
     * @param items a collection of string or a String array
     */
    public static Set<String> stringSet(Object items) {

        // The checks run in this order: String[] is copied, a Set is returned as the same
        // instance, and any other Collection is copied without checking its element types.
        if (items instanceof String[]) {

            HashSet<String> set = new HashSet<String>(((String[]) items).length);

            for (Object e : (String[]) items)
                set.add((String) e);

            return set;
        }

        if (items instanceof Set)
            return (Set<String>) items;

        if (items instanceof Collection) {
            final HashSet<String> set = new HashSet<String>(((Collection<String>) items).size());
            set.addAll((Collection<String>) items);
            return set;
        }

        // This check comes after the instanceof tests because instanceof is false for null. Any
        // other type, including a non-String Object[], throws.
        if (items == null)
            return new HashSet<String>(2);

        throw new IllegalArgumentException("can't create string set with: " + items.getClass().getName()
            + ", only String[] and Collection<String> are acceptable.");
    }


    /**
     * create a patricia trie map for fast prefix-based key lookup
     */
    public static <V> Map<String, V> patriciaTrie() {
        // The map is returned as a PatriciaTrie; prefix lookups need a cast to the
        // commons-collections Trie interface.
        return new PatriciaTrie<>();
    }


    /**
     * create a patricia trie set for fast prefix-based key lookup
     */
    public static Set<String> patriciaTrieSet() {
        return new StringPatriciaTrieSet();
    }


    /**
     * get the first element from given object
     * <p>if <tt>obj</tt> is an collection, return first element
     * <p>if <tt>obj</tt> is an array, return first element
     * <p>if <tt>obj</tt> is an map, return the first entry
     *
     * @return the first element
     *
     * @throws UnsupportedOperationException if not support current object-type
     */
    public static <T> T getFirstElement(Object obj) {
        return getFirstOrLastElement(obj, true);
    }


    /**
     * get the last element from given object
     * <p>if <tt>obj</tt> is an collection, return last element
     * <p>if <tt>obj</tt> is an array, return last element
     * <p>if <tt>obj</tt> is an map, return the last entry
     *
     * @return the last element
     *
     * @throws UnsupportedOperationException if not support current object-type
     */
    public static <T> T getLastElement(Object obj) {
        return getFirstOrLastElement(obj, false);
    }


    /**
     * Empty input throws IllegalArgumentException. Null and unsupported types, primitive arrays
     * among them, fall through to UnsupportedOperationException.
     */
    private static <T> T getFirstOrLastElement(Object obj, boolean first) {

        final String position = first ? "first" : "last";

        Object element = null;

        if (obj instanceof Collection) {

            final Collection col = (Collection) obj;

            if (col.isEmpty()) {
                throw new IllegalArgumentException("the given collection is empty. could not get " + position + " element");
            }

            if (obj instanceof List) {

                final List list = (List) obj;
                element = first ? list.get(0) : list.get(list.size() - 1);
                return (T) element;
            }

            // A collection that is not a List is walked in iteration order, so finding the last
            // element costs one step per element. For a hash-based set, "first" and "last" follow
            // hash order.
            int targetIndex = first ? 0 : col.size() - 1;
            Iterator iterator = col.iterator();
            for (int i = 0; i <= targetIndex; i++) {
                element = iterator.next();
            }

            return (T) element;

        } else if (obj instanceof Object[]) {

            final Object[] a = (Object[]) obj;

            if (a.length == 0) {
                throw new IllegalArgumentException("the given object is empty. could not get " + position + " element");
            }

            element = first ? a[0] : a[a.length - 1];
            return (T) element;
        }


        if (obj instanceof Map) {

            final Map map = (Map) obj;

            // Checking emptiness here gives a map-specific message; the recursive call on entrySet
            // then returns a Map.Entry.
            if (map.isEmpty()) {
                throw new IllegalArgumentException("the given object is empty. could not get " + position + " element");
            }

            return getFirstOrLastElement(map.entrySet(), first);
        }

        throw new UnsupportedOperationException("could not get " + position + " element from " + obj);
    }



    /**
     * create a new <tt>String[]</tt> and copy all elements from <tt>original</tt>,
     * then append <tt>itemsToAppend</tt>.
     *
     * <p>if <tt>itemsToAppend</tt> is null or empty, return <tt>original</tt></p>
     *
     * @param original the source array, may be null
     *
     * @param itemsToAppend the items to be appended into the array
     *
     * @return new array with both the original elements and new elements
     */
    public static String[] append(String[] original, String... itemsToAppend) {
        return append(String.class, original, itemsToAppend);
    }


    /**
     * create a new array and copy all elements from <tt>original</tt>,
     * then append <tt>itemsToAppend</tt>.
     *
     * <p>if <tt>itemsToAppend</tt> is null or empty, return <tt>original</tt></p>
     *
     * @param componentType the class of the array's component type
     * @param original the source array, may be null
     *
     * @param itemsToAppend the items to be appended into the array
     *
     * @param <T> the array's component type
     *
     * @return new array with both the original elements and new elements
     */
    public static <T> T[] append(Class<T> componentType, T[] original, T... itemsToAppend) {

        // This returns original itself, possibly null, rather than a copy. Otherwise a new array
        // is always built, even when original is null.
        if (itemsToAppend == null || itemsToAppend.length == 0)
            return original;

        final int originalLength = original != null ? original.length : 0;
        final Object[] newArray = (Object[]) Array.newInstance(componentType, originalLength + itemsToAppend.length);

        for (int i = 0; i < originalLength; i++)
            newArray[i] = original[i];

        // The appended items start right after the copied ones. For example, ["a","b"] with "c"
        // gives a length of 3, and "c" lands at offset 2.
        final int offset = originalLength;

        for (int i = 0; i < itemsToAppend.length; i++)
            newArray[offset + i] = itemsToAppend[i];

        return (T[]) newArray;
    }


    /**
     * Create an instance of type <tt>collectionClass</tt>
     * <p>If the <tt>collectionClass</tt> is <tt>List</tt>, instantiate <tt>ArrayList</tt> and return it.
     * <p>If the <tt>collectionClass</tt> is <tt>Set</tt>, instantiate <tt>HashSet</tt> and return it.
     *
     * @throws UnsupportedOperationException for any other type
     */
    public static <T> Collection<T> getDefaultImplementor(Class<?> collectionClass) {

        // isAssignableFrom means any List subtype, such as LinkedList, still yields an ArrayList.
        // A type that is both a List and a Set gets an ArrayList because the List check runs
        // first.
        if (List.class.isAssignableFrom(collectionClass)) {
            return new ArrayList<>(5);
        } else if (Set.class.isAssignableFrom(collectionClass)) {
            return new HashSet<>(4);
        } else {
            throw new UnsupportedOperationException("Could not find implementor for type : " + collectionClass);
        }
    }


    /**
     * split the given <tt>objs</tt> into pieces with <tt>batchSize</tt>
     *
     * @return list of list with specific <tt>batchSize</tt>
     */
    public static List<List> split(Object[] objs, int batchSize) {
        // Empty input returns before batchSize is validated, so a batchSize of 0 with no elements
        // does not throw.
        if (objs == null || objs.length == 0) {
            return Collections.emptyList();
        }

        if (batchSize < 1) {
            throw new IllegalArgumentException("batchSize must be greater than 0");
        }

        int total = objs.length;
        int loopIdx = 0;
        int totalIdx = 0;
        // With 5 elements and a batchSize of 2, the result is [a,b], [c,d], [e]; the capacity is
        // 5/2+1 = 3.
        List<List> all = new ArrayList<>(total / batchSize + 1);
        List batch = new ArrayList<>(batchSize);

        for (Object e : objs) {
            loopIdx++;
            totalIdx++;

            batch.add(e);

            if (loopIdx == batchSize || totalIdx == total) {
                all.add(batch);
                // After the last element no new batch is opened, so the result never ends with an
                // empty list.
                if (!(totalIdx < total)) {
                    continue;
                }
                batch = new ArrayList<>(batchSize);
                loopIdx = 0;
            }
        }

        return all;
    }

}
