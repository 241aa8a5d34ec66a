// Stand-in for Realm Java (its native library cannot run on the JVM host): the base class of the
// stored models. A stored row is a plain instance of the model class, kept by RealmStore.
package io.realm;

public abstract class RealmObject {
}
