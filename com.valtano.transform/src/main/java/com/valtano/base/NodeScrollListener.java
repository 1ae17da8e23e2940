package com.valtano.base;

/** Told when a tree scrolls. */
public interface NodeScrollListener
{
    void scrollHappened(IBaseTree tree);
}
