// Stand-in for Realm Java (its native library cannot run on the JVM host): the one in-memory store
// of the process that every Realm handle reads and writes. Rows are kept per model class in
// insertion order; a write transaction holds the lock, and its commit tells the observed results.
package io.realm;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {

    private static final RealmStore INSTANCE = new RealmStore();

    /** Held for a whole write transaction and while a query reads the rows. */
    final ReentrantLock lock = new ReentrantLock();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    /** Results with change listeners. Held weakly, like Realm, so a dropped screen lets go of them. */
    private final List<WeakReference<RealmResults<?>>> observed = new ArrayList<>();

    /** Grows with every insert, delete and commit. */
    private long version;

    private RealmStore() {
    }

    static RealmStore get() {
        return INSTANCE;
    }

    long version() {
        lock.lock();
        try {
            return version;
        } finally {
            lock.unlock();
        }
    }

    /** The stored rows of clazz, in insertion order. The caller holds the lock. */
    List<RealmObject> rows(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    void insert(RealmObject row) {
        lock.lock();
        try {
            rows(row.getClass()).add(row);
            version++;
        } finally {
            lock.unlock();
        }
    }

    /** Removes these very instances; returns how many were stored. */
    int delete(List<? extends RealmObject> doomed) {
        lock.lock();
        try {
            int count = 0;
            for (RealmObject row : doomed) {
                Iterator<RealmObject> iterator = rows(row.getClass()).iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() == row) {
                        iterator.remove();
                        count++;
                        break;
                    }
                }
            }
            version++;
            return count;
        } finally {
            lock.unlock();
        }
    }

    void deleteAll() {
        lock.lock();
        try {
            tables.clear();
            version++;
        } finally {
            lock.unlock();
        }
    }

    /** Ends the write transaction of the calling thread and tells every observed result. */
    void commit() {
        try {
            version++;
            Thread writer = Thread.currentThread();
            Iterator<WeakReference<RealmResults<?>>> iterator = observed.iterator();
            while (iterator.hasNext()) {
                RealmResults<?> results = iterator.next().get();
                if (results == null) {
                    iterator.remove();
                } else {
                    results.onCommit(writer);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    void observe(RealmResults<?> results) {
        lock.lock();
        try {
            for (WeakReference<RealmResults<?>> reference : observed) {
                if (reference.get() == results) {
                    return;
                }
            }
            observed.add(new WeakReference<RealmResults<?>>(results));
        } finally {
            lock.unlock();
        }
    }

    void unobserve(RealmResults<?> results) {
        lock.lock();
        try {
            Iterator<WeakReference<RealmResults<?>>> iterator = observed.iterator();
            while (iterator.hasNext()) {
                RealmResults<?> held = iterator.next().get();
                if (held == null || held == results) {
                    iterator.remove();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /** A new instance of the row's class with every stored field copied from row. */
    @SuppressWarnings("unchecked")
    static <E> E copy(E row) {
        try {
            Class<?> clazz = row.getClass();
            E copy = (E) clazz.getDeclaredConstructor().newInstance();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(copy, field.get(row));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + row.getClass().getName(), e);
        }
    }

    /** The stored field fieldName of clazz, as a query names it. */
    static Field field(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field not found: " + fieldName);
    }
}
