// Stand-in for Realm Java (its native library cannot run on the JVM host): a handle on the one
// in-memory store of the process (RealmStore), opened on the thread that uses it. Writes go
// between beginTransaction and commitTransaction; inserts store copies, and changes made to the
// stored rows inside a transaction are the stored data. Nothing is kept across processes.
package io.realm;

public class Realm {
    private volatile boolean closed;

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Waits until no other thread is writing, then lets this thread write. */
    public void beginTransaction() {
        RealmStore.get().lock.lock();
    }

    /** Ends the write; every results with listeners hears of it on its looper. */
    public void commitTransaction() {
        RealmStore.get().commit();
    }

    /** Stores a copy of object and returns the stored (managed) copy. */
    public <E extends RealmObject> E copyToRealm(E object) {
        E stored = RealmStore.copy(object);
        RealmStore.get().insert(stored);
        return stored;
    }

    /** An unmanaged copy of a stored object: later writes do not reach it. */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        return RealmStore.copy(realmObject);
    }

    /** Deletes every row of every class. Call it inside a write transaction. */
    public void deleteAll() {
        RealmStore.get().deleteAll();
    }

    /** Closes this handle; results taken from it stop notifying their listeners. */
    public void close() {
        closed = true;
    }

    boolean isClosed() {
        return closed;
    }
}
