package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Google Play services' data buffers (not served here): a list of results with the
 * status of the call that made it. release() empties it.
 */
public abstract class DataBuffer<T> implements Iterable<T>, Result {
    private final Status mStatus;
    private final List<T> mItems;

    protected DataBuffer(Status status, List<T> items) {
        mStatus = status;
        mItems = items;
    }

    public int getCount() {
        return mItems.size();
    }

    public T get(int position) {
        return mItems.get(position);
    }

    public void release() {
        mItems.clear();
    }

    @Override
    public Iterator<T> iterator() {
        return mItems.iterator();
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
