// Stand-in for Realm Java (its native library cannot run on the JVM host): the live rows of a
// query, as a List of the stored (managed) instances. Without listeners it always shows the
// store's current rows. With listeners it moves on like a Realm on a looper thread: at once after
// a write on its own thread, otherwise when the change is delivered on its looper, just before
// onChange, so an adapter wrapping it never changes size between notifications.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private final Thread owner = Thread.currentThread();
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private Handler handler;
    private List<E> rows;
    private long loadedVersion;
    private volatile boolean stale;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
        load();
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /**
     * Calls listener on this thread's looper: once soon, then after every write to the store from
     * any thread, until it is removed or the Realm is closed.
     */
    public void addChangeListener(final RealmChangeListener<RealmResults<E>> listener) {
        if (handler == null) {
            handler = new Handler(Looper.myLooper());
        }
        listeners.add(listener);
        RealmStore.get().observe(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!realm.isClosed() && listeners.contains(listener)) {
                    stale = true;
                    listener.onChange(RealmResults.this);
                }
            }
        });
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            RealmStore.get().unobserve(this);
        }
    }

    /** Deletes the rows these results hold from the store. Call it inside a write transaction. */
    public boolean deleteAllFromRealm() {
        List<E> doomed = rows();
        @SuppressWarnings("unchecked")
        int count = RealmStore.get().delete((List<? extends RealmObject>) doomed);
        stale = true;
        return count > 0;
    }

    /** A write transaction was committed on writer; called by the store with its lock held. */
    void onCommit(Thread writer) {
        if (writer == owner) {
            stale = true;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (realm.isClosed()) {
                    RealmStore.get().unobserve(RealmResults.this);
                    return;
                }
                stale = true;
                for (RealmChangeListener<RealmResults<E>> listener : listeners) {
                    listener.onChange(RealmResults.this);
                }
            }
        });
    }

    private List<E> rows() {
        boolean reload = listeners.isEmpty() ? loadedVersion != RealmStore.get().version() : stale;
        if (reload) {
            load();
        }
        return rows;
    }

    private void load() {
        stale = false;
        loadedVersion = RealmStore.get().version();
        rows = query.evaluate();
    }
}
