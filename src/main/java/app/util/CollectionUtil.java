package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Null-safe helpers for lists and other collections.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * The number of elements, 0 for null.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * True when index is not a valid position in list (a null list has none).
     */
    public static boolean isOutOfRange(List<?> list, int index) {
        return index < 0 || index >= size(list);
    }

    /**
     * True when both lists hold equal elements in the same order; two nulls are the same.
     */
    public static boolean isSameList(List<?> a, List<?> b) {
        // List.equals compares element by element, in order.
        return Objects.equals(a, b);
    }

    /**
     * Removes every element matching filter and returns how many were removed.
     */
    public static <T> int removeIf(Collection<T> collection, Predicate<? super T> filter) {
        int removed = 0;
        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (filter.test(iterator.next())) {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * A new modifiable list holding only item.
     */
    public static <T> List<T> singleList(T item) {
        List<T> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }

    /**
     * A new list with mapper applied to each element, in order.
     */
    public static <T, R> List<R> map(Collection<? extends T> collection, Function<? super T, ? extends R> mapper) {
        List<R> result = new ArrayList<>(collection.size());
        for (T item : collection) {
            result.add(mapper.apply(item));
        }
        return result;
    }

    /**
     * The first element matching filter, or null.
     */
    public static <T> T find(Collection<T> collection, Predicate<? super T> filter) {
        for (T item : collection) {
            if (filter.test(item)) {
                return item;
            }
        }
        return null;
    }
}
