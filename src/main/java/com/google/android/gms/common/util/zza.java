package com.google.android.gms.common.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

@Deprecated
public final class zza<E> extends AbstractSet<E> {
    public final ArrayMap<E, E> zzaJC;

    public zza() {
        this.zzaJC = new ArrayMap<>();
    }

    public zza(int i) {
        this.zzaJC = new ArrayMap<>(i);
    }

    @Override
    public final boolean add(E e) {
        if (this.zzaJC.containsKey(e)) {
            return false;
        }
        this.zzaJC.put(e, e);
        return true;
    }

    @Override
    public final boolean addAll(Collection<? extends E> collection) {
        // Only another zza can hand over its map in one call; any other collection goes through
        // AbstractSet, which adds elements one at a time.
        if (!(collection instanceof zza)) {
            return super.addAll(collection);
        }
        zza mapBackedSet = (zza) collection;
        int size = size();
        this.zzaJC.putAll((SimpleArrayMap<E, E>) mapBackedSet.zzaJC);
        // Growth in size is the only signal that something new arrived; elements already present
        // leave the size unchanged and give false.
        return size() > size;
    }

    @Override
    public final void clear() {
        this.zzaJC.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.zzaJC.containsKey(obj);
    }

    @Override
    public final Iterator<E> iterator() {
        return this.zzaJC.keySet().iterator();
    }

    @Override
    public final boolean remove(Object obj) {
        if (!this.zzaJC.containsKey(obj)) {
            return false;
        }
        this.zzaJC.remove(obj);
        return true;
    }

    @Override
    public final int size() {
        return this.zzaJC.size();
    }
}
