/*
 * Collects Releasable objects and releases them together exactly once, with every change guarded
 * by one lock. watch adds an object unless it is already listed, ignore removes one, and release
 * calls each listed object's release in the order added. After release, watch and ignore do
 * nothing, so objects can no longer be registered. An argument that is not a Releasable, null
 * included, throws IllegalArgumentException when the debug flag is set and is otherwise dropped
 * without notice.
 */
package com.sf.releaser;

import com.sf.network.http.engine.AbstractHttpTaskEngine;

import java.util.ArrayList;
import java.util.List;

public class Releaser implements IReleaser, Releasable {
    /**
     * Guards both mReleasableList and mReleased, so a watch call cannot slip in while release is
     * running.
     */
    private final Object mLock = new Object();

    /**
     * Created lazily on the first accepted watch and set back to null by release.
     */
    private List<Releasable> mReleasableList;
    /**
     * Volatile so other threads see the flag without the lock, though every read and write shown
     * here already holds mLock.
     */
    private volatile boolean mReleased;

    @Override
    public void watch(Object obj) {
        if (obj instanceof Releasable) {
            watch((Releasable) obj);
        } else {
            if (AbstractHttpTaskEngine.IS_DEBUG) {
                throw new IllegalArgumentException("error, " + obj + " should implement Releasable");
            }
        }
    }

    private void watch(Releasable releasable) {
        if (releasable == null) {
            return;
        }

        synchronized (mLock) {
            if (mReleased) {
                return;
            }

            if (mReleasableList == null) {
                mReleasableList = new ArrayList<>();
            }

            // contains compares with equals, so two objects that are equal count as one entry.
            if (!mReleasableList.contains(releasable)) {
                mReleasableList.add(releasable);
            }
        }
    }

    @Override
    public void ignore(Object obj) {
        if (obj instanceof Releasable) {
            ignore((Releasable) obj);
        } else {
            if (AbstractHttpTaskEngine.IS_DEBUG) {
                throw new IllegalArgumentException("error, " + obj + " should implement Releasable");
            }
        }
    }

    private void ignore(Releasable releasable) {
        if (releasable == null) {
            return;
        }

        synchronized (mLock) {
            // Before the first watch the list is null, so there is nothing to remove.
            if (mReleased || mReleasableList == null) {
                return;
            }

            mReleasableList.remove(releasable);
        }
    }

    /**
     * 释放，原子操作，线程安全
     */
    @Override
    public void release() {
        synchronized (mLock) {
            if (mReleased) {
                return;
            }

            // If nothing was ever watched, this only sets mReleased, so later watch
            // calls are ignored.
            if (mReleasableList == null) {
                mReleased = true;
                return;
            }

            int size = mReleasableList.size();
            // The size is read once before the loop. An exception from one child is printed and
            // the loop moves on, so the remaining children are still released.
            for (int i = 0; i < size; i++) {
                Releasable r = mReleasableList.get(i);
                try {
                    r.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mReleasableList.clear();
            mReleasableList = null;
            // The flag is set only after every child has been called, and still inside the lock.
            mReleased = true;
        }
    }

    @Override
    public IReleaser getReleaser() {
        // The releaser is its own IReleaser, so a parent can watch it like any other Releasable.
        return this;
    }
}
