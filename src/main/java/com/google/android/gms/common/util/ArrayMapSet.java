/*
 * Set that stores each element as both key and value of an ArrayMap, so membership, removal, size
 * and iteration all act on the map's keys. add and remove check the key first so they can report
 * whether the set changed.
 */
package com.google.android.gms.common.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

@Deprecated
public final class ArrayMapSet<E> extends AbstractSet<E> {
    public final ArrayMap<E, E> map;

    public ArrayMapSet() {
        this.map = new ArrayMap<>();
    }

    public ArrayMapSet(int capacity) {
        this.map = new ArrayMap<>(capacity);
    }

    @Override
    public final boolean add(E e) {
        // A duplicate leaves the map unchanged and returns false.
        if (this.map.containsKey(e)) {
            return false;
        }
        this.map.put(e, e);
        return true;
    }

    @Override
    public final boolean addAll(Collection<? extends E> collection) {
        // Only another ArrayMapSet can hand over its map in one call; any other collection goes
        // through AbstractSet, which adds elements one at a time.
        if (!(collection instanceof ArrayMapSet)) {
            return super.addAll(collection);
        }
        ArrayMapSet mapBackedSet = (ArrayMapSet) collection;
        // The size before the merge is kept, and the result is true only if putAll added a key:
        // merging {a,b} into {a} grows the size from 1 to 2 and returns true.
        int size = size();
        this.map.putAll((SimpleArrayMap<E, E>) mapBackedSet.map);
        return size() > size;
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    public final Iterator<E> iterator() {
        // Iteration follows the map's key order, not the order in which elements were added.
        return this.map.keySet().iterator();
    }

    @Override
    public final boolean remove(Object obj) {
        // A missing element returns false without touching the map.
        if (!this.map.containsKey(obj)) {
            return false;
        }
        this.map.remove(obj);
        return true;
    }

    @Override
    public final int size() {
        return this.map.size();
    }
}
