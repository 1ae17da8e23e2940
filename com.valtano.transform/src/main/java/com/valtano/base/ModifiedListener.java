package com.valtano.base;

/** Told when a node was modified. */
public interface ModifiedListener
{
    void modified(BaseNode node);
}
