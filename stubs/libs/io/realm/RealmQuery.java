// Stand-in for Realm Java (its native library cannot run on the JVM host): a query on one model
// class. Conditions and the sort name stored fields; it is run against the process's store each
// time its rows are needed.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    /**
     * Matches with equals, so an Integer value never matches a field that holds a Long; Realm
     * compares any integer field by number, whether the value given is an Integer or a Long.
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = RealmStore.field(clazz, fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    /** Live results: they follow the store, see RealmResults. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    /** The first matching stored row, or null. */
    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return evaluate().size();
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        fields.add(RealmStore.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    /** The matching stored rows, in insertion order or sorted. */
    List<E> evaluate() {
        // Runs even after the Realm is closed or on a thread other than the one that opened it,
        // where Realm throws IllegalStateException.
        RealmStore store = RealmStore.get();
        List<E> result = new ArrayList<>();
        store.lock.lock();
        try {
            for (RealmObject row : store.rows(clazz)) {
                if (matches(row)) {
                    result.add(clazz.cast(row));
                }
            }
        } finally {
            store.lock.unlock();
        }
        if (sortField != null) {
            Collections.sort(result, new Comparator<E>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(E first, E second) {
                    Comparable<Object> a = (Comparable<Object>) read(sortField, first);
                    Comparable<Object> b = (Comparable<Object>) read(sortField, second);
                    int order;
                    if (a == null || b == null) {
                        order = a == null ? (b == null ? 0 : -1) : 1;
                    } else {
                        order = a.compareTo(b);
                    }
                    return sortOrder == Sort.DESCENDING ? -order : order;
                }
            });
        }
        return result;
    }

    private boolean matches(Object row) {
        for (int i = 0; i < fields.size(); i++) {
            Object actual = read(fields.get(i), row);
            Object wanted = values.get(i);
            if (wanted == null ? actual != null : !wanted.equals(actual)) {
                return false;
            }
        }
        return true;
    }

    private static Object read(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
