package com.sf.releaser;

/**
 * Collects objects to be released together.
 */
public interface IReleaser {
    void watch(Object obj);

    void ignore(Object obj);
}
