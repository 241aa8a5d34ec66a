// Stand-in for Realm Java (its native library cannot run on the JVM host): the order of a sorted
// query.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
