// Stand-in for Realm Java (its native library cannot run on the JVM host): the callback a
// RealmResults calls on its thread's looper once after registration and after every write.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
