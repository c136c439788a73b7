package com.sf.releaser;

/**
 * Something that can be released, and that offers the releaser its own parts are watched by.
 */
public interface Releasable {
    void release();

    IReleaser getReleaser();
}
